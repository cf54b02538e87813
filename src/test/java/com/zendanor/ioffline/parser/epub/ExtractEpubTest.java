/*
 * Builds small EPUB archives in memory and runs them through ExtractEpub the way the download
 * service does: mark the book as migrated, give it an encrypted book key, then read the archive.
 * Each test writes its archive under its own book id, so the ids "b-1" to "b-5" keep the tests'
 * files apart. The checks cover the parsed metadata, spine order, table of contents, EPUB 3 nav
 * page-list and fixed layout, and that files extracted to disk are not left as readable XML. setUp
 * must run first, since extract encrypts each book key with the security module it prepares.
 */
package com.zendanor.ioffline.parser.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.parser.epub.parser.ExtractEpub;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.ioffline.parser.epub.vo.Item;
import com.zendanor.ioffline.parser.epub.vo.Itemref;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtractEpubTest {

    /**
     * Points the reader at OEBPS/content.opf; epub(false) leaves this entry out so that extraction
     * fails for lack of a container.
     */
    private static final String CONTAINER = "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
            + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>";
    /**
     * The spine lists c2, c1, c3, which differs from manifest order, so the spine assertion proves
     * that spine order is followed; c3 is linear="no", which gives three itemrefs but only two
     * linear ones. The EPUB 3 test edits this text with replace, so its version attribute and the
     * c1 item tag must keep their exact spelling.
     */
    private static final String OPF = "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
            + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Tale</dc:title><dc:creator>An Author</dc:creator>"
            + "<dc:identifier id=\"uid\">urn:isbn:9780000000001</dc:identifier><dc:language>en</dc:language>"
            + "<dc:description>A short tale.</dc:description></metadata>"
            + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
            + "<item id=\"c1\" href=\"text/one.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c2\" href=\"text/two.xhtml\" media-type=\"application/xhtml+xml\"/>"
            + "<item id=\"c3\" href=\"text/three.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
            + "<spine toc=\"ncx\"><itemref idref=\"c2\"/><itemref idref=\"c1\"/><itemref idref=\"c3\" linear=\"no\"/></spine></package>";
    /**
     * "At Night" is nested inside "The Road", so it should come out at level 1 with its #night
     * fragment kept; chapter() gives every page an h1 whose id is night.
     */
    private static final String NCX = "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
            + "<head><meta name=\"dtb:uid\" content=\"urn:isbn:9780000000001\"/></head><docTitle><text>A Tale</text></docTitle><navMap>"
            + navPoint("p1", "1", "Prologue", "text/two.xhtml", "")
            + navPoint("p2", "2", "The Road", "text/one.xhtml", navPoint("p3", "3", "At Night", "text/one.xhtml#night", ""))
            + "</navMap></ncx>";
    /** An EPUB 3 nav document (manifest id "toc") with a table of contents and a page-list. */
    private static final String NAV = "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">"
            + "<head><title>Contents</title></head><body><nav epub:type=\"toc\"><ol><li><a href=\"text/two.xhtml\">Prologue</a></li>"
            + "<li><a href=\"text/one.xhtml\">The Road</a></li></ol></nav><nav epub:type=\"page-list\" hidden=\"\"><ol>"
            + "<li><a href=\"text/two.xhtml#p1\">1</a></li><li><a href=\"text/one.xhtml#p2\">2</a></li></ol></nav></body></html>";

    private Context app;
    /**
     * The one module that creates the master key in setUp and encrypts every book key in extract.
     */
    private Security security;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        security = SecurityProvider.getSecurityModule(app, 0);
        security.createMasterKey(); // as SplashScreen does at start
    }

    /** A store book downloaded in full, parsed as BookDownloadJobIntentService.extractEpub does. */
    @Test
    public void downloadedBookParsesIntoTitleSpineAndToc() throws Exception {
        BookItem book = book("b-1");
        EPub epub = extract(book, write("b-1", epub(true)));

        assertEquals("A Tale", epub.getFirstTitle());
        assertEquals("urn:isbn:9780000000001", epub.getContent().getMetadata().getAdditionalInfo().get("Identifier"));
        assertEquals("A short tale.", epub.getContent().getMetadata().getDescriptions().get(0).getContent());
        assertTrue(epub.getContent().getMetadata().getRights().isEmpty());
        List<String> spine = new ArrayList<>();
        for (Itemref ref : epub.getSpine().getItemrefs()) {
            for (Item item : epub.getAllBookContent()) {
                // Every itemref is matched against every manifest item, and only matches yield a
                // non-null href, so the list is built in spine order and not in manifest order.
                if (item.ifIdRefValidReturnHrefElseNull(ref) != null) {
                    spine.add(item.getHref());
                }
            }
        }
        assertEquals("[text/two.xhtml, text/one.xhtml, text/three.xhtml]", spine.toString());
        // The non-linear c3 is left out here, so 3 itemrefs give 2.
        assertEquals(2, epub.getSpine().getLinearItemRefs().size());
        List<String> toc = new ArrayList<>();
        for (TOCItem item : epub.getTableOfContents().getItems()) {
            toc.add(item.getLevel() + " " + item.getTitle() + " " + item.getCompleteHref());
        }
        // Top-level navPoints come out at level 0 and nested ones at 1; the complete href keeps
        // the fragment.
        assertEquals("[0 Prologue text/two.xhtml, 0 The Road text/one.xhtml, 1 At Night text/one.xhtml#night]", toc.toString());
        // a downloaded book's package file is kept encrypted on disk and read through the book key
        File opf = new File(Utility.getExtractedBookPath(book, app), "OEBPS/content.opf");
        // ISO_8859_1 maps every byte to one char, so any bytes decode; the test only shows that
        // the package tag is not stored as plain text.
        assertFalse(new String(Files.readAllBytes(opf.toPath()), StandardCharsets.ISO_8859_1).contains("<package"));
    }

    /** A damaged download, or one without container.xml, raises ParserException. */
    @Test
    public void brokenBooks() throws Exception {
        byte[] damaged = epub(true);
        // mimetype is stored uncompressed, so its text appears literally in the archive; under
        // ISO_8859_1 a char index equals a byte index. Changing one byte leaves the data out of
        // step with the CRC that was written for it.
        damaged[new String(damaged, StandardCharsets.ISO_8859_1).indexOf("epub+zip")] = 'X';
        try {
            // Only the exception type is checked for the damaged archive; its message is not.
            extract(book("b-2"), write("b-2", damaged));
            fail("damaged archive parsed");
        } catch (ParserException expected) {
        }
        try {
            extract(book("b-3"), write("b-3", epub(false)));
            fail("book without container.xml parsed");
        } catch (ParserException expected) {
            assertEquals("Container File Not Available", expected.getMessage());
        }
    }

    /** A library (non-retail) EPUB 3 book: extraction encrypts its pages, the nav document among them, under the book key. */
    @Test
    public void libraryEpub3BookReadsItsNavAndFixedLayout() throws Exception {
        BookItem book = book("b-4");
        // Replaces the "0" that book() sets, which the other tests keep.
        book.setAccountId("5");
        // Turns the package into version 3.0 and inserts a manifest item with properties="nav"
        // before c1. If either substring stopped matching, replace would leave the OPF unchanged
        // without any error.
        String opf = OPF.replace("version=\"2.0\"", "version=\"3.0\"").replace("<item id=\"c1\"",
                "<item id=\"toc\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/><item id=\"c1\"");
        // The trailing arguments are name and content pairs: the nav document and an Apple
        // display-options file that sets fixed-layout.
        EPub epub = extract(book, write("b-4", epub(CONTAINER, opf, NCX, "OEBPS/nav.xhtml", NAV,
                "META-INF/com.apple.ibooks.display-options.xml", "<?xml version=\"1.0\"?><display_options><platform name=\"*\">"
                        + "<option name=\"fixed-layout\">true</option></platform></display_options>")));

        File nav = new File(Utility.getExtractedBookPath(book, app), "OEBPS/nav.xhtml");
        // The page-list marker is missing from the file on disk, yet the parse below still finds
        // the nav, so the file was read back through the book key.
        assertFalse(new String(Files.readAllBytes(nav.toPath()), StandardCharsets.ISO_8859_1).contains("page-list"));
        assertNotNull("nav not parsed", epub.getNav());
        // Copying into a TreeMap sorts the keys, so the string comparison does not depend on the
        // nav map's own order; the keys carry no fragment.
        assertEquals("{text/one.xhtml=2, text/two.xhtml=1}", new TreeMap<>(epub.getNav().getPageListMap()).toString());
        assertNotNull("fixed layout not parsed", epub.getFixedLayout());
        assertTrue(epub.getFixedLayout().isFixedLayout());
    }

    /** An NCX whose navMap carries a label of its own before its navPoints still gives the book its contents. */
    @Test
    public void labelledNavMapKeepsItsContents() throws Exception {
        // Puts a navLabel straight after the navMap tag, ahead of the first navPoint.
        String ncx = NCX.replace("<navMap>", "<navMap><navLabel><text>Contents</text></navLabel>");
        EPub epub = extract(book("b-5"), write("b-5", epub(CONTAINER, OPF, ncx)));

        assertEquals("A Tale", epub.getFirstTitle());
        assertNotNull("no table of contents", epub.getTableOfContents());
        List<String> toc = new ArrayList<>();
        for (TOCItem item : epub.getTableOfContents().getItems()) {
            toc.add(item.getLevel() + " " + item.getTitle() + " " + item.getCompleteHref());
        }
        assertEquals("[0 Prologue text/two.xhtml, 0 The Road text/one.xhtml, 1 At Night text/one.xhtml#night]", toc.toString());
    }

    /**
     * Every test book starts with account "0" and EPUB format; extract adds its key.
     */
    private BookItem book(String id) {
        BookItem book = new BookItem();
        book.setBookId(id);
        book.setAccountId("0");
        book.setBookFormat(BookItem.TYPE_EPUB);
        return book;
    }

    /** The steps of BookDownloadJobIntentService: migration mark, book key, then the parser. */
    private EPub extract(BookItem book, File file) throws ParserException {
        // Follows the service's order: the migration mark is set before the book key is made.
        GoogleVersionPreferences.getGoogleAppVersion(app).setDRM_migration(book.getBookId(), "true");
        // The key comes from a UUID generated for this book and encrypted by the security module;
        // it is set on the book before the ExtractEpub below is built from that book.
        book.setEncKey(security.encryptRandomKey(security.generateRandomUUIDForBookContent(book)));
        // The output directory comes from the same book, so the tests can later open the extracted
        // files through Utility.getExtractedBookPath.
        return new ExtractEpub(Utility.getExtractedBookPath(book, app), book, security, app).read(file.getAbsolutePath());
    }

    private File write(String id, byte[] bytes) throws Exception {
        // Writes the archive to the app's external files directory as id.zip.
        File file = new File(app.getExternalFilesDir(null), id + ".zip");
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * With false, the container slot is null, and the builder skips null entries.
     */
    public static byte[] epub(boolean withContainer) throws Exception {
        return epub(withContainer ? CONTAINER : null, OPF, NCX);
    }

    /** more: further entries, as name and content pairs. */
    private static byte[] epub(String container, String opf, String ncx, String... more) throws Exception {
        // mimetype comes first, ahead of the container, package, NCX and three chapters.
        String[][] entries = {{"mimetype", "application/epub+zip"}, {"META-INF/container.xml", container},
                {"OEBPS/content.opf", opf}, {"OEBPS/toc.ncx", ncx}, {"OEBPS/text/one.xhtml", chapter("One")},
                {"OEBPS/text/two.xhtml", chapter("Two")}, {"OEBPS/text/three.xhtml", chapter("Three")}};
        List<String[]> all = new ArrayList<>(Arrays.asList(entries));
        // Only whole pairs are read: four extras give two entries (i = 0, 2), and a fifth,
        // unpaired name is ignored.
        for (int i = 0; i + 1 < more.length; i += 2) {
            all.add(new String[] {more[i], more[i + 1]});
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String[] entry : all) {
                // A null content omits the entry entirely; this is how a book without
                // container.xml is made.
                if (entry[1] == null) {
                    continue;
                }
                byte[] data = entry[1].getBytes(StandardCharsets.UTF_8);
                ZipEntry zipEntry = new ZipEntry(entry[0]);
                if (entry[0].equals("mimetype")) { // stored, as EPUB requires
                    // A STORED entry needs its size and CRC set before putNextEntry, or
                    // ZipOutputStream rejects it.
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    zipEntry.setMethod(ZipEntry.STORED);
                    zipEntry.setSize(data.length);
                    zipEntry.setCrc(crc.getValue());
                }
                zip.putNextEntry(zipEntry);
                zip.write(data);
            }
        }
        return out.toByteArray();
    }

    private static String chapter(String title) {
        // Each chapter's h1 carries id="night", so the NCX fragment text/one.xhtml#night has a
        // target.
        return "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1 id=\"night\">" + title + "</h1><p>Text.</p></body></html>";
    }

    /**
     * children is placed inside the navPoint before it closes, which is how nesting is built; ""
     * gives a leaf.
     */
    private static String navPoint(String id, String order, String label, String src, String children) {
        return "<navPoint id=\"" + id + "\" playOrder=\"" + order + "\"><navLabel><text>" + label + "</text></navLabel>"
                + "<content src=\"" + src + "\"/>" + children + "</navPoint>";
    }
}
