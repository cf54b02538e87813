/*
 * Unpacks a downloaded EPUB zip into a folder, using a password decrypted from the book's encKey
 * when the archive is encrypted. Both extraction methods skip entries that resolve outside the
 * target folder. They record the paths of pages, images, video, NCX and OPF files in the static
 * mfilePathList, which encryptExtractedDirectory reads later. That call must therefore follow an
 * extraction, and it sees only the most recent one. extractRetailEpubBook also reads
 * encryption.xml and the OPF to pass a key to the font handler. The PDF methods AES-decrypt a file
 * through a temp copy and retry without padding; two helpers delete files.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.content.Context;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.sdk.eservice.crypto.CryptoException;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.ImageCryptoUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import org.xmlpull.v1.XmlPullParserException;

public class BookExtractionUtil {
    private static final String TAG = BookExtractionUtil.class.getSimpleName();
    /**
     * Set by extractRetailEpubBook from the encryption.xml it finds under the extraction folder;
     * each call overwrites the previous value.
     */
    public static String encryptionPath;
    /**
     * Paths built as extractDir + separator + entry name, rebuilt by each extraction call and read
     * by encryptExtractedDirectory; calls for different books share this one list.
     */
    private static ArrayList<String> mfilePathList;
    /**
     * Zip entry name of the last OPF seen, such as "OEBPS/content.opf"; set only by
     * extractRetailEpubBook and not cleared between calls.
     */
    private  static String mOpfPath;
    /**
     * Suffix checks against these constants are case-sensitive, and only PNG has an upper-case
     * variant, so "a.JPG" is extracted but not recorded.
     */
    public static final String NCX_SUFFIX = ".ncx";
    public static final String HTML_SUFFIX = ".html";
    public static final String SHORT_HTML_SUFFIX = ".htm";
    public static final String XHTML_SUFFIX = ".xhtml";
    public static final String SHORT_XHTML_SUFFIX = ".xhtm";
    public static final String PNG_SUFFIX = ".png";
    public static final String JPG_SUFFIX = ".jpg";
    public static final String JPEG_SUFFIX = ".jpeg";
    public static final String OPF_SUFFIX = ".opf";
    public static final String MP4_SUFFIX = ".mp4";
    public static final String PNG_SUFFIX_CAP = ".PNG";

    /**
     * Returns true once every in-folder entry is extracted and the encryption.xml step has run,
     * and false if zip4j raises ZipException. IOException, JSONException and
     * XmlPullParserException propagate to the caller.
     */
    public static boolean extractRetailEpubBook(String zipFilePath, BookItem bookItem, String extractDir, Context context)
            throws XmlPullParserException, IOException, JSONException {
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            // The password is set only when the book has an encKey and the archive reports
            // encryption; a null decryption result is passed to setPassword as is.
            if (bookItem.getEncKey() != null) {
                if (zipFile.isEncrypted()) {
                    String decryptedwebservicekey = DecryptionTool.decryptRetailUserString(bookItem.getEncKey());
                    if (decryptedwebservicekey != null) {
                        decryptedwebservicekey = decryptedwebservicekey.trim();
                    }
                    zipFile.setPassword(decryptedwebservicekey);

                }
            }
            List fileHeaderList = zipFile.getFileHeaders();
            // A fresh list for each call, so the previous book's paths are dropped.
            mfilePathList = new ArrayList<String>();
            for (int i = 0; i < fileHeaderList.size(); i++) {
                FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
                // Canonical-path test: with extractDir "/d/book", the entry "../x.html" resolves
                // to "/d/x.html" and is skipped without extraction.
                if (!isWithinDirectory(extractDir, fileHeader.getFileName())) {
                    continue;
                }
                zipFile.extractFile(fileHeader, extractDir);

                // Every entry is extracted, but only these types are recorded for
                // encryptExtractedDirectory; CSS files, for example, are not.
                if (fileHeader.getFileName().endsWith(HTML_SUFFIX)
                        || fileHeader.getFileName().endsWith(SHORT_HTML_SUFFIX)
                        || fileHeader.getFileName().endsWith(SHORT_XHTML_SUFFIX)
                        || fileHeader.getFileName().endsWith(XHTML_SUFFIX)
                        || fileHeader.getFileName().endsWith(JPEG_SUFFIX)
                        || fileHeader.getFileName().endsWith(JPG_SUFFIX)
                        || fileHeader.getFileName().endsWith(PNG_SUFFIX)
                        || fileHeader.getFileName().endsWith(NCX_SUFFIX)
                        || fileHeader.getFileName().endsWith(OPF_SUFFIX)
                        || fileHeader.getFileName().endsWith(PNG_SUFFIX_CAP)
                        || fileHeader.getFileName().endsWith(MP4_SUFFIX)) {
                    mfilePathList.add(extractDir + File.separator + fileHeader.getFileName());
                }
                // If the archive holds several OPF entries, the last one in header order wins.
                if (fileHeader.getFileName().endsWith(OPF_SUFFIX)) {
                    mOpfPath = fileHeader.getFileName();
                }
            }

            // getListFiles searches the whole extraction folder recursively and returns only files
            // named encryption.xml.
            ArrayList<File> files = (ArrayList<File>) BookExtractionUtil.getListFiles(new File(extractDir));
           /**
            *To find out the encryption.xml file present in the encrypted file
             *
            * */
            if (files.size() > 0) {
                // When several copies exist, the last one in listing order is kept.
                for (int i = 0; i < files.size(); i++) {
                    String encryptionpath = files.get(i).toString();
                    String[] EncryptionNAme = encryptionpath.split("/");
                    if (EncryptionNAme[EncryptionNAme.length - 1].equals("encryption.xml")) {
                        encryptionPath = files.get(i).toString();
                    }
                }
                encryptionPath = encryptionPath.substring(1);
            /*Encrypted xml parsing*/
                File encryption_xml = new File(encryptionPath);
                String opfPath_obs = extractDir + File.separator + mOpfPath;
                opfPath_obs = opfPath_obs.substring(1);
                // Without encryption.xml nothing further runs, and the method still returns true.
                if (encryption_xml.exists()) {
                    JSONArray mListObs = new JSONArray();
                    JSONArray result = new JSONArray();
                    InputStream in = new FileInputStream(encryptionPath);
                    EncryptXmlParsing obs = new EncryptXmlParsing();
                    // The same parser reads encryption.xml with the tag argument "encryption", and
                    // then the OPF with the OPF's base name.
                    mListObs = obs.parse(in, "encryption");
                    InputStream opfin = new FileInputStream(opfPath_obs);
                    // Base name example: "OEBPS/content.opf" gives the text between the first
                    // slash and the first dot, "content". With no slash, indexOf returns -1, so
                    // the start becomes 0.
                    result = obs.parse(opfin, mOpfPath.substring((mOpfPath.indexOf("/")+1),mOpfPath.indexOf(".")));
                    if (result.length() > 0) {
                        // Only the first parsed OPF entry is used; if it has no "obsKey",
                        // getString throws JSONException out of the method.
                        JSONObject jArray = result.getJSONObject(0);
                        String key = jArray.getString("obsKey");
                        //obfuscation the font files
                        fontObfuscation obs_fnt = new fontObfuscation(context);
                        // Any failure in the font step, even an Error, is printed and swallowed,
                        // so extraction still reports true.
                        try {
                            obs_fnt.obfuscation(mListObs, key, extractDir);   // font obfuscation
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }

            }
            return true;
        } catch (ZipException e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies entry by entry through zip4j input streams, with the same password rule as
     * extractRetailEpubBook. Returns true only if at least one file entry was written and nothing
     * threw. Every exception, including the IOException from the path check, is caught, printed
     * and turned into false. It neither sets mOpfPath nor runs the encryption.xml step.
     */
    public static  boolean  tryExtractingThroughInputStream(String zipFilePath, BookItem bookItem, String extractDir)
    {
        boolean flag=false;
        // Declared outside the loop so the finally block can close the streams of an entry that
        // failed mid-copy.
        ZipInputStream zis = null;
        OutputStream os = null;
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            if (bookItem.getEncKey() != null) {
                if (zipFile.isEncrypted()) {
                    String decryptedwebservicekey = DecryptionTool.decryptRetailUserString(bookItem.getEncKey());
                    if (decryptedwebservicekey != null) {
                        decryptedwebservicekey = decryptedwebservicekey.trim();
                    }
                    zipFile.setPassword(decryptedwebservicekey);
                }
            }
            List fileHeaderList = zipFile.getFileHeaders();
            // A null header list leaves the result false and the previous mfilePathList in place.
            if (fileHeaderList != null) {
                mfilePathList = new ArrayList<String>();
                for(int i = 0; i < fileHeaderList.size(); i++) {
                    FileHeader entry = (FileHeader)fileHeaderList.get(i);
                    if (!isWithinDirectory(extractDir, entry.getFileName())) {
                        continue;
                    }
                    String outPath = extractDir + File.separator + entry.getFileName();

                    File outFile = new File(outPath);
                    // Directory entries only create folders and do not count toward a true result.
                    if(entry.isDirectory()) {
                        // Make Sure Directory Exists
                        outFile.mkdirs();
                        continue;
                    }
                    File parentFolder = outFile.getParentFile();
                    // Parent folders are created here because a zip need not list a directory
                    // entry before the files inside it.
                    if(!parentFolder.exists()) {
                        parentFolder.mkdirs();
                    }
                    zis = zipFile.getInputStream(entry);

                    os = new FileOutputStream(outFile);

                    byte[] readBuff = new byte[1024];
                    int len = 0;

                    // Copies in 1 KB chunks until read returns -1.
                    while((len = zis.read(readBuff)) != -1) {
                        os.write(readBuff, 0, len);
                    }
                    if (entry.getFileName().endsWith(HTML_SUFFIX)
                            || entry.getFileName().endsWith(SHORT_HTML_SUFFIX)
                            || entry.getFileName().endsWith(SHORT_XHTML_SUFFIX)
                            || entry.getFileName().endsWith(XHTML_SUFFIX)
                            || entry.getFileName().endsWith(JPEG_SUFFIX)
                            || entry.getFileName().endsWith(JPG_SUFFIX)
                            || entry.getFileName().endsWith(PNG_SUFFIX)
                            || entry.getFileName().endsWith(NCX_SUFFIX)
                            || entry.getFileName().endsWith(OPF_SUFFIX)
                            || entry.getFileName().endsWith(PNG_SUFFIX_CAP)
                            || entry.getFileName().endsWith(MP4_SUFFIX)) {
                        Logger.debug(BookExtractionUtil.class, "HTML File path is " + extractDir + File.separator + entry.getFileName());
                        mfilePathList.add(extractDir + File.separator + entry.getFileName());
                    }

                    // Closed for each entry before the next one opens; the finally block then
                    // closes whatever the last iteration left.
                    closeFileHandlers(zis,os);
                    // Applies the entry's stored file attributes to the file just written.
                    UnzipUtil.applyFileAttributes(entry, outFile);
                    flag=true;
                }

            }
        } catch (net.lingala.zip4j.exception.ZipException zipe) {
            flag=false;
            Logger.debug(BookExtractionUtil.class, "Extracting through input stream false:");
            zipe.printStackTrace();
        } catch (FileNotFoundException e) {

            flag=false;
            e.printStackTrace();
        } catch (IOException e) {
            flag=false;
            e.printStackTrace();
        } catch (Exception e) {
            flag=false;
            e.printStackTrace();
        } finally {
            try {
                closeFileHandlers(zis,os);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        return flag;
    }
    /**
     * Recursive depth-first search that returns only files named exactly "encryption.xml".
     * parentDir must be an existing directory, because otherwise listFiles returns null and the
     * loop throws NullPointerException.
     */
    public static List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().equals("encryption.xml")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }


    /**
     * Resolves both paths canonically, which removes ".." and follows symbolic links, then
     * requires the target to equal the base or start with base plus separator. The added separator
     * stops "/d/book" from accepting "/d/bookX/a". Throws IOException if canonical resolution
     * fails.
     */
    private static boolean isWithinDirectory(String baseDir, String entryName) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(baseDir + File.separator + entryName).getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(basePrefix);
    }

    /**
     * Either stream may be null when a failure came before it was opened; the output is closed
     * first.
     */
    private static void closeFileHandlers(ZipInputStream is, OutputStream os) throws IOException {

        if (os != null)
            os.close();
        if (is != null)
            is.close();
    }
    /**
     * Returns File.delete's result when the path exists, otherwise false; any exception is printed
     * and also gives false. A non-empty directory is not removed by File.delete.
     */
    public static boolean deleteEpubFileIfExctracted(String epubfilepath) {
        try {
            System.out.println("cpdelete: deleteEpubFileIfExctracted path="+epubfilepath);
            File tmp = new File(epubfilepath);
            if (tmp.exists()) {
                return tmp.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
    /**
     * Starts "rm -r" as a separate process with the path as one argument, so no shell parses it.
     * Returns true as soon as the process starts, without waiting for it or checking its exit
     * code, so true does not mean the deletion finished. Returns false if the path is absent or
     * the process cannot start.
     */
    public static boolean deleteUnencryptedFile(String epubfilepath) {
        File tmp = new File(epubfilepath);

        //CHECK either file or directory exists.
        if (tmp.exists()) {

            String[] command = {"rm", "-r", epubfilepath};
            Runtime runtime = Runtime.getRuntime();
            try{
                runtime.exec(command);
                return true;
            } catch (IOException e) {

            }
        }

        return false;
    }
    /**
     * Decrypts the PDF with AES/CBC/PKCS5Padding into "<bookId>_temp.pdf" under the external files
     * folder ebooks/ief, then deletes the original and renames the temp file into its place. Key
     * and IV bytes come from the strings in the platform default charset. AES needs a 16, 24 or
     * 32-byte key and a 16-byte IV; otherwise init fails and the file stays unchanged. Any
     * IOException hands the same arguments to decryptPDFWithoutPadding.
     */
    public  static  void decryptPDFBook(String pdfFilePath,String key, String iv, BookItem bookItem, Context context){

        byte[] keyBytes = key.getBytes();
        byte[] ivBytes = iv.getBytes();
        SecretKeySpec sks = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec initializationVectorSpec = new IvParameterSpec(ivBytes);
        try {
            FileInputStream encfis = new FileInputStream(new File(pdfFilePath));
            final Cipher encipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encipher.init(Cipher.DECRYPT_MODE, sks, initializationVectorSpec);
            CipherInputStream encinputStream = new CipherInputStream(encfis, encipher);
            ByteArrayOutputStream encbyteBuffer = new ByteArrayOutputStream();

            final String reEncryptedFilePath = context.getExternalFilesDir(null)+ File.separator+"ebooks"+File.separator+"ief"+File.separator+bookItem.getBookId() + "_temp.pdf";
            // Creates only the folder; decryptPDFWithoutPadding writes into the same folder
            // without creating it, so it depends on this step having run.
            final File reEncryptedFile = new File(context.getExternalFilesDir(null)+ File.separator+"ebooks"+File.separator+"ief");
            if(!reEncryptedFile.exists()){
                reEncryptedFile.mkdirs();
            }
            FileOutputStream encfos = new FileOutputStream(reEncryptedFilePath);
            byte[] enccbf = new byte[1024];
            // This first read sits outside the inner try, but an IOException from it also reaches
            // the catch that starts the no-padding retry.
            int encchaSize = encinputStream.read(enccbf);
            while (encchaSize != -1 ) {
                encfos.write(enccbf, 0, encchaSize);
                // A read failure here is logged and rethrown, so the no-padding variant runs.
                try {
                    encchaSize = encinputStream.read(enccbf);
                }catch (Exception e){
                    Log.d(BookExtractionUtil.class.getSimpleName(),"Bad Padding exception:"+e.toString());
                    // Closed before rethrowing; the retry then reopens the same temp path, which
                    // truncates it.
                    encfos.close();
                    throw new IOException(e);
                }
            }
            encbyteBuffer.close();
            encinputStream.close();
            encfos.close();

            // If the original path no longer exists, the temp file is left where it is and nothing
            // is renamed.
            File pdfFile = new File(pdfFilePath);
            if(pdfFile.exists()){
                pdfFile.delete();
                final File newEncryptedFile = new File(reEncryptedFilePath);
                newEncryptedFile.renameTo(pdfFile);
            }
        }  catch (NoSuchPaddingException e) {
            System.out.println("Inside NoSuchPaddingException");
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Inside NoSuchAlgorithmException");
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            System.out.println("Inside InvalidKeyException");
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            System.out.println("Inside InvalidAlgorithmParameterException");
            e.printStackTrace();
        } catch (IOException e) {
            System.out.println("Inside IOException");
            e.printStackTrace();
            // The ciphertext is still at pdfFilePath here, because the original is replaced only
            // after a complete pass.
            decryptPDFWithoutPadding(pdfFilePath,key,iv,bookItem,context);
        }catch (Exception exception){
            exception.printStackTrace();
        }


    }
    /**
     * Same flow as decryptPDFBook, but with AES/CBC/NoPadding, so the ciphertext length must be a
     * multiple of 16. Otherwise the final read fails with an IOException, which is printed, and
     * the original stays. The output keeps any padding bytes: a 1000-byte plaintext padded to 1008
     * bytes comes back as 1008 bytes.
     */
    public  static  void decryptPDFWithoutPadding(String pdfFilePath,String key, String iv, BookItem bookItem, Context context){

        byte[] keyBytes = key.getBytes();
        byte[] ivBytes = iv.getBytes();
        SecretKeySpec sks = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec initializationVectorSpec = new IvParameterSpec(ivBytes);
        try {
            FileInputStream encfis = new FileInputStream(new File(pdfFilePath));
            final Cipher encipher = Cipher.getInstance("AES/CBC/NoPadding");
            encipher.init(Cipher.DECRYPT_MODE, sks, initializationVectorSpec);
            CipherInputStream encinputStream = new CipherInputStream(encfis, encipher);
            ByteArrayOutputStream encbyteBuffer = new ByteArrayOutputStream();

            final String reEncryptedFilePath = context.getExternalFilesDir(null)+ File.separator+"ebooks"+File.separator+"ief"+File.separator+bookItem.getBookId() + "_temp.pdf";
            FileOutputStream encfos = new FileOutputStream(reEncryptedFilePath);
            byte[] enccbf = new byte[1024];
            int encchaSize = encinputStream.read(enccbf);
            while (encchaSize != -1) {
                encfos.write(enccbf, 0, encchaSize);
                encchaSize = encinputStream.read(enccbf);
            }
            encbyteBuffer.close();
            encinputStream.close();
            encfos.close();

            File pdfFile = new File(pdfFilePath);
            if(pdfFile.exists()){
                pdfFile.delete();
                final File newEncryptedFile = new File(reEncryptedFilePath);
                newEncryptedFile.renameTo(pdfFile);
            }
        }  catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs on the paths recorded by the last extraction, and only when the book's DRM migration
     * value contains "true". Pages are encrypted in place, and images and video through a
     * "temp"+ext file in the same folder, which then replaces them.
     */
    public static void encryptExtractedDirectory(String extractDir, Context context, BookItem bookItem) {

        // Nothing is done when no extraction has recorded paths, for example when the archive held
        // none of the listed types.
        if(mfilePathList ==null || mfilePathList.size() ==0){
            return;
        }
        for(int i = 0;i<mfilePathList.size();i++) {
            File encryptedFile = new File(mfilePathList.get(i));
            String fileExt = encryptedFile.getAbsolutePath();
            // The preferences and the migration value are read again for every path, always with
            // the same book ID.
            GoogleVersionPreferences appVersion = GoogleVersionPreferences.getGoogleAppVersion(context);
            String drmMigration = appVersion.getDRM_migration(bookItem.getBookId());
            if (drmMigration != null && drmMigration.contains("true")) {
                // Everything else recorded counts as a page: .html, .htm, .xhtml, .xhtm, and also
                // the .ncx and .opf files.
                if (!(fileExt.endsWith(JPEG_SUFFIX) || fileExt.endsWith(JPG_SUFFIX) || fileExt.endsWith(PNG_SUFFIX) || fileExt.endsWith(MP4_SUFFIX) || fileExt.endsWith(PNG_SUFFIX_CAP))) {
                    EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(encryptedFile, context, extractDir);
                } else {
                    if (encryptedFile.exists()) {
                        // Example: "/d/book/OEBPS/img/a.png" gives directory "/d/book/OEBPS/img"
                        // and temp file "/d/book/OEBPS/img/temp.png". ext is never null here,
                        // because only the five media suffixes reach this branch.
                        String directory = getFileDirectoryPath(encryptedFile);
                        String ext = getFileExt(encryptedFile);
                        if (directory != null && directory.length() > 0) {
                            final File reEncryptedFile = new File(directory + File.separator + "temp" + ext);
                            // An existing temp file, left by a failed run, means the image is
                            // skipped.
                            if (!reEncryptedFile.exists()) {
                                try {
                                    // createNewFile returns false if the file appeared in the
                                    // meantime, which also skips the image.
                                    if (reEncryptedFile.createNewFile()) {
                                        ImageCryptoUtil.encrypt(extractDir, encryptedFile, reEncryptedFile);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (CryptoException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the text before the last separator, so "/a/b/c.png" gives "/a/b". A file at the root
     * gives "", and a null or absent file gives null.
     */
    public static String getFileDirectoryPath(File pdfFile) {
        String path = null;
        if (pdfFile != null && pdfFile.exists()) {
            String filePath = pdfFile.getAbsolutePath();
            if (filePath != null && filePath.length() > 0) {
                path = filePath.substring(0, filePath.lastIndexOf(File.separator));
            }
        }
        return path;
    }

    /**
     * Case-sensitive suffix match over the five media types; anything else, such as "a.JPG" or
     * "p.html", gives null, and a null file throws.
     */
    public static String getFileExt(File pdfFile) {
        String fileExt = pdfFile.getAbsolutePath();
        if(fileExt.endsWith(JPEG_SUFFIX)){
            return JPEG_SUFFIX;
        }else if(fileExt.endsWith(JPG_SUFFIX)){
            return JPG_SUFFIX;
        }else if(fileExt.endsWith(PNG_SUFFIX)){
            return PNG_SUFFIX;
        }else if(fileExt.endsWith(PNG_SUFFIX_CAP)){
            return PNG_SUFFIX_CAP;
        }else if(fileExt.endsWith(MP4_SUFFIX)){
            return MP4_SUFFIX;
        }
        return null;
    }
}
