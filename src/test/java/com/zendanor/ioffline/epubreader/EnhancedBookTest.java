package com.zendanor.ioffline.epubreader;

import static com.zendanor.ioffline.AppHost.await;
import static com.zendanor.ioffline.main.ShelfJobsTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.FullScreenVideo;
import com.zendanor.ioffline.epubreader.activity.enhancedui.CurrentMediaList;
import com.zendanor.ioffline.epubreader.activity.enhancedui.EnhancedReaderFragment;
import com.zendanor.ioffline.epubreader.pptmaker.ImageGalleryActivity;
import com.zendanor.ioffline.epubreader.pptmaker.PPTImageViewerActivity;
import com.zendanor.ioffline.epubreader.pptmaker.PPTViewerActivity;
import com.zendanor.ioffline.main.RetailTest;
import com.zendanor.ioffline.main.ShelfJobsTest;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.MediaPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** An enhanced book and its presentation maker, from a publisher's shelf. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppHost.JobQueue.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded as a device does
public class EnhancedBookTest {

    static final byte[] CLIP = "a book's own clip".getBytes();
    ActivityController<EPUBReader> controller;

    /**
     * The enhanced reader first: the All tab's large picture, a picture tapped in the Images tab in the viewer, the
     * next one and the HTML chart after it; from there the chapter at its media point, where a tapped video plays the
     * decrypted clip; back from the menu, the Videos tab's clip plays decrypted in the player. Opened after a book
     * with more chapters left a later group open (the setting is shared), the list starts at the first; its search
     * lists a matching title, then for a word only the video's description holds no title and the video alone.
     */
    @Test
    public void enhancedBookShowsMediaAndPlaysItsVideo() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("EpubBookSettings", 0).edit()
                .putInt("enhanced_last_opend_group", 3).commit();
        EPUBReader reader = open();
        EnhancedReaderFragment media = (EnhancedReaderFragment) reader.getSupportFragmentManager().findFragmentById(R.id.webview_layout);
        await(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(media.getEnhancedBookList(), "mGroupExpandTask")).getStatus() == AsyncTask.Status.FINISHED);
        tab(reader, 1); // the chapter list, once loaded, builds the tabs anew and lets the All tab's page go: shown again from another
        tab(reader, 0);
        assertEquals("7x5", size(reader.findViewById(R.id.img_selected)));
        assertTrue(AppHost.screen(reader).contains("Videos (1)"));
        tab(reader, 1);
        GridView images = reader.findViewById(R.id.gv_image);
        ImageView thumbnail = images.getChildAt(0).findViewById(R.id.img_content);
        await(() -> thumbnail.getDrawable() != null);
        assertEquals("7x5", size(thumbnail));
        images.performItemClick(images.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager viewer = reader.findViewById(R.id.pager);
        await(() -> viewer.getChildCount() > 0);
        assertEquals("7x5", size(shown(viewer, R.id.pv_content)));
        viewer.setCurrentItem(1, false); // swiped to the next
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9x4", size(shown(viewer, R.id.pv_content)));
        viewer.setCurrentItem(2, false); // the chart, an HTML page
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) shown(viewer, R.id.wv_content)).getLastLoadDataWithBaseURL().data.contains("Flow of the delta"));
        click(reader.findViewById(R.id.iv_resume_reading));
        CustomWebView web = page(reader, "Rivers");
        assertEquals("#flow", web.anchortag); // at the chart's media point, the page shown

        // what the page's getAllvideos script answers: its videos' sources, resolved against the page
        String src = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.replaceAll("/+text/.*", "/video/clip.mp4").replaceFirst("file:/+", "file:///");
        web.webViewClient.decryptAllvideos("\"" + src + "\"", web);
        Matcher changed = Pattern.compile("changeVideo\\(\"(.*)\",\"(.*)\"\\)").matcher(unescape(shadowOf(web).getLastLoadedUrl()));
        assertTrue(changed.find());
        ReaderTest.script(reader).showVideoPath(changed.group(2)); // the video tapped: videosource() reads its src
        Intent play = AppHost.nextStarted();
        assertEquals(FullScreenVideo.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(CLIP, Files.readAllBytes(new File(play.getStringExtra("ComletePath").replaceFirst("file:/+", "/")).toPath()));
        Robolectric.buildActivity(FullScreenVideo.class, play).setup();

        // back to the media from the menu: the clip tapped in the Videos tab plays in the player
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_enhanced);
        shadowOf(Looper.getMainLooper()).idle();
        tab(reader, 2);
        GridView videos = reader.findViewById(R.id.gv_video);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(CLIP, Files.readAllBytes(new File(shadowOf((VideoView) reader.findViewById(R.id.videoView)).getVideoPath()).toPath()));

        View list = media.getEnhancedBookList().getView();
        EditText search = list.findViewById(R.id.et_search);
        ListView found = list.findViewById(R.id.lv_search_result);
        search.setText("rivers");
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        search.setText("flood");
        List<MediaPoint> shown = CurrentMediaList.getInstance().getMediaPointList();
        await(() -> CurrentMediaList.getInstance().getMediaPointList() != shown);
        assertEquals(0, found.getAdapter().getCount());
        assertEquals(1, CurrentMediaList.getInstance().getMediaPointList().size());
        assertEquals("VID", CurrentMediaList.getInstance().getMediaPointList().get(0).getType());
    }

    /** The enhanced reader's tab at that place, picked. */
    static void tab(EPUBReader reader, int index) {
        ((TabHost) reader.findViewById(R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** That view of the viewer's page on screen. */
    static <T extends View> T shown(ViewPager viewer, int id) {
        for (int i = 0; i < viewer.getChildCount(); i++) {
            if (viewer.getChildAt(i).getLeft() == viewer.getScrollX()) {
                return viewer.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** The size of the picture a view shows. */
    static String size(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    /** From the reader's menu a presentation of two of the book's images: listed, viewed, exported, synced, deleted. */
    @Test
    public void presentationIsMadeViewedExportedAndDeleted() throws Exception {
        EPUBReader reader = open();
        click(reader.getSupportFragmentManager().findFragmentById(R.id.webview_layout).getView().findViewById(R.id.txt_sub_title));
        CustomWebView web = page(reader, "Rivers");
        ListView drawer = drawer(reader);
        assertEquals("New presentation created", create(reader, "Deltas"));
        assertEquals(1, drawer.getAdapter().getCount());
        assertEquals("Please enter data to create a presentation", create(reader, " "));
        assertEquals("Presentation Exists, Create New Presentation", create(reader, "DELTAS"));
        assertEquals(1, drawer.getAdapter().getCount());

        // a tapped image opens the gallery of the page's images (decrypted, as the page shows them); both go in
        String[] shown = { decrypted(web, "pic1.png"), decrypted(web, "pic2.png") };
        ReaderTest.script(reader).showImageOnTap(shown[1], shown);
        Intent tapped = AppHost.nextStarted();
        assertEquals(ImageGalleryActivity.class.getName(), tapped.getComponent().getClassName());
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, tapped).setup().get();
        addTo(gallery, "Deltas");
        click(gallery.findViewById(R.id.imageButtonthumnails));
        click(((ViewGroup) gallery.<ViewGroup>findViewById(R.id.centralLockListView).getChildAt(0)).getChildAt(1));
        addTo(gallery, "Deltas");

        // the drawer opened again lists it; its viewer shows the two images and exports them
        drawer(reader);
        View row = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Deltas", ((TextView) row.findViewById(R.id.textViewListRowItemTitle)).getText().toString());
        row.findViewById(R.id.buttonListRowItemView).performClick();
        Intent view = AppHost.nextStarted();
        assertEquals(PPTViewerActivity.class.getName(), view.getComponent().getClassName());
        PPTViewerActivity viewer = Robolectric.buildActivity(PPTViewerActivity.class, view).setup().get();
        ListView slides = viewer.getListView();
        assertEquals(2, slides.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Rivers", ((TextView) slides.getChildAt(0).findViewById(R.id.textViewImageListRowItemTitle)).getText().toString());
        slides.getChildAt(1).findViewById(R.id.imageViewListRowItemView).performClick();
        Intent slide = AppHost.nextStarted();
        assertEquals(PPTImageViewerActivity.class.getName(), slide.getComponent().getClassName());
        Robolectric.buildActivity(PPTImageViewerActivity.class, slide).setup();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        click(viewer.findViewById(R.id.buttonPptViewerExport));
        File exported = new File(reader.getExternalFilesDir(null), "Presentations/Deltas.ppt");
        await(() -> viewer.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals("[slide1.png, slide2.png, slides.txt]", entries(Files.readAllBytes(exported.toPath())).toString());

        // another device of the user gets it through its sync, with the images served from the book
        String reply = post("/portal/pub1/api/v2.0/epub/syncOnlinePresentations",
                "{\"IPCAccountId\":\"pub1\",\"userId\":\"pub1.alice\",\"lastSyncTime\":\"\",\"deviceId\":\"another\"}");
        Matcher image = Pattern.compile("\"imageURL\":\"([^\"]*)\"").matcher(reply);
        assertTrue(reply, reply.contains("\"name\":\"Deltas\"") && image.find() && image.find());
        try (InputStream in = new URL(image.group(1)).openStream()) {
            assertArrayEquals(RichMediaTest.png(9, 4), in.readAllBytes());
        }

        // deleted from the drawer
        drawer(reader);
        drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.buttonListRowItemDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, drawer.getAdapter().getCount());
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A publisher user's enhanced book: logged in, picked for the shelf, downloaded and opened from it. */
    EPUBReader open() throws Exception {
        RetailTest.seedServer();
        RetailTest.write("books/b1.properties", "title=Atlas\nformat=enhanced\nfile=b1.epub\npptEnabled=1\n");
        Files.write(new File(AppHost.SERVER_DATA, "books/b1.epub").toPath(), book());
        RetailTest.write("entitlements/e1.properties", "book=b1\nuser=alice\naccount=pub1\nstart=2025-01-01\nend=2060-12-31\n");
        Application app = ShelfJobsTest.launch();
        IoffLineShelf shelf = ShelfJobsTest.openShelf(app);
        RetailTest.pickFromStore(shelf, 1);
        View book = shelf.mIofflineAdapter.getView(0, null, (ViewGroup) shelf.findViewById(R.id.bookshelf_gridview));
        click(book.findViewById(R.id.bookshelf_item_booktemplate)); // downloads it
        AppHost.runJobs();
        controller = ReaderTest.read(shelf);
        return controller.get();
    }

    /** The reader's menu opens the presentations drawer; its list is loaded anew. */
    static ListView drawer(EPUBReader reader) throws Exception {
        ListView list = reader.findViewById(R.id.ppt_nav_list);
        ListAdapter before = list.getAdapter();
        shadowOf(reader).clickMenuItem(R.id.reader_mainmenu_ppticon);
        await(() -> list.getAdapter() != before);
        return list;
    }

    /** The drawer's new presentation: a name typed, Add, then OK; what the app answers. */
    static String create(EPUBReader reader, String name) {
        ((EditText) reader.findViewById(R.id.presentations_list_edittext)).setText(name);
        reader.findViewById(R.id.cre_ppt_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The gallery's image on screen added to an existing presentation, picked from the dialog's list. */
    static void addTo(ImageGalleryActivity gallery, String name) {
        click(gallery.findViewById(R.id.imageButtonppt));
        Dialog add = ShadowDialog.getLatestDialog();
        ListView existing = add.findViewById(R.id.listViewExistingPpt);
        existing.performItemClick(existing.getAdapter().getView(0, null, existing), 0, 0);
        assertEquals(name, ((EditText) add.findViewById(R.id.editTextExistingPpt)).getText().toString());
        click(add.findViewById(R.id.buttonAdd));
        assertEquals("Image added to the existing presentation", ShadowToast.getTextOfLatestToast());
    }

    /** The page's image as its getAllImage script reports it, decrypted; the src it has from then on. */
    static String decrypted(CustomWebView web, String name) {
        String src = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.replaceAll("/+text/.*", "/images/" + name).replaceFirst("file:/+", "file:///");
        web.webViewClient.decryptAllImage("\"" + src + "\"", web);
        Matcher changed = Pattern.compile("changeImage\\(\"(.*)\",\"(.*)\"\\)").matcher(unescape(shadowOf(web).getLastLoadedUrl()));
        assertTrue(changed.find());
        return changed.group(2);
    }

    static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }

    static String post(String path, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppHost.serverUrl() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(json.getBytes());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes());
        }
    }

    /** The page loaded last holds the chapter's decrypted text; the WebView then reports it loaded. */
    static CustomWebView page(EPUBReader reader, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        CustomWebView web = reader.mWebViewFragment.mWebview;
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(page.data, page.data.contains(text));
        web.webViewClient.onPageStarted(web, page.baseUrl, null);
        web.webViewClient.onPageFinished(web, page.baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return web;
    }

    /** The paths come \\u-escaped in the page scripts. */
    static String unescape(String script) {
        return Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(script).replaceAll(u -> String.valueOf((char) Integer.parseInt(u.group(1), 16)));
    }

    /** One chapter with two images and a video; they and an HTML chart listed in the book's advanced TOC (a plain .xml). */
    static byte[] book() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ReaderTest.put(zip, "META-INF/container.xml", ("<container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
                    + "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>").getBytes());
            ReaderTest.put(zip, "OEBPS/content.opf", ("<package xmlns='http://www.idpf.org/2007/opf' version='2.0'><metadata/><manifest>"
                    + "<item id='c0' href='text/one.xhtml' media-type='application/xhtml+xml'/>"
                    + "<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>"
                    + "<item id='adv' href='media.xml' media-type='application/x-ipcncx+xml'/>"
                    + "</manifest><spine toc='ncx'><itemref idref='c0'/></spine></package>").getBytes());
            ReaderTest.put(zip, "OEBPS/toc.ncx", ("<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><navMap>"
                    + "<navPoint id='p0' playOrder='1'><navLabel><text>Rivers</text></navLabel><content src='text/one.xhtml'/></navPoint>"
                    + "</navMap></ncx>").getBytes());
            ReaderTest.put(zip, "OEBPS/media.xml", ("<ncx version='2005-1'><navMap><navPoint id='n1' playOrder='1'>"
                    + "<navLabel><text>Rivers</text></navLabel><content src='text/one.xhtml'/>"
                    + "<navPoint id='n2' playOrder='2'><navLabel><text>The delta</text></navLabel><content src='text/one.xhtml'/>"
                    + "<mediaMap><mediaPoint id='i1' type='IMG' href='#pic1'><mediaPath src='images/pic1.png' thumbSrc='images/pic1.png'/></mediaPoint>"
                    + "<mediaPoint id='i2' type='IMG' href='#pic2'><mediaPath src='images/pic2.png' thumbSrc='images/pic2.png'/></mediaPoint>"
                    + "<mediaPoint id='t1' type='TAB' href='#flow'><mediaPath src='charts/flow.html' thumbSrc='images/pic2.png'/></mediaPoint>"
                    + "<mediaPoint id='m1' type='VID' href='#clip' order='1'><desc>The delta in flood</desc>"
                    + "<mediaPath src='video/clip.mp4' thumbSrc='images/pic1.png' title='Flood'/></mediaPoint></mediaMap>"
                    + "</navPoint></navPoint></navMap></ncx>").getBytes());
            ReaderTest.put(zip, "OEBPS/text/one.xhtml", ("<html xmlns='http://www.w3.org/1999/xhtml'><body><p>Rivers.</p>"
                    + "<img src='../images/pic1.png'/><img src='../images/pic2.png'/><video src='../video/clip.mp4'/></body></html>").getBytes());
            ReaderTest.put(zip, "OEBPS/charts/flow.html", "<html><body><p>Flow of the delta</p></body></html>".getBytes());
            ReaderTest.put(zip, "OEBPS/images/pic1.png", RichMediaTest.png(7, 5));
            ReaderTest.put(zip, "OEBPS/images/pic2.png", RichMediaTest.png(9, 4));
            ReaderTest.put(zip, "OEBPS/video/clip.mp4", CLIP);
        }
        return out.toByteArray();
    }
}
