/*
 * Opens an EPUB book for the reader screens and holds the state they share while it is open. init
 * either parses a regular book straight from its storage URI, or, for a retail book, extracts and
 * encrypts it once and then loads it from the extracted folder. It then fills static lists of TOC
 * entries, spine entries, linear spine entries and manifest content items, and builds four lookup
 * maps linking TOC entries, spine entries, content ids and chapter file URLs. Chapter navigation
 * moves an index cursor over the linear spine. The class also keeps reader session values (mode,
 * page counts, WebView sizes, theme preference) and passes highlight, note and selection queries
 * on to the database controller.
 */
package com.zendanor.ioffline.sdk.reader;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.StringUtil;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.db.model.AdditionalInfoItem;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.dbcontroller.EpubController;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.epubreader.activity.ReaderBase;
import com.zendanor.ioffline.epubreader.adapter.SearchData;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.Manifest;
import com.zendanor.ioffline.parser.epub.vo.Metadata;
import com.zendanor.ioffline.parser.epub.vo.OPFDocument;
import com.zendanor.ioffline.parser.epub.vo.RootFile;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.eservice.crypto.CryptoException;
import com.zendanor.ioffline.sdk.eservice.crypto.ImageCryptoUtil;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.webservice.download.BookExtractionUtil;
import com.zendanor.ioffline.sdk.webservice.download.DiskCacheManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance per opened book. The path and lookup methods that read book or the static lists
 * throw NullPointerException if they run before init has set them.
 */
public class EPUBManager {

    private EPub book;

    /**
     * Static, so every instance shares this TOC list and each init replaces it. init sets it to
     * null first, and it stays null for a book without a table of contents.
     */
    public static List<TOCItem> items;

    /**
     * Every spine entry in reading order; static and replaced by each init that produces a book.
     */
    public static List<Itemref> spineList;

    /**
     * Only the linear spine entries; getNextChapter and getPreviousChapter walk this list with the
     * index cursor.
     */
    public static List<Itemref> linearSpineList;

    /**
     * Manifest content items; all TOC, spine and href matching in this class scans this list.
     */
    public static List<Item> bookContents;

    /**
     * Last valid index into bookContents, i.e. its size minus one: 12 content items give 11.
     * getTocChapter also checks TOC indexes against it.
     */
    private int chapterCount;

    private int chapterindex;

    /**
     * Navigation cursor into linearSpineList. It starts at -1, before the first chapter, so the
     * first getNextChapter call returns element 0.
     */
    private int index = -1;

    private BookstoreClient client;

    private String opfId;

    private Context context;

    private static EPUBManager epubManager;

    private static final String TAG = EPUBManager.class.getSimpleName();

    public String cacheDirectory;

    /**
     * ShelfItem object
     */
    private BookItem mBookitem;

    /**
     * Epub Controller
     */
    private Controller mEpubController;

    private String keyString;

    private String ivString;

    private boolean isDropbox = false;

    /**
     * Worked out once, when the class loads, from the external storage root plus a "book" folder.
     */
    public static String DEFAULT_PATH = Environment.getExternalStorageDirectory()
            .getPath() + File.separatorChar + "book";

    private boolean isReaderIsRunning;

    private HashMap<Itemref, Integer> pageCountList;

    private ReaderBase activity;

    private String sections_viewed;

    private String section_id;

    private int reader_mode = 1;

    private int reader_navigation = 4;

    private int book_pagecount = 0;

    private int chapter_pagecount = 0;

    /**
     * Stays at -1 until setCurrentpage is called.
     */
    private int currentpage = -1;

    private float webviewHeight = 0;

    private float webviewWidth = 0;

    private float webviewContentWidth = 0;

    private boolean bookintialized = false;

    /**
     * Maps a spine idref to its spine entry. init must fill it before
     * prepareSpineItemsFromTocList, and getSpineItemFromOpfId reads it.
     */
    private HashMap<String, Itemref> mSpineHashMap;

    /**
     * Maps a content item id to a TOC entry. When several TOC entries point into the same file,
     * the last one in TOC order is kept.
     */
    private HashMap<String, TOCItem> mTocHashMapsFromSpine;

    private HashMap<Itemref, String> mBookContentPathHashMap;

    /**
     * Maps a TOC entry to its spine entry. The value is null when the entry's content id is not in
     * the spine.
     */
    private HashMap<TOCItem, Itemref> mSpineHashMapFromTocItem;

    private Security mSecurity;

    private ArrayList<SearchData> search_data_list;

    private TOCItem tocitem;
    private EPUBReader mEpupReader;

    private boolean shouldScroll = false;

    /**
     * Static, like currentSpine, so both values outlive any single instance or activity within the
     * process.
     */
    public static boolean isConfigurationChanged;
    public static Itemref currentSpine;
    boolean isEnhancedBook = false;

    public void shouldScrollToEnd(boolean val) {
        shouldScroll = val;

    }

    public boolean getshouldScroll() {
        return shouldScroll;
    }

    /**
     * Creates the four lookup maps once. init adds to them but never clears them, so a second book
     * opened on the same instance keeps the first book's entries beside its own.
     */
    public EPUBManager(BookstoreClient client) {
        this.client = client;
        this.context = client.getContext();
        mSecurity = SecurityProvider.getSecurityModule(context, 0);
        mEpubController = DBControllerFactory.getDBController(2, context);
        mSpineHashMap = new HashMap<>();
        mTocHashMapsFromSpine = new HashMap<>();
        mBookContentPathHashMap = new HashMap<>();
        mSpineHashMapFromTocItem = new HashMap<>();
    }

    /**
     * Function called every time when the ePubViewer is lanuched to extract
     * epub file and parse all chapters
     *
     * @param item     Specifies the book to open.
     * @param callBack Specifies the running read task.
     * @throws Exception
     */

    public void init(BookItem item, ReaderActivity.ReadBook callBack) throws Exception {
        // Cleared first, so a book without a table of contents does not show the previous book's
        // TOC list.
        items = null;
        mBookitem = item;
        cacheDirectory = Utility.getExtractedBookPath(mBookitem, context);
        boolean isUnauthoriseRetailUser = false;
        // If the extracted folder is missing at the computed location, the app-specific external
        // files segment is removed from the path and the fallback is remembered.
        // updateRetailBookEntry later receives 1 for this case instead of 0.
        if (!new File(cacheDirectory).exists()) {
            cacheDirectory = cacheDirectory.replace("/Android/data/com.zendanor.ioffline/files", "");
            isUnauthoriseRetailUser = true;
        }
        String uri = mBookitem.getBookStorageUri();
        ExtractEpub extractObj = new ExtractEpub(cacheDirectory, mBookitem, mSecurity, context);

        File checkFile = new File(uri);
        // Books not flagged as retail are parsed directly from their storage URI. A blank URI is
        // rejected with ParserException before any read.
        if (!Utility.isRetailUserBook(mBookitem)) {
            if (StringUtil.isBlank(uri)) {
                throw new ParserException("File Path Worng");
            }
            try {
                book = extractObj.read(uri);
                // Cover path and extra metadata are stored only when the cover URL does not
                // contain both marker strings and the book is neither a CP book nor a retail book.
                if (!(mBookitem.getCoverArtUrl().contains("sd@") && mBookitem.getCoverArtUrl().contains("drop@")) && !Utility.isCPBook(mBookitem) && !Utility.isRetailUserBook(mBookitem))
                    saveCoverPath(book);

            } catch (ParserException e) {
                e.printStackTrace();
                // Rethrown after logging, so the calling read task sees the parse failure.
                throw e;
            }
        } else {
	        /*for handling migrated books
	         * one time process
	         */
            String singleXhtmlUrl = cacheDirectory + File.separatorChar + "META-INF/container.xml";

            // A missing container.xml under the cache directory means the retail book was never
            // extracted. The one-time migration runs only while the source file still exists, so
            // later opens go straight to updateRetailBookEntry.
            if (!new File(singleXhtmlUrl).exists() && checkFile.exists()) {
                Logger.debug(getClass(), "Migrated book: doing extraction and encryption one time process");
                boolean isExtractedSuccesfully = BookExtractionUtil.extractRetailEpubBook(checkFile.getAbsolutePath(), mBookitem, cacheDirectory, context);
                if (!isExtractedSuccesfully) {
                    // Second attempt that extracts by reading the archive through an input stream,
                    // used when the first extractor reports failure.
                    isExtractedSuccesfully = BookExtractionUtil.tryExtractingThroughInputStream(checkFile.getAbsolutePath(), mBookitem, cacheDirectory);
                }


                if (isExtractedSuccesfully) {

                    // The key is generated before the extracted files are encrypted and is stored
                    // afterwards, wrapped by encryptRandomKey, so the book row holds the key that
                    // encrypted the directory.
                    String key = mSecurity.generateRandomUUIDForBookContent(mBookitem);
                    BookExtractionUtil.encryptExtractedDirectory(key, context, mBookitem);

                    // Reached only after a successful extraction. If extraction fails, the source
                    // file is kept and the book row is left unchanged.
                    BookExtractionUtil.deleteEpubFileIfExctracted(checkFile.getAbsolutePath());
		        	/*
		        	 * update db
		        	 */
                    mBookitem.setBookStorageUri(cacheDirectory);
                    mBookitem.setEncKey(mSecurity.encryptRandomKey(key));
                    mEpubController.updateBooksTable(mBookitem);
                    BookExtractionUtil.deleteUnencryptedFile(Utility.getMigratedBookPath(mBookitem, context));

                }
            }
            // Runs on every retail open, migrated or not, and loads the book from the extracted
            // directory through its container.xml.
            book = extractObj.updateRetailBookEntry(isUnauthoriseRetailUser ? 1 : 0, singleXhtmlUrl, cacheDirectory);

        }

        // When no book was produced, items stays null while the other static lists and
        // chapterCount keep whatever an earlier init left.
        if (book != null) {
            if (book.getTableOfContents() != null) {
                items = book.getTableOfContents().getItems();
            }
            spineList = book.getSpine().getItemrefs();
            linearSpineList = book.getSpine().getLinearItemRefs();
            bookContents = book.getAllBookContent();
            // Order matters here. The spine map must exist before prepareSpineItemsFromTocList
            // looks up spine entries in it, and the path map needs book and cacheDirectory already
            // set.
            prepareHashMapFromSpineList(spineList);
            prepareTocHashMapFromSpineList();
            prepareHashMapPathForSpineItems();
            prepareSpineItemsFromTocList();
            chapterCount = bookContents.size() - 1;
        }
        if (callBack.isCancelled()) {
        }

    }

    public void setEnhancedBook(boolean isEnhanced) {
        isEnhancedBook = isEnhanced;
    }

    public boolean isEnhancedBook() {
        return isEnhancedBook;
    }

    /**
     * Spine entries without an idref are skipped and can never be found by id. For a repeated
     * idref, the later entry overwrites the earlier one.
     */
    private void prepareHashMapFromSpineList(List<Itemref> spineList) {
        for (int i = 0; i < spineList.size(); i++) {
            String idRef = spineList.get(i).getIdref();
            if (idRef != null)
                mSpineHashMap.put(idRef, spineList.get(i));
        }
    }

    public TOCItem getTocItemFromSpineItem(Itemref spineItem) {
        return mTocHashMapsFromSpine.get(spineItem.getIdref());
    }

    public TOCItem getTocItemFromOpfid(String opfId) {
        return mTocHashMapsFromSpine.get(opfId);
    }

    /**
     * Scans every manifest item, not only content items, for the first whose href contains
     * anchorLink and whose media type is XHTML or HTML, then looks up its id in the spine map. For
     * example, "ch2.xhtml" matches an item with href "Text/ch2.xhtml". The result is null when
     * anchorLink is null, nothing matches, or an exception is thrown during the scan.
     */
    public Itemref getSpineforAnchorLink(String anchorLink) {
        Itemref itemref = null;
        List<Item> opf = book.getContent().getManifest().getItems();
        try {
            for (Item item : opf) {
                if (anchorLink != null) {
                    if (item.getHref().contains(anchorLink)) {
                        if ((item.getMediaType().equals("application/xhtml+xml") || item.getMediaType().equals("text/html"))) {
                            // Returns at the first qualifying item even when its id has no spine
                            // entry; later items are not tried.
                            itemref = getSpineItemFromOpfId(item.getId());
                            return itemref;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For each non-null TOC entry, picks the first content item in manifest order whose href is a
     * substring of the entry's complete href and records content id to TOC entry. For example,
     * "Text/ch3.xhtml#s1" matches the item "Text/ch3.xhtml". Does nothing when the book has no
     * TOC.
     */
    private void prepareTocHashMapFromSpineList() {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            TOCItem tocItem = items.get(i);
            if (tocItem != null) {
                for (int j = 0; j < bookContents.size(); j++) {
                    Item opfItem = bookContents.get(j);
                    String tocItemUrl = tocItem.getCompleteHref();
                    if (tocItemUrl.contains(opfItem.getHref())) {
                        mTocHashMapsFromSpine.put(opfItem.getId(), tocItem);
                        break;
                    }
                }
            }
        }
    }

    private void prepareHashMapPathForSpineItems() {
        for (int i = 0; i < spineList.size(); i++) {
            getChapterPathForSpineItem(spineList.get(i));
        }
    }

    /**
     * Every content item that returns a non-null href for this spine entry is written in turn, so
     * if more than one does, the last one wins. A spine entry with no match gets no path, and
     * getCompleteChapterUrl returns null for it.
     */
    private void getChapterPathForSpineItem(Itemref item) {
        for (int i = 0; i < bookContents.size(); i++) {
            Item opfItem = bookContents.get(i);
            String opPath = opfItem.ifIdRefValidReturnHrefElseNull(item);
            if (opPath != null) {
                mBookContentPathHashMap.put(item, getRootPath() + File.separator + opPath);
            }
        }

    }

    /**
     * Finds each TOC entry's content id with the same substring rule as getOpfIdFromTocItem, then
     * looks up its spine entry. A content id missing from the spine is stored with a null value;
     * TOC entries with no content match are left out.
     */
    private void prepareSpineItemsFromTocList() {
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            TOCItem tocItem = items.get(i);
            String opfId = getOpfIdFromTocItem(tocItem);
            if (opfId != null) {
                Itemref spineItem = mSpineHashMap.get(opfId);
                mSpineHashMapFromTocItem.put(tocItem, spineItem);
            }
        }
    }

    public Itemref getSpineItemFromToc(TOCItem tocItem) {
        return mSpineHashMapFromTocItem.get(tocItem);
    }

    public Itemref getSpineItemFromIndex(int currentIndex) {
        return book.getSpine().getSpineItemFromIndex(currentIndex);
    }

    public EPub getEPub() {
        return book;
    }

    public BookItem getShelfItem() {
        return mBookitem;
    }

    public String getFileSystemURL(TOCItem tocItem) {
        String rootPath = getRootPath();
        String chapterSrcUrl = tocItem.getCompleteHref();
        return rootPath + File.separatorChar + chapterSrcUrl;

    }

    public String getFileSystemURLWithoutInitial(TOCItem tocItem) {
        String rootPath = getRootPathWithoutInitial();
        String chapterSrcUrl = "";
        if (tocItem != null)
            chapterSrcUrl = tocItem.getCompleteHref();
        return rootPath + File.separatorChar + chapterSrcUrl;
    }

    /**
     * Variant for any manifest item, using its plain href.
     */
    public String getFileSystemURL(Item item) {
        String rootPath = getRootPath();
        String resourcePath = item.getHref();
        return rootPath + File.separatorChar + resourcePath;
    }

    public List<TOCItem> getItems() {
        return items;
    }

    /**
     * Throws NullPointerException when the book has no table of contents, because items is then
     * null.
     */
    public int getTOCItemSize() {
        return items.size();
    }

    public int getSpineListSize() {
        return spineList.size();
    }

    /**
     * When no init has set the static linear list, reads it from book and caches it in that shared
     * field.
     */
    public List<Itemref> getSpineList() {
        if (linearSpineList == null)
            linearSpineList = book.getSpine().getLinearItemRefs();
        return linearSpineList;
    }

    public List<Item> getBookContents() {
        if (bookContents == null)
            bookContents = book.getAllBookContent();
        return bookContents;
    }

    /**
     * Reads the map filled by init and does no computing of its own.
     */
    public String getCompleteChapterUrl(Itemref item) {
        return mBookContentPathHashMap.get(item);
    }

    /**
     * Computed on every call rather than cached. Returns a plain path for the first matching
     * content item (the cached map keeps the last), or null when none matches.
     */
    public String getCompleteChapterUrlWithoutInitials(Itemref item) {
        for (int i = 0; i < bookContents.size(); i++) {
            Item opfItem = bookContents.get(i);
            Logger.debug(getClass(), "id and idref is" + opfItem.getId() + "  " + item.getIdref());
            String opPath = opfItem.ifIdRefValidReturnHrefElseNull(item);
            if (opPath != null)
                return getRootPathWithoutInitial() + File.separator + opPath;
        }
        return null;
    }

    public String getRootPath() {
        String rootPath = book.getBookPath();
        return "file:///" + cacheDirectory + File.separatorChar + rootPath + File.separatorChar;
    }

    public String getRootPathWithoutInitial() {
        String rootPath = book.getBookPath();
        return cacheDirectory + File.separatorChar + rootPath + File.separatorChar;
    }

    /**
     * Unlike the two root forms, this has no trailing separator, so getFileSystemUri adds exactly
     * one before the href.
     */
    public String getDirectoryPath() {
        return cacheDirectory + File.separator + book.getBookPath();
    }

    public String getFileSystemUri(TOCItem item) {
        return getDirectoryPath() + File.separatorChar + item.getCompleteHref();
    }

    /**
     * A DRM-migrated book keeps its images and videos encrypted: the enhanced views read the copy
     * decrypted into files/temp under the file's name, where the page keeps those it shows.
     */
    public String getDecryptedFilePath(String filePath) {
        // The migration flag is read per book id, and only the string "true", in any letter case,
        // turns on decryption; otherwise the original path is returned untouched.
        if (!"true".equalsIgnoreCase(GoogleVersionPreferences.getGoogleAppVersion(context).getDRM_migration(mBookitem.getBookId()))) {
            return filePath;
        }
        // The copy is named after the source file name alone, so two sources with the same name
        // share one temp file.
        File decryptedFile = new File(DiskCacheManager.ImageCacheParams.getRootDirectory(context, "temp"), new File(filePath).getName());
        // An existing copy is deleted and rewritten on every call. If that delete fails, the old
        // copy is returned without decrypting again.
        if (!decryptedFile.exists() || decryptedFile.delete()) {
            decryptedFile.getParentFile().mkdirs();
            try {
                // Uses the stored wrapped key when present. Otherwise it regenerates the key from
                // the book item, the same source init uses when migrating.
                ImageCryptoUtil.decrypt(mBookitem.getEncKey() != null ? mSecurity.decryptRandomKey(mBookitem.getEncKey())
                        : mSecurity.generateRandomUUIDForBookContent(mBookitem), new File(filePath), decryptedFile);
            } catch (CryptoException e) {
                // A failed decryption is only logged, and the temp path is still returned.
                e.printStackTrace();
            }
        }
        return decryptedFile.getAbsolutePath();
    }

    public boolean isReaderIsRunning() {
        return isReaderIsRunning;
    }

    public void setReaderIsRunning(boolean isReaderIsRunning) {
        this.isReaderIsRunning = isReaderIsRunning;
    }

    /**
     * Return's the next linear spine of the book
     */

    public Itemref getNextChapter() {
        // Advances the cursor before reading. Past the end, get throws, and the catch steps the
        // cursor back, shows a toast and returns null. With 5 linear entries and index 4: index
        // becomes 5, get throws, and index goes back to 4. A null or empty list returns null and
        // leaves the cursor unchanged.
        try {
            if (linearSpineList != null && !linearSpineList.isEmpty()) {
                Itemref value = null;
                ++index;

                value = linearSpineList.get(index);
                return value;
            }
        } catch (Throwable ex) {
            --index;
            ex.printStackTrace();
            Toast.makeText(getActivity(), "No more chapter", Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Return's the previous linear spine of the book
     */

    public Itemref getPreviousChapter() {
        Itemref value = null;
        // Moves back only from index 1 or more. At the first chapter (0), or before any (-1), it
        // returns null and the cursor stays put.
        if (linearSpineList != null && !linearSpineList.isEmpty() && index > 0) {
            --index;
            value = linearSpineList.get(index);
            return value;
        }
        return null;
    }

    public void setEPUB(EPub epub) {
        this.book = epub;
    }

    public int getChaptersCount() {
        return chapterCount;
    }

    /**
     * Return's the chapters source path
     *
     * @param tocItem
     * @return
     */

    public String getChapterSrc(TOCItem tocItem) {
        String chapterSrc = tocItem.getCompleteHref();
        Log.i(TAG, "getChapterSrc chapterSrc = " + chapterSrc);
        return chapterSrc;
    }

    /**
     * Return's the chapters name
     *
     * @param tocItem
     * @return
     */

    public String getChapterName(TOCItem tocItem) {
        String chapterName = tocItem.getTitle();
        Log.i(TAG, "getChapterSrc chapterName = " + chapterName);

        return chapterName;
    }

    /**
     * Return the TOC for respective index
     *
     * @param chapterIndex
     * @return
     */

    public TOCItem getTocChapter(int chapterIndex) throws NullPointerException {
        // chapterCount counts book contents, not TOC entries, so the index is also checked
        // against items.size(). Negative or too-large
        // indexes fall back to the first TOC entry.
        try {
            if (chapterIndex >= 0 && chapterIndex <= chapterCount && chapterIndex < items.size()) {
                return items.get(chapterIndex);
            } else if (chapterIndex > chapterCount) {
                return items.get(0);
            } else {
                return items.get(0);
            }
        } catch (NullPointerException ex) {
            // items is null for a book without a table of contents. The resulting exception is
            // logged here and rethrown to the caller.
            if (Logger.isErrorLevel())
                Log.d(TAG, "TOC not available");
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Returns the id of the first content item whose href is a substring of the TOC entry's
     * complete href, or null. init uses the same rule to link TOC entries to spine entries.
     */
    public String getOpfIdFromTocItem(TOCItem tocItem) {
        String tocItemUrl = tocItem.getCompleteHref();
        for (int i = 0; i < bookContents.size(); i++) {
            Item item = bookContents.get(i);
            if (tocItemUrl.contains(item.getHref())) {
                return item.getId();
            }
        }
        return null;
    }

    /**
     * Linear search over content items by exact id; returns null when the id is absent.
     */
    public Item getOpfItem(String idRef) {
        for (int i = 0; i < bookContents.size(); i++) {
            Item item = bookContents.get(i);
            if (item.getId().equals(idRef)) {
                return item;
            }
        }
        return null;
    }

    public Itemref getSpineItemFromOpfId(String opfId) {
        return mSpineHashMap.get(opfId);
    }

    /**
     * Reverse direction: returns the first TOC entry, in TOC order, whose href contains the
     * content item's href. This can differ from getTocItemFromOpfid, whose map keeps the last
     * matching entry.
     */
    public TOCItem getTocForOPFID(String opfid) {
        Item item = getOpfItem(opfid);
        if (item != null) {
            Logger.debug(getClass(), "opf item url is" + item.getHref());
            for (int i = 0; i < items.size(); i++) {
                TOCItem tocItem = items.get(i);
                String opfUrl = tocItem.getCompleteHref();
                if (opfUrl.contains(item.getHref())) {
                    Log.i(TAG, "Return result TOC  href" + tocItem.getCompleteHref());
                    return tocItem;
                }
            }
        }
        return null;
    }

    public void setOpfId(String opfId) {
        this.opfId = opfId;

    }

    public String getOpfId() {
        return opfId;
    }

    public TOCItem getNextChapter(String pageName) {
        // The position comes from the table of contents' page-number lookup and is used directly
        // as an index into items, so an out-of-range value throws IndexOutOfBoundsException.
        int index = book.getTableOfContents().getPageNumber(pageName);
        return items.get(index);
    }

    public TOCItem getPreviousChapter(String pageName) {
        int index = book.getTableOfContents().getPageNumber(pageName);
        return items.get(index);
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. It stops
     * at the first child that fails, leaving the remaining children and all parents in place. A
     * null listing counts as empty.
     */
    public boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; children != null && i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return dir.delete();
    }

    /**
     * Getter method for chapter index
     *
     * @return
     */

    public int getChapterindex() {
        // Reads the navigation cursor index, not the chapterindex field.
        return index;
    }

    /**
     * Setter method for chapter index
     *
     * @param chapterindex
     */

    public void setChapterindex(int chapterindex) {
        // Writes the same cursor that getNextChapter and getPreviousChapter move. Setting -1 makes
        // the next getNextChapter return the first linear chapter.
        this.index = chapterindex;
    }

    public int addEpubSelection(EpubSelectionItem epubSelectionItem) {
        return mEpubController.addEpubSelection(epubSelectionItem);
    }

    public void updateEpubSelection(EpubSelectionItem epubSelectionItem) {
        mEpubController.updateEpubSelection(epubSelectionItem);
    }

    public List<EpubSelectionItem> getEpubHighLight(String bookId,
                                                    String chapterId, int selectionType) {
        return mEpubController.getSelectionList(bookId, chapterId,
                selectionType);
    }

    public EpubSelectionItem getEpubSelectionItem(String bookId,
                                                  String chapterId, String selectionCreationDate, int selectionType) {
        EpubSelectionItem item = null;
        List<EpubSelectionItem> itemList = mEpubController
                .getSelectionList(bookId, chapterId, selectionType);
        // Loads all selections of this type for the chapter and returns the first whose creation
        // date string equals the given one exactly. Returns null when the list is null or nothing
        // matches.
        if (itemList != null) {
            for (int i = 0; i < itemList.size(); i++) {
                item = itemList.get(i);
                if (item.getSelectionCreationDate().equals(
                        selectionCreationDate)) {
                    return item;
                }
            }
        }

        return null;
    }

    public EpubSelectionItem getEpubSelectionItem(Integer selection_id) {
        return mEpubController.getEpubSelectionItemfromTable(selection_id);
    }

    public EpubSelectionItem getPDFSelectionItem(long selection_id) {
        return mEpubController.getPDFSelectionItemfromTable(selection_id);
    }

    public void deleteEpubSlectionItem(Integer selection_id) {
        mEpubController.deleteEpubSelection(selection_id);
    }

    public List<EpubSelectionItem> getAllEpubNotesAndHighlights(String bookId) {
        return mEpubController.getAllEpubNotesAndHighlights(bookId);
    }

    public List<EpubSelectionItem> getAllSyncedEpubBookmarks(String bookId) {
        return mEpubController.getAllEpubSelectionsForBook(bookId, 3);
    }

    public List<EpubSelectionItem> getAllEpubBookmarks(String bookId) {
        return mEpubController.getAllEpubBookmarks(bookId);
    }

    public List<EpubSelectionItem> getAllHighLight(String bookId, String chapterId) {
        return mEpubController.getAllEpubNotesAndHighlights(bookId, chapterId);
    }

    public List<EpubSelectionItem> getCurrentHighlight(String bookId, String chapterId, String uniqueId) {
        return mEpubController.getCurrentHighlight(bookId, chapterId, uniqueId);

    }

    /**
     * set last page of the Book
     */
    public void setLastPageOfBook(BookItem shelfItem) {
        ((EpubController) DBControllerFactory.getDBController(0, context)).updateBooksTable(shelfItem);
    }

    public void setSearchData(ArrayList<SearchData> data) {
        this.search_data_list = data;
    }

    public ArrayList<SearchData> getSearchData() {
        return search_data_list;
    }

    /**
     * @return if book downloaded from dropbox.
     */
    public boolean getIsDropbox() {
        return isDropbox;
    }

    /**
     * Set book downloaded from dropbox.
     *
     * @param isDropbox true if book is downloaded from dropbox else false.
     */
    public void setIsDropbox(boolean isDropbox) {
        this.isDropbox = isDropbox;
    }

    /**
     * @return IV String for decryption book.
     */
    public String getIvString() {
        return ivString;
    }

    /**
     * Set the IV String for decryption book.
     *
     * @param ivString String for decryption book.
     */
    public void setIvString(String ivString) {
        this.ivString = ivString;
    }

    /**
     * @return Key String for decryption book.
     */
    public String getKeyString() {
        return keyString;
    }

    /**
     * @param keyString Key String for decryption book.
     */
    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    /**
     * @return the current TOC item
     */

    public TOCItem getTocItem() {
        return tocitem;
    }

    /**
     * @param spineItem the spine item whose TOC item becomes current
     */
    public void setTocItem(Itemref spineItem) {
        // Leaves the current TOC entry unchanged when the spine entry has no TOC mapping, so a
        // spine file between TOC entries keeps the previous entry as current.
        TOCItem item = mTocHashMapsFromSpine.get(spineItem.getIdref());
        if (item != null) {
            tocitem = item;
        }

    }

    public ReaderBase getActivity() {
        return activity;
    }

    public void setActivity(ReaderBase activity) {
        this.activity = activity;
    }

    public int getReaderMode() {
        return reader_mode;
    }

    public void setReaderMode(int reader_mode) {
        this.reader_mode = reader_mode;
    }

    public int getReaderNavigation() {
        return reader_navigation;
    }

    public void setReaderNavigation(int reader_navigation) {
        this.reader_navigation = reader_navigation;
    }

    public int getBackgroundCount() {
        return book_pagecount;
    }

    /**
     * Script in a WebView can call this through the JavascriptInterface annotation. Such calls run
     * on a thread other than the UI thread.
     */
    @JavascriptInterface
    public void setBackgroundPageCounts(int pageCount) {
        book_pagecount = pageCount;
    }

    public int getChapterPageCount() {
        return chapter_pagecount;
    }

    public void setChapterPageCount(int chapter_count) {
        chapter_pagecount = chapter_count;
    }

    public int getCurrentpage() {
        return currentpage;
    }

    public void setCurrentpage(int pagenumber) {
        currentpage = pagenumber;
    }

    public void setSectionTitle(String sections_viewed, String section_id) {
        this.sections_viewed = sections_viewed;
        this.section_id = section_id;
    }

    public String getSectionTitle() {
        return sections_viewed;
    }

    public String getSectionId() {
        return section_id;
    }

    public float getWebviewHeight() {
        return webviewHeight;
    }

    public void setWebviewHeight(float webviewHeight) {
        this.webviewHeight = webviewHeight;
    }

    public float getWebviewWidth() {
        return webviewWidth;
    }

    public void setWebviewWidth(float webviewWidth) {
        this.webviewWidth = webviewWidth;
    }

    public boolean isBookintialized() {
        return bookintialized;
    }

    public void setBookintialized(boolean bookintialized) {
        this.bookintialized = bookintialized;
    }

    public HashMap<Itemref, Integer> getPageCountMap() {
        return pageCountList;
    }

    @JavascriptInterface
    public void setPageCountMap(HashMap<Itemref, Integer> pageCountList) {
        this.pageCountList = new HashMap<>();
    }

    /**
     * Opens the URI through the content resolver and decrypts it with AES in CBC mode with PKCS5
     * padding. Returns the plaintext as a String in the platform default charset; any caught
     * crypto or I/O failure is logged and gives null.
     */
    public String decryptEpubBookPage(String uri, String keyString,
                                      String ivString) {

        InputStream inputFile;
        String str = null;

        // Key and IV bytes come from getBytes in the default charset. Their lengths must suit AES
        // (16, 24 or 32 key bytes, 16 IV bytes), or cipher init throws and null is returned.
        byte[] keyBytes = keyString.getBytes();
        byte[] ivBytes = ivString.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec iv = new IvParameterSpec(ivBytes);
        try {

            inputFile = context.getContentResolver()
                    .openInputStream(Uri.parse(uri));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            CipherInputStream cis = new CipherInputStream(inputFile, cipher);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Reads 4096 bytes at a time until read returns -1, so the whole decrypted page is
            // held in memory.
            byte[] ch = new byte[4096];
            int len = cis.read(ch);
            while (len != -1) {
                output.write(ch, 0, len);
                len = cis.read(ch);
            }
            byte[] bytes = output.toByteArray();
            output.close();
            cis.close();
            str = new String(bytes);

        } catch (NoSuchPaddingException e) {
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
        return str;
    }

    /**
     * Every exception, including a book with no root file, is logged and swallowed, so a failure
     * here never stops init.
     */
    public void saveCoverPath(EPub book) {
        try {
            String opsPath = cacheDirectory + File.separator +
                    ((RootFile) book.getRootFiles().get(0)).getFullPath();
            // Cuts from the last "/" onward to leave the package document's folder. With cache
            // "/c" and root file "OEBPS/content.opf", "/c/OEBPS/content.opf" becomes "/c/OEBPS".
            opsPath = opsPath.replace(opsPath.substring(opsPath.lastIndexOf("/")), "");
            OPFDocument opf = book.getContent();
            Metadata opfMetaData = opf.getMetadata();
            Manifest opfManifest = opf.getManifest();
            String coverId = opfMetaData.getCoverId();
            for (Item item : opfManifest.getItems()) {
                if (item.getId() != null) {
                    if (item.getId().equals(coverId)) {
                        opsPath = opsPath + File.separator + item.getHref();
                        // The cover URL is replaced only for account ids other than 0 and -37, but
                        // the book row is updated either way.
                        if (!mBookitem.getAccountId().equals(0) && !mBookitem.getAccountId().equals(-37)) {
                            mBookitem.setCoverArtUrl(opsPath);
                        }
                        mEpubController.updateBooksTable(mBookitem);
                    }
                }

            }
            // Each extra metadata pair from the package document is inserted as its own row, keyed
            // by the book id.
            Map<String, String> additionalMeta = opfMetaData.getAdditionalInfo();
            for (String key : additionalMeta.keySet()) {
                String value = additionalMeta.get(key);
                AdditionalInfoItem item = new AdditionalInfoItem();
                item.setBookId(mBookitem.getBookId());
                item.setKey(key);
                item.setValue(value);
                mEpubController.addAdditionalInfoItem(item);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReaderInstance(EPUBReader reader) {
        // Keeps the first reader passed in; later calls are ignored while one is stored.
        if (mEpupReader == null)
            mEpupReader = reader;
    }

    public float getWebviewContentWidth() {
        return webviewContentWidth;
    }

    public void setWebviewContentWidth(float webviewContentWidth) {
        this.webviewContentWidth = webviewContentWidth;
    }

    public EpubSelectionItem getLastSyncPage(String bookId) {
        return mEpubController.getLastReadSyncPage(bookId);
    }

    public EPUBReader getReaderinstance() {
        return mEpupReader;
    }

    public String getCacheDirectory() {
        return cacheDirectory;
    }

    public int getTheme(Context ctx) {
        // Stored in the private "EpubBookSettings" preferences under "reader_theme", and 0 when
        // never saved.
        SharedPreferences settings = ctx.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
        int mTheme = settings.getInt("reader_theme", 0);
        return mTheme;
    }

    public void setTheme(int theme, Context ctx) {
        // ctx must be an EPUBReader because it is cast directly. Values 0, 1 and 2 give the white,
        // sepia and black header and background; any other value changes no colours but is still
        // saved.
        EPUBReader currentAtivity = (EPUBReader) ctx;
        View view = currentAtivity.findViewById(R.id.webview_layout);
        switch (theme) {
            case 0:
                currentAtivity.getActionBar().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.reader_header));
                view.setBackgroundColor(ctx.getResources().getColor(R.color.White));
                break;
            case 1:
                currentAtivity.getActionBar().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.reader_header_sepia));
                view.setBackgroundColor(ctx.getResources().getColor(R.color.reader_sepia_backgroud));
                break;
            case 2:
                currentAtivity.getActionBar().setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.reader_header_black));
                view.setBackgroundColor(ctx.getResources().getColor(R.color.Black));
                break;
        }

        SharedPreferences settings = currentAtivity.getSharedPreferences("EpubBookSettings", Context.MODE_PRIVATE);
        // commit writes synchronously, so getTheme sees the new value once this returns.
        // Invalidating the options menu then lets it be rebuilt for the new theme.
        settings.edit().putInt("reader_theme", theme).commit();
        ActivityCompat.invalidateOptionsMenu(currentAtivity);
    }

    public static Itemref getCurrentSpine() {
        return currentSpine;
    }

    public static void setCurrentSpine(Itemref currentSpineId) {
        currentSpine = currentSpineId;
    }

    public static boolean isConfigurationChanged() {
        return isConfigurationChanged;
    }

    public static void setConfigurationChanged(boolean isConfigChanged) {
        isConfigurationChanged = isConfigChanged;

    }

}
