/*
 * Declares what the SDK's service client offers: account sign-in and sign-out, book shelf and
 * category sync, book download URLs and downloads, and library check-in and check-out. It also
 * covers sync and export of bookmarks, highlights, notes, presentations and image presentations.
 * Callers reach the backing Controller and EPUBManager through it. The EPUBManager has both a
 * setter and a getter here. Many methods declare checked BookstoreException, LibraryException or
 * PlatformException, so callers must handle them. Others, such as doEpubPresentationsSync or
 * syncBookShelfAndCatogories, declare none and return nothing or a boolean.
 */
package com.zendanor.ioffline.sdk;

import android.content.ContentProviderResult;
import android.content.Context;

import com.zendanor.ioffline.commons.autosync.SyncListener;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.EpubSelectionItem;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.library.libparser.LibraryResponse;
import com.zendanor.ioffline.library.listener.LibraryListener;
import com.zendanor.ioffline.library.main.LibraryException;
import com.zendanor.ioffline.platformapi.task.PlatformException;
import com.zendanor.ioffline.sdk.eservice.dropbox.Dropbox;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.sdk.webservice.parser.BookShelfResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public interface ServiceClient {

	/**
	 * Configuration type codes. As interface fields they are implicitly public, static and final,
	 * so every implementation and caller sees the same value.
	 */
	public int CONFIG_TYPE_CP = 6;
	public int CONFIG_TYPE_ACCOUNT = 9;
	
	/**
	 * Request codes 20, 21 and 22. The requestSync parameters below are plain ints, so the type
	 * system does not tie them to these values.
	 */
	public int REQUEST_ALL_EPUB_SYNC = 20;
	public int REQUEST_ALL_PDF_SYNC = 21;
	public int REQUEST_ALL_EPUB3_SYNC = 22;
	public boolean isSignedUp();

	public void setEpubManger(EPUBManager epubmgr);
	
	public String getBooKWebURL( String ISBN);
	
	public void init();
	public void downloadBookFromUrl(BookItem book);
	public boolean isrun();
	
	public boolean readIpefFile();

    public String getBookDownloadURL(String ISBN);

    public BookItem getBookItem(String bookId);
	
	public Controller getController();
	
	public void updateBookLastViewedDate(BookItem bookItem);
	
	public void updateBookReadCount(BookItem bookItem);
	
	/**
	 * Reports its outcome as a boolean. syncBookShelf below returns nothing and signals failure
	 * only by throwing BookstoreException.
	 */
	public boolean syncBookShelfAndCatogories(Account account, boolean isPaging,SyncListener listener);
	
	public void syncBookShelf(Account account, SyncListener listener, boolean isPaging)throws BookstoreException;
	
	public EPUBManager getEPUBManager();
	
	public Map<String, String> getSetting();

	public String getBooksCacheDirectory();
	public void syncOnlinePDFBookMarks(Account account, BookItem book) throws BookstoreException;
	
	/**
	 * Authentication.
	 * 
	 * @param username
	 * @param password
	 */
	public String login(String username,String password, Account account) throws BookstoreException;
	
	public void syncOnlinePresentations( Account account, BookItem book) throws BookstoreException;
	
	public void syncOfflineBookMarksPDF(BookItem book) throws BookstoreException;
	
	public void syncOnlineBookMarksPDF(Account account, BookItem book) throws BookstoreException;
	
	public void syncOfflineNotesPDF(BookItem book) throws BookstoreException;
	
	/**
	 * Of the online sync methods, only the notes and highlights variants hand back the
	 * EpubSelectionItem list. The bookmark and presentation variants return void.
	 */
	public List<EpubSelectionItem> syncOnlineNotesPDF( Account account, BookItem book) throws BookstoreException;

	public void syncOfflineHighlights(BookItem book) throws BookstoreException;

	public void syncOnlineBookMarks(Account account, BookItem book)throws BookstoreException ;
	
	public List<EpubSelectionItem> syncOnlineHighlights( Account account, BookItem book)throws BookstoreException;
	
	/**
	 * Single-item adds and updates return an int. The list-based ViaSync adds return
	 * ContentProviderResult arrays, so callers handle two result shapes.
	 */
	public int addPresenation(PresentationItem presenationItem);
	
	public String requestUrlForRetailUser(BookItem book,Controller controller) throws BookstoreException;
	
	/**
	 * Check-in returns a LibraryResponse directly, while check-out reports through the
	 * LibraryListener it is given. Both throw LibraryException rather than BookstoreException.
	 */
	public LibraryResponse syncCheckinRequest(BookItem book) throws LibraryException;

	public void syncCheckoutRequest(BookItem book, LibraryListener listener) throws LibraryException;
	
	public ContentProviderResult[]  addPresentationsViaSync(List<PresentationItem> presenationItems);

	public int updatePresenation(PresentationItem presentationItem);
	
	public int updatePresentations( List<PresentationItem> presentationItems);

	public int updatePresentationViaSync( List<PresentationItem> presentationItems);
	
	public int deletePresentationViaSync( List<PresentationItem> presentationItems);

	public void deleteIndividualPresentation( String bookId, int presentationId);
	public void doPresentationExport(Account account, BookItem book,
			PresentationItem presentationItem, boolean includeImages, String exportPath);
	
	public void doEpubPresentationsSync(Account account, BookItem book,
			int requestSync);
	
	public void syncOfflineServices(BookItem book, int serviceID);
	
	
	public int addImagePresenation(ImagePresentationItem imagePresentationItem);
	
	public ContentProviderResult[] addImagePresentationsViaSync(List<ImagePresentationItem> imagePresentationItems) ;
	
	public List<ImagePresentationItem> getImagePresentationData(String presentationId);
	
	public void deleteAllImagesforIndividualPresentation( String presentationId);
	
	public int updateImagePresentations(List<ImagePresentationItem> imagePresentationItems);
	
	public int updateImagePresentationViaSync( List<ImagePresentationItem> imagePresentationItems);
	
	public int deleteImagePresentationViaSync( List<ImagePresentationItem> imagePresentationItems) ;
	
	public void deleteIndividualImage( String presentationId, String imageUrl);

	/**
	 * Takes the requestSync code of doEpubPresentationsSync together with the includeImages flag
	 * and path of doPresentationExport.
	 */
	public void doSyncAndExportPresentations(Account account, BookItem book,
			PresentationItem presentationItem, boolean isIncludeImages,
			int requestSync, String path);
	
	public void syncOfflineConfiguration(Account account, BookItem book,
			int requestSync,String jsonstr);
	
	/**
	 * The only accessor here that needs an Android Context.
	 */
	public Dropbox getDropBoxInstance(Context context);
	/**
	 * Get the cyphertext and return the decrypted text.
	 * @param cypherText
	 */
	public String DecryptAndReadInstId(String cypherText);
	
	
	public void logout(Account account) throws BookstoreException;	
	
	/**
	 * Callers must handle JSONException and PlatformException as well as BookstoreException.
	 * requestFrom and requestOffset are boxed Integers, so null is accepted at the type level.
	 */
	public BookShelfResponse sendBookShelfRequest(Account account,Integer requestFrom,Integer requestOffset,boolean IpType) throws BookstoreException,PlatformException, JSONException;

	public ArrayList<IpefItem> scanDownLoadDirectory();

    public void syncOfflineBookMarks(BookItem book) throws BookstoreException;

}
