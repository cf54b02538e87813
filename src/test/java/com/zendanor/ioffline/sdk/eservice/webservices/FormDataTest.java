/*
 * Signs in a publisher account on the retail test server, saves form input for a book with
 * SaveBook, and reads it back with GetBookDetails. Inputs live in Realm as BookEntry rows, one per
 * input. request groups them into pages for the save, and the fetched pages are turned back into
 * rows. Deleting the rows between the two calls makes the final check prove the data came from the
 * server. A second fetch, for a book with no saved input, must bring back an empty list.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zendanor.ioffline.AppHost;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.Model.BookEntry;
import com.zendanor.ioffline.epubreader.Model.Pages;
import com.zendanor.ioffline.epubreader.Model.TextInputs;
import com.zendanor.ioffline.main.RetailTest;
import com.zendanor.ioffline.main.ShelfJobsTest;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.security.SecurityProvider;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Form input: a caller saves a publisher book's form input from Realm with SaveBook and fetches it back with
 * GetBookDetails, through the account's portal URL at the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class FormDataTest {

    @Test
    public void formInputIsSavedAndFetchedBack() throws Exception {
        RetailTest.seedServer();
        // A second book of the same account with no form input saved, used for the empty fetch at
        // the end.
        RetailTest.write("books/b2.properties", "title=Blank Forms\nformat=epub\nfile=b1.epub\n");
        RetailTest.write("entitlements/e2.properties", "book=b2\nuser=alice\naccount=pub1\nstart=2025-01-01\nend=2099-12-31\n");
        Application app = ShelfJobsTest.launch();
        RetailTest.login(ShelfJobsTest.openShelf(app), "alice", "secret");
        // Login starts IoffLineAddShelf, which loads the account's books behind a progress dialog.
        // The wait ends once the dialog has closed and the second book is stored.
        Robolectric.buildActivity(IoffLineAddShelf.class, AppHost.nextStarted()).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        Controller db = DBControllerFactory.getDBController(2, app);
        AppHost.await(() -> !progress.isShowing() && db.getBookItemFromBooksTable("b2") != null);
        Account account = db.getAccountByAccountId("pub1");
        BookItem book = db.getBookItemFromBooksTable("b1");

        // two pages of form input, one Realm row an input
        Realm realm = Realm.getDefaultInstance();
        // All three rows go in one transaction, which copyToRealm requires.
        realm.beginTransaction();
        entry(realm, "1", "name", "Ada");
        entry(realm, "1", "city", "Oslo");
        entry(realm, "2", "answer", "Forty-two");
        realm.commitTransaction();
        RealmResults<BookEntry> rows = realm.where(BookEntry.class).contains("bookId", "b1").findAll();
        // SaveBook receives the rows along with the grouped request. Status 1 in the reply is the
        // success the test expects.
        String saved = new SaveBook(app, rows, request(app, account, "b1", rows).toString(), account, book).doWebService();
        assertEquals(1, new JSONObject(saved).getInt("status"));
        // Deleting the saved rows locally means any rows found later were written from the fetched
        // answer.
        realm.beginTransaction();
        rows.deleteAllFromRealm();
        realm.commitTransaction();

        // fetched back into Realm as they were
        JSONObject answer = new JSONObject(new GetBookDetails(app, request(app, account, "b1", null).toString(), account,
                book).doWebService());
        realm.beginTransaction();
        // Gson maps the answer's data array onto Pages, and every input becomes a row again under
        // its page number.
        for (Pages page : new Gson().fromJson(answer.getJSONArray("data").toString(), Pages[].class)) {
            for (TextInputs input : page.getTextInputs()) {
                entry(realm, page.getNumber(), input.getId(), input.getText());
            }
        }
        realm.commitTransaction();
        StringBuilder back = new StringBuilder();
        for (BookEntry e : realm.where(BookEntry.class).contains("bookId", "b1").findAll()) {
            back.append(e.getPageId()).append(' ').append(e.getTextInputId()).append(' ').append(e.getTextData()).append('|');
        }
        // Rows read back in insertion order, so the pages and their inputs must come back in the
        // order they were saved.
        assertEquals("1 name Ada|1 city Oslo|2 answer Forty-two|", back.toString());

        // a book with no saved input brings none
        answer = new JSONObject(new GetBookDetails(app, request(app, account, "b2", null).toString(), account,
                db.getBookItemFromBooksTable("b2")).doWebService());
        assertEquals(0, answer.getJSONArray("data").length());
    }

    private static void entry(Realm realm, String page, String input, String text) {
        // Every row belongs to book b1, and the caller must already have a Realm transaction open.
        BookEntry entry = new BookEntry();
        entry.setBookId("b1");
        entry.setPageId(page);
        entry.setTextInputId(input);
        entry.setTextData(text);
        realm.copyToRealm(entry);
    }

    /** The user, device and book, and with rows their inputs grouped into pages. */
    private static JSONObject request(Application app, Account account, String bookId, RealmResults<BookEntry> rows)
            throws Exception {
        // The user id is stored encrypted in the account and is decrypted with the security
        // module. The device id is the ANDROID_ID setting.
        JSONObject request = new JSONObject()
                .put("userId", SecurityProvider.getSecurityModule(app, 0).decryptUserId(account.getUserId()))
                .put("deviceId", Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID))
                .put("bookId", bookId);
        // Without rows, the request only names the user, device and book, which is the form the
        // GetBookDetails calls use.
        if (rows != null) {
            // LinkedHashMap keeps pages in the order their first row appears. For rows (1, name),
            // (1, city), (2, answer) it builds page 1 with two inputs and page 2 with one.
            Map<String, Pages> pages = new LinkedHashMap<>();
            for (BookEntry e : rows) {
                Pages page = pages.computeIfAbsent(e.getPageId(), n -> new Pages());
                // A new Pages has no input list yet, so the first row of a page sets both its
                // number and the list.
                if (page.getTextInputs() == null) {
                    page.setNumber(e.getPageId());
                    page.setTextInputs(new RealmList<TextInputs>());
                }
                TextInputs input = new TextInputs();
                input.setId(e.getTextInputId());
                input.setText(e.getTextData());
                page.getTextInputs().add(input);
            }
            // Gson writes the pages as a JSON array string, which is parsed back into a JSONArray
            // to fit the org.json request.
            request.put("pages", new JSONArray(new Gson().toJson(pages.values())));
        }
        return request;
    }
}
