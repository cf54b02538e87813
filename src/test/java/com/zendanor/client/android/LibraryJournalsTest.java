/*
 * Drives one BookstoreClient against the local test server through steps that share its state: an
 * OpenID sign-in, then a journal's issues and articles, then a book's configuration file. Each
 * step first writes the server's data with RetailTest.write and then calls the client, so each
 * assert reads back what the server was just given. The user signed in by the first step owns the
 * entitlement the journal step relies on, so the steps must keep their order.
 */
package com.zendanor.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.bsa.provider.EbookBaseColumns;
import com.zendanor.epub.parser.saxhandler.ImageShelfHandler;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.main.RetailTest;
import com.zendanor.iofflineCommons.security.SecurityProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library edition's journals, a book's configuration file and its OpenID sign-in, through its BookstoreClient
 * against the server replacement, as a caller makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryJournalsTest {

    @Test
    public void journalsConfigurationFileAndOpenIdSignIn() throws Exception {
        AppHost.serverUrl();
        Application app = AppHost.device();
        // a device has an ANDROID_ID (the library's device id); Robolectric gives none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SecurityProvider.getSecurityModule(app, SecurityProvider.MASTER_KEY).createMasterKey();
        BookstoreClient client = (BookstoreClient) BookstoreClient.getInstance(app);

        // sign-in with an OpenID user's details: the server's user is signed in; a revoked device signs no one in
        client.makeOpenIDAuthRequest(openId("E7", "reader7"));
        // The signed-in id is the JSON's preferred_username, reader7, not its user_id field,
        // sub-reader7.
        assertEquals("reader7", client.getUserId());
        // The server now lists Elan ID E8 as revoked, so the sign-in on the next line is refused.
        RetailTest.write("revoked.txt", "E8\n");
        client.makeOpenIDAuthRequest(openId("E8", "reader8"));
        assertEquals("reader7", client.getUserId());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The refusal shows as the last broadcast sent, whose action is deauthorize.
        assertEquals("deauthorize", sent.get(sent.size() - 1).getAction());

        // the user's journal: its back issues (newest first, the current issue; the shelf counts them), then one
        // issue's articles; an article the server deletes goes
        RetailTest.write("entitlements/s1.properties", "book=j1\nuser=reader7\nstart=2024-01-01\nend=2099-12-31\n");
        RetailTest.write("journals/j1.properties", "title=A Journal\n");
        RetailTest.write("journals/i1.properties", "parent=j1\ntitle=Spring\npublished=2024-03-01\n");
        RetailTest.write("journals/i2.properties", "parent=j1\ntitle=Summer\npublished=2024-06-01\n");
        RetailTest.write("journals/a1.properties", "parent=i2\ntitle=On Bees\nformat=pdf\n");
        RetailTest.write("journals/a2.properties", "parent=i2\ntitle=On Ants\n");
        List<ShelfItem> issues = client.getAllIssueDetails(null, "j1");
        // Summer, published 2024-06-01, is newer than Spring, published 2024-03-01, so it comes
        // first and is the one tagged CURRENT ISSUE.
        assertEquals("Summer CURRENT ISSUE, Spring BACK ISSUE", issues.get(0).getName() + " " + issues.get(0).getProductType()
                + ", " + issues.get(1).getName() + " " + issues.get(1).getProductType());
        // The issues are not among the shelf's book items, though the issue count on the next line
        // includes both.
        assertTrue(client.getBookShelfItems(0, 0, 50, 0, "", null).isEmpty());
        assertEquals(2, client.getIssueCount());
        client.getAllArticleDetails(null, "i2");
        assertEquals(2, client.getArticlesBasedOnIssueId("i2", app).size());
        RetailTest.write("journals/a2.properties", "parent=i2\ntitle=On Ants\ndeleted=1\n");
        client.getAllArticleDetails(null, "i2");
        List<ShelfItem> articles = client.getArticlesBasedOnIssueId("i2", app);
        // Had the deleted article stayed, the string would read On BeesOn Ants, so this passes
        // only if a2 was dropped.
        assertEquals("On Bees", articles.get(0).getName() + (articles.size() > 1 ? articles.get(1).getName() : ""));
        // a1, written with format=pdf, comes back with format 8 and subscribed 1.
        assertEquals("8 1", articles.get(0).getFormat() + " " + articles.get(0).getSubscribed());

        // a book's configuration file: downloaded, read back and its images stored with the server's time; a newer
        // one on the server is seen as updated
        String config = "<images><image id=\"m1\"><chapterId>ch1</chapterId><imagetitle>Map</imagetitle>"
                + "<imagepath>images/map.png</imagepath><mediatype>0</mediatype></image></images>";
        RetailTest.write("config/isbn1.xml", config);
        File onServer = new File(AppHost.SERVER_DATA, "config/isbn1.xml");
        client.DownloadConfigurationFile("isbn1");
        assertEquals(config, new String(Files.readAllBytes(new File(client.getConfigFileName("isbn1")).toPath())));
        // The stamp the client reports for the file is what the handler stores with each image
        // row.
        ImageShelfHandler images = new ImageShelfHandler(app, "isbn1", client.getServerStamp("isbn1"));
        SAXParserFactory.newInstance().newSAXParser().parse(client.getConfigurationStream("isbn1"), images);
        // The parse yields provider operations, which are applied here as one batch under the bsa
        // authority.
        app.getContentResolver().applyBatch(EbookBaseColumns.AUTHORITY, images.getImageShelfOperations());
        // Just after the download the local stamp matches the server's, so no update is reported.
        assertFalse(client.checkIfFileGotUpdated("isbn1"));
        // Moves the server's copy one minute, 60000 ms, later; setLastModified answers false when
        // the file system refuses, hence the assert.
        assertTrue(onServer.setLastModified(onServer.lastModified() + 60000));
        assertTrue(client.checkIfFileGotUpdated("isbn1"));
    }

    /**
     * Builds an OpenID user's details as JSON: the Elan ID goes under custom_attributes, and the
     * user goes into preferred_username, into user_id with a sub- prefix, and into the email's
     * local part.
     */
    private static String openId(String elanId, String user) {
        return "{\"user_id\":\"sub-" + user + "\",\"name\":\"A Reader\",\"email\":\"" + user + "@mail.example\","
                + "\"preferred_username\":\"" + user + "\",\"custom_attributes\":{\"Elan_ID\":\"" + elanId + "\"}}";
    }
}
