/*
 * Builds a one-chapter book whose chapter text is encrypted and whose image is stored as plain
 * bytes, then opens it through ReaderTest. The test plays the page's part by hand: it hands the
 * web view client the image source the page would report, reads back the changeImage call loaded
 * into the page, and checks that the swapped-in file holds the original PNG. That shown path is
 * then tapped once as a plain image and once as a captioned figure. Each started intent is built
 * into its viewer activity to check what it displays. ReaderTest owns the open reader, so close
 * runs after every test.
 */
package com.zendanor.ioffline.epubreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.view.web.CustomWebView;
import com.zendanor.ioffline.epubreader.activity.EPUBReader;
import com.zendanor.ioffline.epubreader.activity.EpubReaderImageEnhanced;
import com.zendanor.ioffline.epubreader.activity.EpubReaderImageNormal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Images in a chapter, kept encrypted in the book, decrypted for the page and opened full screen when tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded as a device does
public class RichMediaTest {

    /**
     * Opens books and tears them down; JUnit makes a fresh instance for each test, so every test
     * gets its own helper, and close() releases it.
     */
    final ReaderTest reading = new ReaderTest();

    @Test
    public void tappedImageOpensInTheViewer() throws Exception {
        // The odd size lets the width check below confirm that the viewer decoded this very PNG: 7
        // is compared with the drawable's intrinsic width.
        byte[] png = png(7, 5);
        EPUBReader reader = reading.open(ReaderTest.shelfWith("b5", book(png)));
        ReaderTest.assertPage(reader, "A figure.");
        CustomWebView web = reader.mWebViewFragment.mWebview;
        // what the page's getAllImage script answers: its images' sources, resolved against the page
        String src = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.replaceAll("/+text/.*", "/images/pic.png").replaceFirst("file:/+", "file:///");
        // The first argument is the quoted, comma-separated list the script would return; here it
        // holds a single source.
        web.webViewClient.decryptAllImage("\"" + src + "\"", web);
        String script = Pattern.compile("\\\\u(\\p{XDigit}{4})").matcher(shadowOf(web).getLastLoadedUrl())
                .replaceAll(u -> String.valueOf((char) Integer.parseInt(u.group(1), 16))); // the paths come \\u-escaped
        // Greedy groups still split correctly because the script holds one changeImage call with
        // exactly two quoted arguments.
        Matcher changed = Pattern.compile("changeImage\\(\"(.*)\",\"(.*)\"\\)").matcher(script);
        assertTrue(changed.find());
        assertEquals(src, changed.group(1));
        String shown = changed.group(2); // the img's src from now on
        assertArrayEquals(png, Files.readAllBytes(new File(shown.substring("file://".length())).toPath()));

        // This is the page's callback for a tap on a plain image; it must start the normal viewer
        // and pass the shown path as "imageclick".
        ReaderTest.script(reader).showImagesNormal(shown); // a plain image tapped
        Intent tapped = AppHost.nextStarted();
        assertEquals(EpubReaderImageNormal.class.getName(), tapped.getComponent().getClassName());
        assertEquals(shown, tapped.getStringExtra("imageclick"));
        // setup() runs the viewer through create, start and resume, so it has loaded the file
        // named in the extra before the width is read.
        ImageView image = Robolectric.buildActivity(EpubReaderImageNormal.class, tapped).setup().get().findViewById(R.id.epubreader_image_norm);
        assertEquals(7, image.getDrawable().getIntrinsicWidth());

        // The figure callback gets the image's relative source, a description and a caption. The
        // enhanced viewer shows the first text in epubreader_imagewebview1 and the second in
        // epubreader_imagewebview.
        ReaderTest.script(reader).showImages("../images/pic.png", "A red square", "Figure 1"); // a figure with a caption tapped
        tapped = AppHost.nextStarted();
        assertEquals(EpubReaderImageEnhanced.class.getName(), tapped.getComponent().getClassName());
        EpubReaderImageEnhanced figure = Robolectric.buildActivity(EpubReaderImageEnhanced.class, tapped).setup().get();
        assertEquals("A red square", ((TextView) figure.findViewById(R.id.epubreader_imagewebview1)).getText().toString());
        assertEquals("Figure 1", ((TextView) figure.findViewById(R.id.epubreader_imagewebview)).getText().toString());
        // the viewer looks in the app's files folder (a device's /data/user/0/<package>/files), where the page's images lie
        Application app = RuntimeEnvironment.getApplication();
        // The ImagePath extra is pinned exactly, including the doubled slash between the temp
        // folder and the file name.
        assertEquals("file:///data/user/0/" + app.getPackageName() + "/files/temp//pic.png", tapped.getStringExtra("ImagePath"));
        // The decrypted image lies at files/temp/pic.png, the same file the extra above names.
        assertEquals(new File(app.getFilesDir(), "temp/pic.png").getPath(), shown.substring("file://".length()));
    }

    @After
    public void close() {
        reading.close();
    }

    /**
     * Pixels of a new TYPE_INT_RGB image start at zero, so this encodes an all-black PNG of the
     * given size in memory.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** One chapter with an image. */
    static byte[] book(byte[] png) throws Exception {
        // Builds the zip in memory: the container names the OPF, the OPF lists the chapter and the
        // image, and only the chapter is in the spine.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ReaderTest.put(zip, "META-INF/container.xml", ("<container version='1.0' xmlns='urn:oasis:names:tc:opendocument:xmlns:container'>"
                    + "<rootfiles><rootfile full-path='OEBPS/content.opf' media-type='application/oebps-package+xml'/></rootfiles></container>").getBytes());
            ReaderTest.put(zip, "OEBPS/content.opf", ("<package xmlns='http://www.idpf.org/2007/opf' version='2.0'><metadata/><manifest>"
                    + "<item id='c0' href='text/one.xhtml' media-type='application/xhtml+xml'/>"
                    + "<item id='img' href='images/pic.png' media-type='image/png'/></manifest><spine><itemref idref='c0'/></spine></package>").getBytes());
            // Only the chapter goes through ReaderTest.encrypt.
            ReaderTest.put(zip, "OEBPS/text/one.xhtml", ReaderTest.encrypt("<html xmlns='http://www.w3.org/1999/xhtml'><body>"
                    + "<p>A figure.</p><img src='../images/pic.png'/></body></html>"));
            // The image entry holds exactly the bytes the test later compares the decrypted file
            // against.
            ReaderTest.put(zip, "OEBPS/images/pic.png", png);
        }
        return out.toByteArray();
    }
}
