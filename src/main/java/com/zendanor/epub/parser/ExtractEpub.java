/*
 * Unpacks an EPUB archive into a cache directory, collects its HTML pages, and, depending on the
 * stored login level, encrypts those pages and deletes the source archive. It then parses the
 * unpacked book with SAX handlers into an EPub object. A constructor sets fileflag when the source
 * archive is missing or the extraction directory already exists, and that flag makes readBook, and
 * so the unzip step in parseBook, do nothing. parseBook must read META-INF/container.xml first,
 * because the root file it names gives the folder and OPF path that every later step (manifest,
 * SMIL overlays, NCX, fixed-layout options) is resolved against. mfilePathList and mSecurity are
 * shared between the extract methods and the page encryption step.
 */
package com.zendanor.epub.parser;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ioffline.parser.epub.nav.vo.Nav;
import com.zendanor.ioffline.parser.epub.nav.vo.Ncx;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.ContainerHandler;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.FixedLayoutHandler;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.NCXHandler;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.NavHandler;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.OPFHandler;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.SmilHandler;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.OPFDocument;
import com.zendanor.ioffline.parser.epub.vo.RootFile;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.iofflineCommons.security.Security;
import com.zendanor.iofflineCommons.security.SecurityProvider;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.lingala.zip4j.core.ZipFile;

import org.xml.sax.SAXException;

/**
 * Holds the state of one book: its id, source archive, extraction directory and the pages found
 * while extracting. Extraction and parsing are both run through the same instance.
 */
public class ExtractEpub {

    /**
     * Size in bytes of both the read chunk and the output stream buffer used when copying each zip
     * entry.
     */
    private static final int BUFFER = 1024;

    /**
     * cacheDirectory is where entries are written and the base every entry path is checked
     * against; filepath is only tested for existence in the constructors.
     */
    private File cacheDirectory, filepath;

    private GoogleVersionPreferences mGooglePreferences;

    /**
     * Set to the user-id encryption of the per-book random digest, which readBook also saves under
     * bookId in the preferences.
     */
    String toCrossCheck;

    private final static String HTML_SUFFIX = ".html";
    private final static String SHORT_HTML_SUFFIX = ".htm";
    private final static String XHTML_SUFFIX = ".xhtml";

    private Context context;

    /**
     * When true the archive is treated as already extracted, and readBook skips all work.
     */
    private boolean fileflag = false;

    /**
     * Page paths collected during extraction. An empty list after extraction means nothing is
     * encrypted and the archive is deleted from the app's external files directory instead of the
     * external storage root.
     */
    ArrayList<String> mfilePathList;

    private Security mSecurity;

    private String bookId;

    private ShelfItem item;
    /**
     * Static, so it is shared by every instance; it is only ever set to true, by the two
     * four-argument constructors when the source archive is missing.
     */
    public static boolean isCheckFlag;

    private String isNewBook = "";

    /**
     * Opens the file and hands the stream to readBook. A missing file becomes a ParserException
     * wrapping FileNotFoundException, and a ParserException from readBook is wrapped once more.
     */
    public EPub read(final String fileName) throws ParserException {
        try {
            final InputStream inputStream = new FileInputStream(fileName);
            return readBook(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new ParserException(e);
        } catch (final ParserException e) {
            e.printStackTrace();
            throw new ParserException(e);
        }
    }

    /**
     * Unzips the given stream into the cache directory unless it is already extracted.
     * @param zipFileName The zipped EPub stream.
     * @return Always null.
     * @throws ParserException
     */
    private EPub readBook(final InputStream zipFileName) throws ParserException {
        try {
            // Already-extracted books return straight away without reading the stream.
            if (!fileflag) {
                ZipEntry entry;

                final ZipInputStream zin = new ZipInputStream(zipFileName);

                // Recreated on each extraction so that only pages from this archive are encrypted.
                mfilePathList = new ArrayList<String>();
                mSecurity = SecurityProvider.getSecurityModule(context, 0);

                if (Logger.isDebugLevel())
                    Logger.debug(getClass(), "*****Un Ziping Start******");
                while ((entry = zin.getNextEntry()) != null) {
                    try {
                        // Entry names are joined to the cache path, then canonicalised and
                        // checked, so a name such as ../../x cannot write outside cacheDirectory;
                        // such an entry aborts the whole extraction with a ParserException.
                        String _path = cacheDirectory.getAbsolutePath() + File.separatorChar + entry.getName();
                        if (!isInsideDirectory(cacheDirectory, new File(_path))) {
                            throw new IOException("Zip entry outside of target directory: " + entry.getName());
                        }
                        // Pages are queued for encryption only when the login level setting is
                        // missing or equals "1"; any other level leaves them as plain files.
                        if (_path.endsWith(HTML_SUFFIX) || _path.endsWith(SHORT_HTML_SUFFIX) || _path.endsWith(XHTML_SUFFIX)) {
                            ServiceClient bookstoreClient = BookstoreClient.getInstance(context);
                            String loginLevel = (String) bookstoreClient.getSetting().get("loginlevel");
                            if (loginLevel == null || loginLevel.equals("1"))
                                mfilePathList.add(_path);
                            else
                                Log.d("TAG", "CP flow");
                        }

                        final File file = new File(_path);
                        // Parent folders are created before writing, because a file entry can come
                        // before its folder entry or have none at all.
                        if (file.getParent() != null) {
                            final File dir = new File(file.getParent());
                            if (!dir.exists()) {
                                if (Logger.isDebugLevel())
                                    Logger.debug(getClass(), "Creating Subdirectory" + dir.getAbsolutePath());
                                dir.mkdirs();
                            }
                        }
                        // Directory entries only get the mkdirs above. File entries are copied in
                        // BUFFER-sized chunks until read returns -1, which marks the end of the
                        // current entry, not of the archive.
                        if (!entry.isDirectory()) {
                            final byte[] theData = new byte[BUFFER];
                            final FileOutputStream out = new FileOutputStream(_path);
                            final BufferedOutputStream outstr = new BufferedOutputStream(out, BUFFER);
                            int count;
                            while ((count = zin.read(theData, 0, BUFFER)) != -1) {
                                outstr.write(theData, 0, count);
                            }
                            outstr.flush();
                            outstr.close();
                        }
                    } catch (final IOException e) {
                        if (Logger.isErrorLevel())
                            Logger.error(getClass(), e.getMessage());
                        e.printStackTrace();
                        throw new ParserException(e);
                    }
                }

                // One random digest is generated per book and used as key material for every
                // collected page before the archive is deleted, so the plain archive only goes
                // away after the pages are encrypted.
                if (!mfilePathList.isEmpty()) {
                    String bookReadDigest = mSecurity.generateRandomUUIDForBookContent();

                    encryptExtractedDirectory(bookReadDigest);
                    deleteEpubFileIfExctracted(Environment.getExternalStorageDirectory()
                            + "/Android/data/com.example.bookreader/ebooks/" + bookId + ".epub");

                    toCrossCheck = mSecurity.encryptUserId(bookReadDigest);
                    mGooglePreferences.setUniqueBookIdentifier(bookId, toCrossCheck);
                } else {
                    // This branch deletes from the app's external files directory, while the
                    // encrypted branch above deletes from the external storage root.
                    deleteEpubFileIfExctracted(context.getExternalFilesDir(null)
                            + "/Android/data/com.example.bookreader/ebooks/" + bookId + ".epub");
                }
            }
        } catch (final IOException e) {
            throw new ParserException(e);
        }
        return null;
    }

    /**
     * Compares canonical paths so that .. segments and symbolic links are resolved first. A
     * separator is appended to the base so that a sibling such as /c/book2 is not accepted for
     * base /c/book; the base itself counts as inside. Example: base /c/b with entry ../x gives
     * /c/x, which fails both tests.
     */
    private static boolean isInsideDirectory(final File base, final File target) throws IOException {
        final String basePath = base.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        final String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * If the source archive exists, the extraction directory is created and fileflag stays false,
     * so readBook will unzip. If it is missing, the book is marked as already extracted, both on
     * this instance and in the static isCheckFlag.
     */
    public ExtractEpub(String extractFilesDirectory, String filepath, Context cntxt, String bookId) {

        mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(cntxt);
        this.context = cntxt;
        this.bookId = bookId;
        this.cacheDirectory = new File(extractFilesDirectory);
        this.filepath = new File(filepath);
        Log.d("Path", "FilePath - " + filepath);
        if (this.filepath.exists()) {
            this.cacheDirectory.mkdirs();
        } else {
            fileflag = true;
            isCheckFlag = fileflag;
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "*****All ready UnZiped******");
        }
    }

    /**
     * Works like the bookId constructor, except that bookId comes from item.getId() and the item
     * is kept; item must not be null.
     */
    public ExtractEpub(String extractFilesDirectory, String filepath, Context cntxt, ShelfItem item) {

        this.mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(cntxt);
        this.context = cntxt;
        this.bookId = item.getId();
        this.cacheDirectory = new File(extractFilesDirectory);
        this.item = item;
        this.filepath = new File(filepath);
        Log.d("Path", "FilePath - " + filepath);
        if (this.filepath.exists()) {
            this.cacheDirectory.mkdirs();
        } else {
            fileflag = true;
            isCheckFlag = fileflag;
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "*****All ready UnZiped******");
        }

    }

    /**
     * Decides by the extraction directory rather than the archive: an existing directory means the
     * book is already extracted, otherwise the directory is created and fileflag stays false.
     * bookId stays null with this constructor until parseBook sets it.
     */
    public ExtractEpub(final String extractFilesDirectory, final Context cntxt) {

        this.mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(cntxt);
        this.context = cntxt;
        this.cacheDirectory = new File(extractFilesDirectory);
        if (this.cacheDirectory.exists() && this.cacheDirectory.isDirectory()) {
            fileflag = true;
            if (Logger.isDebugLevel())
                Logger.debug(getClass(), "*****All ready UnZiped******");
        } else {
            this.cacheDirectory.mkdirs();
        }
    }

    /**
     * Extraction writes to cacheDirectory but parsing reads from ePubUnzipLocation, so the two
     * must name the same directory for freshly extracted files to be found. Returns the filled
     * EPub; IO failures opening container.xml or the OPF file become ParserException.
     */
    public EPub parseBook(String ePubUnzipLocation, String bookId) throws ParserException {
        final EPub epub;
        this.bookId = bookId;
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        /** Generate a random UUID for the book content. ***/
        mSecurity.generateRandomUUIDForBookContent(bookId);
        try {
            Log.d("ipc-259 Path", "Cache Directory - " + ePubUnzipLocation);
            Log.d("Path", "BookId - " + bookId);
            Log.d("Path", "File Flag - " + fileflag);
            try {
                // Any failure while unzipping, including a missing archive, is only logged, so
                // parsing goes on against whatever is already on disk.
                if (!fileflag) {
                    String epubFile = context.getExternalFilesDir(null) + "/Android/data/com.example.bookreader/ebooks" + "/" + bookId
                            + ".epub";
                    readBook(new FileInputStream(epubFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final File fileContainerPath = new File(ePubUnzipLocation);
            final String opfPath1 = fileContainerPath.getAbsolutePath() + File.separatorChar
                    + "META-INF/container.xml";

            Log.d("Path", "Container Path - " + opfPath1);

            // Only the first root file is used; its folder path becomes the base for manifest
            // hrefs, SMIL files and the NCX file.
            epub = parserContainer(new FileInputStream(opfPath1));

            // rootPath ends with a separator so that hrefs can be appended directly. Example:
            // location /c/b with root folder OEBPS gives /c/b/OEBPS/.
            final String rootPath = fileContainerPath.getAbsolutePath() + File.separatorChar
                    + ((RootFile) epub.getRootFiles().get(0)).getRootFolderPath() + File.separatorChar;
            Log.d("epub3_jmjk", "String rootFolderPath --  " + rootPath);

            AWSEvents awsEvents = AWSEvents.getInstance(context);
            if (awsEvents != null) {
                if (awsEvents.getMobileAnalyticsManager() != null) {
                    // String.split drops trailing empty strings, so for /c/b/OEBPS/ the last
                    // element is OEBPS, and that becomes the base folder name.
                    String[] rootPathArray = rootPath.split("/");
                    String currentChapter = rootPathArray[rootPathArray.length - 1];
                    Log.d("AWS", "rootFolderPath = " + rootPath);
                    Log.d("AWS", "setBaseFolder = " + rootPath.split("/"));
                    awsEvents.setBaseFolder(currentChapter);
                }
            }

            // The OPF path joins the root file's full path to the unzip location, not to rootPath.
            final String opfPath = fileContainerPath.getAbsolutePath() + File.separatorChar
                    + ((RootFile) epub.getRootFiles().get(0)).getFullPath();

            Log.d("Path", "OPX Path - " + opfPath);
            epub.setContent(parserContent(new FileInputStream(opfPath)));

            /** Attach SMIL media overlays to the manifest items that reference them **/
            List<Item> manifestitems = epub.getContent().getManifest().getItems();
            // For each item that has a media overlay id, the whole manifest is searched for the
            // item with that id, and its SMIL file, resolved against rootPath, is parsed into the
            // referring item. The nested scan costs time in proportion to the square of the
            // manifest size.
            for (Item mainItem : manifestitems) {
                String smilRef = mainItem.getMediaOverlay();
                if (smilRef != null) {
                    for (Item manifestItem : manifestitems) {
                        final String manifestItemId = manifestItem.getId();
                        if (smilRef.equals(manifestItemId)) {
                            String smilPath = rootPath + manifestItem.getHref();
                            parseSmil(mainItem, smilPath);
                        }
                    }
                }
            }

            // ncxPath is built before the null check; when the manifest names no NCX file it ends
            // in "null" and is never opened.
            final String navId = epub.getContent().getManifest().getNCXFilename();
            final String ncxPath = fileContainerPath.getAbsolutePath() + File.separatorChar
                    + ((RootFile) epub.getRootFiles().get(0)).getRootFolderPath() + File.separatorChar + navId;

            if (navId != null) {
                Ncx ncx = null;
                try {
                    // The argument's static type is FileInputStream, so the overload that logs
                    // errors and returns null is chosen, not the one that throws.
                    ncx = parseNCX(new FileInputStream(ncxPath));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // The navigator is set even when parsing failed, in which case it is null.
                epub.setNavigator(ncx);
            }

            // The display-options file is optional: when it is missing or fails to parse, the
            // error is logged and epub is returned without fixed-layout data from it.
            try {
                String displayOptionsXml = fileContainerPath.getAbsolutePath() + File.separatorChar
                        + "META-INF/com.apple.ibooks.display-options.xml";
                parseFixedLayout(new FileInputStream(displayOptionsXml), epub);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (ParserException e) {
                e.printStackTrace();
            }

        } catch (final IOException e) {
            e.printStackTrace();
            throw new ParserException("NCX File Not Available", e);
        }

        return epub;
    }

    /**
     * ContainerHandler fills the EPub passed to it during the parse. Any configuration, SAX or IO
     * error is logged and null is returned.
     */
    private EPub parserContainer(final InputStream containerZipEntry) {
        SAXParserFactory mSAXParserFactory;
        EPub container = null;
        try {
            mSAXParserFactory = SAXParserFactory.newInstance();
            final SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            container = new EPub();
            final ContainerHandler mContainerHandler = new ContainerHandler(container);
            mSAXParser.parse(containerZipEntry, mContainerHandler);
            return container;

        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
        } catch (final SAXException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the document built by OPFHandler after a full parse, or null if parsing fails.
     */
    private OPFDocument parserContent(final InputStream contanetStream) {
        OPFDocument content = null;
        try {
            final SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
            final SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            final OPFHandler mOPFHandler = new OPFHandler();
            mSAXParser.parse(contanetStream, mOPFHandler);
            content = mOPFHandler.getContent();

        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
        } catch (final SAXException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return content;

    }

    /**
     * SmilHandler receives the SMIL file's folder, which is the path up to and including the last
     * "/", and fills item in place. Example: /c/b/OEBPS/s/ch1.smil gives /c/b/OEBPS/s/. Returns
     * item on success, or null after logging any failure.
     */
    private Item parseSmil(Item item, String smilPath) {
        try {
            FileInputStream smilInputStream = new FileInputStream(smilPath);
            final SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
            final SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            String baseFolder = smilPath.substring(0, smilPath.lastIndexOf("/") + 1);
            final SmilHandler mSmilHandler = new SmilHandler(item, baseFolder);
            mSAXParser.parse(smilInputStream, mSmilHandler);
            return item;
        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
        } catch (final SAXException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Throwing variant: every failure becomes a ParserException that carries only the message,
     * without the original exception as its cause.
     */
    private Ncx parseNCX(final InputStream navigatorStream) throws ParserException {
        Ncx navigator = null;
        try {
            final SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
            final SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            final NCXHandler navHandler = new NCXHandler();
            mSAXParser.parse(navigatorStream, navHandler);
            navigator = navHandler.getNcx();
        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final SAXException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final IOException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        }

        return navigator;

    }

    /**
     * Non-throwing variant, picked for FileInputStream arguments; errors are logged and null is
     * returned.
     */
    private Ncx parseNCX(final FileInputStream navigatorStream) {
        Ncx navigator = null;
        try {
            final SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
            final SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            final NCXHandler navHandler = new NCXHandler();
            mSAXParser.parse(navigatorStream, navHandler);
            navigator = navHandler.getNcx();
        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
        } catch (final SAXException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return navigator;

    }

    /**
     * Same pattern as the throwing NCX parser, but it uses NavHandler and returns its Nav.
     */
    private Nav parseNav(final InputStream navigatorStream) throws ParserException {
        Nav navigator = null;
        try {
            final SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
            final SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            final NavHandler navHandler = new NavHandler();
            Log.d("TAG", navigatorStream.toString());
            mSAXParser.parse(navigatorStream, navHandler);
            Log.i("TAG", "ExtractingEpub----------parsing completed ...");
            navigator = navHandler.getNav();
        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final SAXException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final IOException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        }

        return navigator;

    }

    /**
     * Returns the matching extension including the dot. The suffix checks are case-sensitive and
     * run in the order shown, so photo.JPG, like any other extension, gives null.
     */
    public static String getFileExt(final File file) {
        final String filePath = file.getAbsolutePath();
        if (filePath.endsWith(".jpeg")) {
            return ".jpeg";
        }
        if (filePath.endsWith(".jpg")) {
            return ".jpg";
        }
        if (filePath.endsWith(".png")) {
            return ".png";
        }
        if (filePath.endsWith(".ncx")) {
            return ".ncx";
        }
        if (filePath.endsWith(".opf")) {
            return ".opf";
        }

        return null;
    }

    /**
     * Returns the file directory path.
     */
    public static String getFileDirectoryPath(final File file) {
        // Null or nonexistent files give null. Otherwise the text before the last separator is
        // returned, so /c/b/a.png gives /c/b.
        if (file != null && file.exists()) {
            final String filePath = file.getAbsolutePath();
            if (filePath != null && filePath.length() > 0) {
                return filePath.substring(0, filePath.lastIndexOf(File.separator));
            }
        }
        return null;
    }

    /**
     * Every collected page whose path does not contain "QnA" is encrypted with key material from
     * bookReadDigest, and the same digest serves for every page of the book. Paths containing
     * "QnA" stay as plain files.
     */
    private void encryptExtractedDirectory(String bookReadDigest) {

        if (mfilePathList != null && mfilePathList.size() != 0) {
            for (int i = 0; i < mfilePathList.size(); i++) {
                final String filePath = mfilePathList.get(i);
                if (!filePath.contains("QnA")) {
                    EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(new File(mfilePathList.get(i)), context,
                            bookReadDigest);
                }
            }

        }

    }

    /**
     * Returns true only if the file existed and was deleted; a missing file or any exception gives
     * false.
     */
    private boolean deleteEpubFileIfExctracted(String filepath) {
        try {
            File file = new File(filepath);
            if (file.exists()) {
                return file.delete();
            } else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Decrypts the stored password string and strips all whitespace before using it. After
     * extraction to cacheDirectory, traverse collects page paths, but pages are not encrypted
     * here: the list only decides which location the archive is deleted from. Always returns null.
     */
    public EPub readPasswordProtectedEpub(final String file, String password, final boolean overwrite)
            throws ParserException {
        password = DecryptionTool.decryptRetailUserString(password);
        if (password.contains(" "))
            password = password.replaceAll("\\s", "");

        mfilePathList = new ArrayList<String>();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        try {
            // Create Zip File Object
            final File zipFile = new File(file);

            Cipher cipher = cipherInstance();

            // Create Zip File Handler
            final ZipFile password_zipfile = new ZipFile(zipFile);
            // The password is applied only when the archive reports that it is encrypted.
            if (password_zipfile.isEncrypted()) {
                // Give password if
                // file is password protected
                password_zipfile.setPassword(password);
            }
            password_zipfile.extractAll(cacheDirectory.getAbsolutePath());
            traverse(cacheDirectory);
            if (!mfilePathList.isEmpty()) {
                deleteEpubFileIfExctracted(Environment.getExternalStorageDirectory()
                        + "/Android/data/com.example.bookreader/ebooks/" + bookId + ".epub");
            } else {
                deleteEpubFileIfExctracted(context.getExternalFilesDir(null)
                        + "/Android/data/com.example.bookreader/ebooks/" + bookId + ".epub");
            }
        } catch (final Exception e) {
            e.printStackTrace();
            throw new ParserException(e);
        }
        return null;
    }

    /**
     * Builds an AES/CBC/PKCS5Padding cipher from the BC provider in encrypt mode. The key is the
     * digest's default-charset bytes cut or zero-padded to 16 bytes by Arrays.copyOf, which makes
     * it AES-128. The IV is the bytes of the KsharedIv property, which must be 16 bytes long for
     * CBC. Checked exceptions are logged and leave cipher null, and toCrossCheck is set only when
     * a cipher was created.
     */
    private Cipher cipherInstance() {
        String bookReadDigest = mSecurity.generateRandomUUIDForBookContent();
        final byte[] key = Arrays.copyOf(bookReadDigest.getBytes(), 16);
        final ReadProperties prop = ReadProperties.newInstance();
        final byte[] sharedIV = ((String) prop.getResource().get("KsharedIv")).getBytes();
        Cipher cipher = null;

        try {
            final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            final IvParameterSpec ivParamSpec = new IvParameterSpec(sharedIV);
            try {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParamSpec);
            } catch (final NoSuchProviderException e) {
                e.printStackTrace();
            }
        } catch (final NoSuchPaddingException exception) {

            Logger.debug(EncryptionTool.class, "No Such Padding excpetion");

            exception.printStackTrace();
        } catch (final NoSuchAlgorithmException exception) {

            exception.printStackTrace();
        } catch (final InvalidKeyException exception) {

            Logger.debug(EncryptionTool.class, "Invalid Key exception");
            exception.printStackTrace();
        } catch (final InvalidAlgorithmParameterException exception) {
            Logger.debug(EncryptionTool.class, "InvalidAlgorithmParameterException");
            exception.printStackTrace();
        }catch (Throwable throwable){
            throw throwable;

        }
        if (cipher != null) {
            toCrossCheck = mSecurity.encryptUserId(bookReadDigest);
            mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);
        }
        return cipher;
    }

    /**
     * Depth-first walk that adds HTML, HTM and XHTML files to mfilePathList when the login level
     * is set and is neither "2" nor "3". A null level adds nothing here, unlike in readBook.
     * mfilePathList must already exist, as readPasswordProtectedEpub ensures before calling this.
     */
    public void traverse(final File destination) {
        if (destination.exists()) {
            final File[] files = destination.listFiles();
            for (int i = 0; i < files.length; ++i) {
                final File file = files[i];
                if (file.isDirectory()) {
                    traverse(file);
                } else {
                    String _path = file.getAbsolutePath();
                    if (_path.endsWith(HTML_SUFFIX) || _path.endsWith(SHORT_HTML_SUFFIX) || _path.endsWith(XHTML_SUFFIX)) {
                        ServiceClient bookstoreClient = BookstoreClient.getInstance(context);
                        String loginLevel = (String) bookstoreClient.getSetting().get("loginlevel");
                        if (loginLevel != null && !loginLevel.equals("2") && !loginLevel.equals("3")) {
                            mfilePathList.add(_path);
                            Log.d("PATH_FILE", _path);
                        }
                    }

                }
            }
        }
    }

    /**
     * FixedLayoutHandler writes into epub directly; every failure is rethrown as a ParserException
     * with the message only.
     */
    private void parseFixedLayout(final FileInputStream epubInpuStream, EPub epub) throws ParserException {
        try {
            SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
            final FixedLayoutHandler mFixedLayoutHandler = new FixedLayoutHandler(epub);
            mSAXParser.parse(epubInpuStream, mFixedLayoutHandler);
        } catch (final ParserConfigurationException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final SAXException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final IOException e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        } catch (final Exception e) {
            e.printStackTrace();
            throw new ParserException(e.getMessage());
        }
    }

}
