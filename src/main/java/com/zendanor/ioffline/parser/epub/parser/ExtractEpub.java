/*
 * Unpacks an EPUB zip archive into a cache directory and builds an EPub object from the container,
 * OPF package, SMIL overlays, NCX, NAV, fixed-layout display options and advanced TOC files.
 * read(...) passes a stream to readBook. readBook extracts the entries unless the directory
 * already existed, re-encrypts selected files with a per-book random key when the book's DRM
 * migration preference is "true", and then calls parseEpub. parseEpub and parseEpubModifiedPath
 * run the same sequence: the container first, because its root file gives the OPF path and root
 * folder, then the OPF, because its manifest names every later file. Only the four-argument
 * constructor sets the context, security, book and preferences that these paths dereference.
 */
package com.zendanor.ioffline.parser.epub.parser;

import android.content.Context;
import android.util.Log;

import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.parser.epub.nav.vo.Nav;
import com.zendanor.ioffline.parser.epub.nav.vo.Ncx;
import com.zendanor.ioffline.parser.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.ioffline.parser.epub.parser.saxhandler.AdvNCXHandler;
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
import com.zendanor.ioffline.sdk.eservice.crypto.CryptoException;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.EncryptionTool;
import com.zendanor.ioffline.sdk.eservice.crypto.ImageCryptoUtil;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.security.Security;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ExtractEpub
{

	private static final String TAG = ExtractEpub.class.getSimpleName();

	/**
	 * Chunk size in bytes, used both for each read from the zip stream and as the
	 * BufferedOutputStream buffer size.
	 */
	private static final int BUFFER = 1024;

	/**
	 * Root of the extracted book. Every path is built by appending to its absolute path.
	 * updateRetailBookEntry replaces it when check is 1.
	 */
	private File cacheDirectory;

	/**
	 * True when the base folder already existed as a directory at construction. readBook then
	 * skips extraction and only parses. setUnziped can override it.
	 */
	private boolean fileflag=false;
	
	private Security security;
	Context context;
	private BookItem bookItem;
	
	/**
	 * Holds the latest DRM migration preference value for the book. It is re-read at each parse
	 * and for each extracted file. The parse paths compare it to "true" ignoring case, while
	 * readBook uses contentEquals, which is an exact match.
	 */
	String isNewBook;
	GoogleVersionPreferences preferences;


	/**
	 * Sets only cacheDirectory. context, security, bookItem and preferences stay null, so read and
	 * the parse paths need the four-argument constructor instead.
	 */
	public ExtractEpub(String basefolder)
	{
		cacheDirectory = new File(basefolder);
		// An existing directory is taken as already unzipped. Otherwise the folder and any missing
		// parents are created.
		if (cacheDirectory.exists() && cacheDirectory.isDirectory())
		{
			fileflag = true;
			Log.i(TAG, "ExtractingEpub----------All ready UnZiped");
		}
		else
		{
			cacheDirectory.mkdirs();
		}
		
	}
	
	
	public ExtractEpub(String basefolder,BookItem bookItem,Security security, Context context)
	{
		// Preferences are resolved from the context before anything else, because every parse and
		// extraction path looks up the per-book migration flag through them.
		preferences= GoogleVersionPreferences.getGoogleAppVersion(context);
		this.context = context;
		this.security=security;
		this.bookItem=bookItem;
		cacheDirectory = new File(basefolder);
		if (cacheDirectory.exists() && cacheDirectory.isDirectory())
		{
			fileflag = true;
			Log.i(TAG, "ExtractingEpub----------All ready UnZiped");
		}
		else
		{
			cacheDirectory.mkdirs();
		}
		
	}

	/**
	 *
	 * @param epubFileName
	 * @return EPub instance
	 * @throws ParserException
	 */
	public EPub read(String epubFileName) throws ParserException
	{
		// A missing file becomes "Epub File Not Available". A ParserException from readBook passes
		// through unchanged, and any other exception is wrapped, keeping only its message.
		try
		{
			Log.i(TAG, "ExtractingEpub----------Its not a retail book: "+ epubFileName);
			return readBook(new FileInputStream(epubFileName));
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			throw new ParserException("Epub File Not Available");
		}
		catch (ParserException parseException)
		{
			throw parseException;
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage());
		}
	}

	/**
	 * 
	 * @param epubFileName
	 * @return EPub instance
	 * @throws ParserException
	 */
	public EPub read(File epubFileName) throws ParserException
	{
		try
		{
			Log.i(TAG, "ExtractingEpub---------- "+ epubFileName);
			// Same handling as the String overload, differing only in how the FileInputStream is
			// opened.
			return readBook(new FileInputStream(epubFileName));
		}
		catch (FileNotFoundException fileNotFoundException)
		{
			throw new ParserException("Epub File Not Available");
		}
		catch (ParserException parseException)
		{
			throw parseException;
		}
		catch (Exception e)
		{
			throw new ParserException(e.getMessage());
		}
	}
	
	
	/**
	 * Never unzips. When check is 1, cacheDirectory is re-pointed at basefolder and the container
	 * is read from the explicit path at. Any other value parses META-INF/container.xml under the
	 * current cacheDirectory. Only the second path rethrows FileNotFoundException and
	 * ParserException; the first logs them and returns the EPub as built so far, or null.
	 */
	public EPub updateRetailBookEntry(int check,String at,String basefolder) throws FileNotFoundException, ParserException {
		if(check==1)
		{
			cacheDirectory = new File(basefolder);
			return parseEpubModifiedPath(at);
		} else
		{
			return parseEpub();
		}	
	}

	private EPub parseEpub() throws FileNotFoundException, ParserException
	{
		// The container is always looked up at this fixed location under the cache root.
		String containerFile = cacheDirectory.getAbsolutePath()
				+ File.separatorChar + "META-INF/container.xml";
		
		context.getSharedPreferences("pending_download_url", 0);
		String randomKeyForBook =  null;
		// A stored encrypted key is decrypted; without one, a key is generated from the book item.
		// The key is used only in the branches where the migration flag is "true".
		if(bookItem.getEncKey() != null)
		{
			randomKeyForBook =  security.decryptRandomKey(bookItem.getEncKey());
		}
		else
		{
			randomKeyForBook =  security.generateRandomUUIDForBookContent(bookItem);
		}
		
		Log.i(TAG, "ExtractingEpub----------cacheDirectory: " + containerFile);
		
			// ///////////////////////////////////////////////////////////////////////////////////
			// "Parsing Container.xml" here
			// //////////////////////////////////////////////////////////////////////////////////

			EPub epub = null;
			try
			{
				// The container is parsed first because only its root file entry yields the OPF
				// and root folder paths. Only the first root file is used. An empty list makes
				// get(0) throw a runtime exception, which readBook turns into a ParserException.
				epub = parserContainer(new FileInputStream(containerFile));
				String fullPath = cacheDirectory.getAbsolutePath()
						+ File.separatorChar
						+ ((RootFile) epub.getRootFiles().get(0)).getFullPath();
				Log.i(TAG, "ExtractingEpub----------Full Path : " + fullPath);
				// Example: a cache root of /c/book with a root folder path of OEBPS gives
				// /c/book/OEBPS/. Manifest hrefs are appended directly to this prefix.
				String rootFolderPath = cacheDirectory.getAbsolutePath()
						+ File.separatorChar
						+ ((RootFile) epub.getRootFiles().get(0)).getRootFolderPath()
						+ File.separatorChar;
				Log.i(TAG, "ExtractingEpub----------Root Folder Path : "
						+ rootFolderPath);
				
				AWSEvents aWSEvents = AWSEvents.getInstance(context);
				if(aWSEvents!=null&&aWSEvents.getMobileAnalyticsManager()!=null)
				{
					// String.split drops trailing empty strings, so /c/book/OEBPS/ yields OEBPS as
					// its last element. If the root folder path is empty, /c/book// yields book
					// instead.
					String[] arr = rootFolderPath.split("/");
					Log.d("AWS", "rootFolderPath = "+rootFolderPath);
					Log.d("AWS", "setBaseFolder = "+rootFolderPath.split("/"));
					aWSEvents.setBaseFolder(arr[arr.length-1]);
				}
				
				// With the flag set, the OPF is decrypted into a String, and getBytes() re-encodes
				// it in the platform default charset before the SAX parser reads it. Otherwise the
				// plain file on disk is parsed.
				isNewBook=preferences.getDRM_migration(bookItem.getBookId());
				// parse OPF file
				if(isNewBook != null && isNewBook.equalsIgnoreCase("true"))
				{
					String epubDecryptedPageContent =DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(fullPath,context,randomKeyForBook);
					epub.setContent(parserContent(new ByteArrayInputStream(epubDecryptedPageContent.getBytes())));
				}else
				
				{
					epub.setContent(parserContent(new FileInputStream(fullPath)));
					
				}
				
				Log.i(TAG, "ExtractingEpub----------parserContent over....");
				
				OPFDocument doc = epub.getContent();
				List<Item> items = doc.getManifest().getItems();
				// Links each manifest item that has a media-overlay value to the item whose id
				// equals it, and parses that SMIL file into the first item. The nested scan is
				// quadratic in manifest size, and duplicate ids trigger one parse per match. SMIL
				// files are always read from disk undecrypted.
				for (Item item : items)
				{
					String mediaOverlay = item.getMediaOverlay();
					if (mediaOverlay != null)
					{
						for (Item i : items)
						{
							if (mediaOverlay.equals(i.getId()))
							{
								// parse SMIL
								parseSmil(item, rootFolderPath + i.getHref());
							}
						}
					}
				}
				
				String ncxfilename = epub.getContent().getManifest()
						.getNCXFilename();

				// The NCX is optional. When the manifest names none, the navigator is left unset.
				if (ncxfilename != null)
				{
					// parse NCX file
					String ncxLocation = rootFolderPath + ncxfilename;
					// The NCX is decrypted whenever the flag is set, matching readBook, which
					// encrypts .ncx files in every branch.
					if(isNewBook != null && isNewBook.equalsIgnoreCase("true"))
					{
						  // decrypt NCX file contents
						    String epubDecryptedContent =DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(ncxLocation,context,randomKeyForBook);
						    epub.setNavigator(parseNCX(new ByteArrayInputStream(epubDecryptedContent.getBytes())));
					}
					else
					{
						epub.setNavigator(parseNCX(new FileInputStream(ncxLocation)));
					}
					
				}

				String navfilename = epub.getContent().getManifest()
						.getNAVFilename();

				if (navfilename != null)
				{
					// parse NAV file
					String navLocation = rootFolderPath + navfilename;
					// The NAV is decrypted only for a non-zero account id. For account "0",
					// readBook encrypts only .ncx and .opf files, so the NAV document stays plain
					// on disk.
					if(isNewBook != null && isNewBook.equalsIgnoreCase("true") && !bookItem.getAccountId().equals(Integer.toString(0)))
					{
						String epubDecryptedNavContent =DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(navLocation,context,randomKeyForBook);
						epub.setNav(parseNav(new ByteArrayInputStream(epubDecryptedNavContent.getBytes())));
					}
					else
					{
						epub.setNav(parseNav(new FileInputStream(navLocation)));
					}
				}
				/* Fixed Layout file is in the folder of container.xml. */
				try
				{
					// A missing display-options file is tolerated: the FileNotFoundException is
					// logged and parsing continues. Malformed content still raises a
					// ParserException from parseFixedLayout.
					String metaFilePath = cacheDirectory.getAbsolutePath()
							+ File.separatorChar + "META-INF/com.apple.ibooks.display-options.xml";
					parseFixedLayout(new FileInputStream(metaFilePath), epub);
				}
				catch (FileNotFoundException e)
				{
					Log.i(TAG,
							"ExtractingEpub----------Fixed Layout config file does not exists: "
									+ e.getMessage());
					e.printStackTrace();
				}

				
				String advanceTocNCXFilename = epub.getContent().getManifest().getAdvanceTocNCXFileName();
				String accesscTocNCXLocation = rootFolderPath + advanceTocNCXFilename;
				// A missing or unreadable advanced TOC file does not fail the parse, because
				// parseAdavnceTOCNCX returns whatever its handler collected.
				epub.setmAdvNavMap(parseAdavnceTOCNCX(accesscTocNCXLocation));

				
				
			}
			
			catch (FileNotFoundException e)
			{
				Log.i(TAG, "ExtractingEpub----------FileNotFoundException: "
						+ e.getMessage());
				e.printStackTrace();
				// Rethrown so readBook can map the missing path to a user-facing message.
				throw e;
			}
			catch (ParserException e)
			{
				Log.i(TAG, "ExtractingEpub----------ParserException: "
						+ e.getMessage());
				e.printStackTrace();
				throw e;
			}
		return epub;
	}
	
	
	
	/**
	 * Follows the same steps as parseEpub, but reads the container from the given path at. The
	 * OPF, NCX, NAV and display-options paths still resolve against cacheDirectory.
	 */
	private EPub parseEpubModifiedPath(String at)
	{
		context.getSharedPreferences("pending_download_url", 0);
			String randomKeyForBook =  null;
			if(bookItem.getEncKey() != null)
			{
				randomKeyForBook =  security.decryptRandomKey(bookItem.getEncKey());
			}
			else
			{
				randomKeyForBook =  security.generateRandomUUIDForBookContent(bookItem);
			}
			
		Log.i(TAG, "ExtractingEpub----------cacheDirectory: " + at);
		
			// ///////////////////////////////////////////////////////////////////////////////////
			// "Parsing Container.xml" here
			// //////////////////////////////////////////////////////////////////////////////////

			EPub epub = null;
			try
			{
				// If opening or parsing the container fails, epub stays null and the catch blocks
				// below make the method return null.
				epub = parserContainer(new FileInputStream(at));
				String fullPath = cacheDirectory.getAbsolutePath()
						+ File.separatorChar
						+ ((RootFile) epub.getRootFiles().get(0)).getFullPath();
				Log.i(TAG, "ExtractingEpub----------Full Path : " + fullPath);
				String rootFolderPath = cacheDirectory.getAbsolutePath()
						+ File.separatorChar
						+ ((RootFile) epub.getRootFiles().get(0)).getRootFolderPath()
						+ File.separatorChar;
				Log.i(TAG, "ExtractingEpub----------Root Folder Path : "
						+ rootFolderPath);
				
				AWSEvents aWSEvents = AWSEvents.getInstance(context);
				if(aWSEvents!=null&&aWSEvents.getMobileAnalyticsManager()!=null)
				{
					String[] arr = rootFolderPath.split("/");
					Log.d("AWS", "rootFolderPath = "+rootFolderPath);
					Log.d("AWS", "setBaseFolder = "+rootFolderPath.split("/"));
					aWSEvents.setBaseFolder(arr[arr.length-1]);
				}
				isNewBook=preferences.getDRM_migration(bookItem.getBookId());
				// parse OPF file
				if(isNewBook != null && isNewBook.equalsIgnoreCase("true"))
				{
					String epubDecryptedPageContent =DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(fullPath,context,randomKeyForBook);
					epub.setContent(parserContent(new ByteArrayInputStream(epubDecryptedPageContent.getBytes())));
				}else
				
				{
					epub.setContent(parserContent(new FileInputStream(fullPath)));
					
				}
				
				Log.i(TAG, "ExtractingEpub----------parserContent over....");
				
				OPFDocument doc = epub.getContent();
				List<Item> items = doc.getManifest().getItems();
				for (Item item : items)
				{
					String mediaOverlay = item.getMediaOverlay();
					if (mediaOverlay != null)
					{
						for (Item i : items)
						{
							if (mediaOverlay.equals(i.getId()))
							{
								// parse SMIL
								parseSmil(item, rootFolderPath + i.getHref());
							}
						}
					}
				}
				
				String ncxfilename = epub.getContent().getManifest()
						.getNCXFilename();

				if (ncxfilename != null)
				{
					// parse NCX file
					String ncxLocation = rootFolderPath + ncxfilename;
					if(isNewBook != null && isNewBook.equalsIgnoreCase("true"))
					{
						  // decrypt NCX file contents
						    String epubDecryptedContent =DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(ncxLocation,context,randomKeyForBook);
						    epub.setNavigator(parseNCX(new ByteArrayInputStream(epubDecryptedContent.getBytes())));
					}
					else
					{
						epub.setNavigator(parseNCX(new FileInputStream(ncxLocation)));
					}
					
				}

				String navfilename = epub.getContent().getManifest()
						.getNAVFilename();

				if (navfilename != null)
				{
					// parse NAV file
					String navLocation = rootFolderPath + navfilename;
					if(isNewBook != null && isNewBook.equalsIgnoreCase("true") && !bookItem.getAccountId().equals(Integer.toString(0)))
					{
						String epubDecryptedNavContent =DecryptionTool.decryptEpubBookPageWithRandomKeyAndSharedIV(navLocation,context,randomKeyForBook);
						epub.setNav(parseNav(new ByteArrayInputStream(epubDecryptedNavContent.getBytes())));
					}
					else
					{
						epub.setNav(parseNav(new FileInputStream(navLocation)));
					}
				}
				/* Fixed Layout file is in the folder of container.xml. */
				try
				{
					String metaFilePath = cacheDirectory.getAbsolutePath()
							+ File.separatorChar + "META-INF/com.apple.ibooks.display-options.xml";
					parseFixedLayout(new FileInputStream(metaFilePath), epub);
				}
				catch (FileNotFoundException e)
				{
					Log.i(TAG,
							"ExtractingEpub----------Fixed Layout config file does not exists: "
									+ e.getMessage());
					e.printStackTrace();
				}

				
				String advanceTocNCXFilename = epub.getContent().getManifest().getAdvanceTocNCXFileName();
				String accesscTocNCXLocation = rootFolderPath + advanceTocNCXFilename;
				epub.setmAdvNavMap(parseAdavnceTOCNCX(accesscTocNCXLocation));

				
				
			}
			catch (FileNotFoundException e)
			{
				// Unlike parseEpub, failures here are logged and swallowed, so callers receive a
				// partially filled EPub or null rather than an exception.
				Log.i(TAG, "ExtractingEpub----------FileNotFoundException: "
						+ e.getMessage());
				e.printStackTrace();
			}
			catch (ParserException e)
			{
				Log.i(TAG, "ExtractingEpub----------ParserException: "
						+ e.getMessage());
				e.printStackTrace();
			}
		return epub;
	}

	

	private EPub readBook(InputStream epubInputStream)
			throws ParserException
	{
		ZipEntry cEntry = null;
		ZipInputStream cZipInputStream;
		int currentByte;
		BufferedOutputStream cBufferedOutputStream;
		FileOutputStream cFileOutputStream;

		// This key is always generated from the book item, whereas the parse paths first try to
		// decrypt the stored key. It is computed before the try, so an exception here is not
		// converted into a ParserException.
		String randomKeyForBook = security.generateRandomUUIDForBookContent(bookItem);
		try
		{
			// When the cache directory already existed, extraction is skipped entirely and the
			// existing files are parsed.
			if (!isUnziped())
			{

				cZipInputStream = new ZipInputStream(epubInputStream);
				// Start extracting the ZipInputStream
				Log.i(TAG, "ExtractingEpub----------UnZiping Start::");
				// Any exception in one entry is converted to a ParserException and aborts the rest
				// of the extraction.
				while ((cEntry = cZipInputStream.getNextEntry()) != null)
				{
					try
					{
						String cDestinationLocation = cacheDirectory.getAbsolutePath()
								+ File.separatorChar + cEntry.getName();

						Log.i(TAG, "ExtractingEpub----------Destination path: "
								+ cDestinationLocation);

						File cFile = new File(cDestinationLocation);

						// skip entries that would be written outside the cache directory
						if (!cFile.getCanonicalPath().startsWith(
								cacheDirectory.getCanonicalPath() + File.separator))
						{
							continue;
						}

						// Parent folders are created here because a zip may list a file before its
						// directory, or omit directory entries altogether.
						if (cFile.getParent() != null)
						{
							File cSubDirectories = new File(cFile.getParent());

							if (!cSubDirectories.exists())
							{
								Log.i(TAG,
										"ExtractingEpub----------Creating Subdirectory: "
												+ cSubDirectories.getAbsolutePath());

								cSubDirectories.mkdirs();
							}
						}

						// Directory entries need nothing beyond the folder creation above.
						if (!cEntry.isDirectory())
						{
							byte[] cBytes = new byte[BUFFER];

							cFileOutputStream = new FileOutputStream(cDestinationLocation);
							cBufferedOutputStream = new BufferedOutputStream(
									cFileOutputStream, BUFFER);
							// ZipInputStream.read returns -1 at the end of the current entry, not
							// the whole archive, so each file receives only its own bytes.
							while ((currentByte = cZipInputStream.read(cBytes, 0, BUFFER)) != -1)
							{
								cBufferedOutputStream.write(cBytes, 0, currentByte);
							}
							cBufferedOutputStream.flush();
							// The file is closed before the encryption steps below, so they see
							// the complete entry on disk.
							cBufferedOutputStream.close();

							// re-encrypt the unzipped file here
							File unziped = new File(cDestinationLocation);
							if (unziped.exists())
							{
								String decryptableEpubEntry = unziped.getAbsolutePath();
								// find out if this is a new book which has encrypted content
								isNewBook = preferences.getDRM_migration(bookItem.getBookId());
								if(isNewBook != null && isNewBook.contentEquals("true")){
									// Account "0" books get images and video copied to encrypted
									// temp files (skipping any folder path containing thumbnails),
									// and only .ncx and .opf encrypted in place. The other two
									// branches cover ids starting with sd@ or drop and all
									// remaining ids. Both also encrypt .html, .htm, .xhtm and
									// .xhtml pages.
									boolean isRetailBook = bookItem.getAccountId().equals(Integer.toString(0));
									if (isRetailBook) {
										if (decryptableEpubEntry.endsWith(".jpeg")
												|| decryptableEpubEntry.endsWith(".jpg")
												|| decryptableEpubEntry.endsWith(".png")
												|| decryptableEpubEntry.endsWith(".PNG")
												|| decryptableEpubEntry.endsWith(".mp4")) {

											String fileDirectoryPath = getFileDirectoryPath(unziped);
											String ext = getFileExt(unziped);

											if (unziped.exists()) {
												if (fileDirectoryPath != null && fileDirectoryPath.length() > 0 && !fileDirectoryPath.contains("thumbnails")) {
													// Example: /c/book/OEBPS/img/cover.jpg produces
													// /c/book/OEBPS/img/temp.jpg. Because an existing
													// temp file is never rewritten, only the first
													// matching file per extension in a folder is copied.
													File decFile = new File(fileDirectoryPath + File.separator + "temp" + ext);
													if (!decFile.exists()) {
														try {
															if (decFile.createNewFile()) {
																ImageCryptoUtil.encrypt(randomKeyForBook, unziped, decFile);
															}
														} catch (IOException e1) {
															e1.printStackTrace();
														} catch (CryptoException e1) {
															e1.printStackTrace();
														}
													}
												}
											}

										}
										else if(decryptableEpubEntry.endsWith(".ncx")||decryptableEpubEntry.endsWith(".opf")) {
											// Encrypts the page file with the book key. The parse
											// paths later decrypt .opf and .ncx files through the
											// matching DecryptionTool call.
											EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(unziped, context, randomKeyForBook);
										}
									}else if (!bookItem.getBookId().startsWith("sd@")&& !bookItem.getBookId().startsWith("drop"))
									{
										if (!bookItem.getBookId().startsWith("sd@")
												&& !bookItem.getBookId().startsWith("drop")
												&& !bookItem.getAccountId().equals(Integer.toString(0)))
										{
											if(decryptableEpubEntry.endsWith(".jpeg")
													||decryptableEpubEntry.endsWith(".jpg")
													||decryptableEpubEntry.endsWith(".png")
													||decryptableEpubEntry.endsWith(".PNG")
													||decryptableEpubEntry.endsWith(".mp4"))
											{
												if (unziped.exists()) {
													String fileDirectoryPath = getFileDirectoryPath(unziped);
													String ext = getFileExt(unziped);
													if (fileDirectoryPath != null && fileDirectoryPath.length() > 0) {
														File decFile = new File(fileDirectoryPath + File.separator + "temp" + ext);
														if (!decFile.exists()) {
															try {
																if (decFile.createNewFile()) {
																	ImageCryptoUtil.encrypt(randomKeyForBook, unziped, decFile);
																}
															} catch (IOException e1) {
																e1.printStackTrace();
															} catch (CryptoException e1) {
																e1.printStackTrace();
															}
														}
													}
												}
											}
											else if(decryptableEpubEntry.endsWith(".ncx")
													||decryptableEpubEntry.endsWith(".opf")
													||decryptableEpubEntry.endsWith(".html")
													||decryptableEpubEntry.endsWith(".htm")
													||decryptableEpubEntry.endsWith(".xhtm")
													||decryptableEpubEntry.endsWith(".xhtml"))
											{
												EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(unziped,context, randomKeyForBook);

											}
										}
									}else
									{

										if(decryptableEpubEntry.endsWith(".jpeg")
												||decryptableEpubEntry.endsWith(".jpg")
												||decryptableEpubEntry.endsWith(".png")
												||decryptableEpubEntry.endsWith(".PNG")
												||decryptableEpubEntry.endsWith(".mp4"))
										{
											if (unziped.exists()) {
												String fileDirectoryPath = getFileDirectoryPath(unziped);
												String ext = getFileExt(unziped);
												if (fileDirectoryPath != null && fileDirectoryPath.length() > 0) {
													File decFile = new File(fileDirectoryPath + File.separator + "temp" + ext);
													if (!decFile.exists()) {
														try {
															if (decFile.createNewFile()) {
																ImageCryptoUtil.encrypt(randomKeyForBook, unziped, decFile);
															}
														} catch (IOException e1) {
															e1.printStackTrace();
														} catch (CryptoException e1) {
															e1.printStackTrace();
														}
													}
												}
											}
										}
										else if(decryptableEpubEntry.endsWith(".ncx")
												||decryptableEpubEntry.endsWith(".opf")
												||decryptableEpubEntry.endsWith(".html")
												||decryptableEpubEntry.endsWith(".htm")
												||decryptableEpubEntry.endsWith(".xhtm")
												||decryptableEpubEntry.endsWith(".xhtml"))
										{
											EncryptionTool.encryptEpubBookPageWithRandomKeyAndSharedIV(unziped,context, randomKeyForBook);

										}
									}

								}

							}
						}
					}
					catch (FileNotFoundException fileNotFoundException)
					{
						String msg = fileNotFoundException.getMessage();
						// A full disk is recognised by the "No space left" text in the message and
						// reported as "Memory Not Available".
						if (msg.contains("No space left"))
						{
							throw new ParserException("Memory Not Available");
						}
						else
						{
							throw new ParserException(msg);
						}
					}
					catch (IOException ioException)
					{
						String msg = ioException.getMessage();
						if (msg.contains("No space left"))
						{
							throw new ParserException("Memory Not Available");
						}
						else
						{
							throw new ParserException(ioException.getMessage());
						}
					}
					catch (Exception exception)
					{
						// Runtime failures, for example from the crypto tools, are also wrapped,
						// carrying only their message.
						throw new ParserException(exception.getMessage());
					}
				}


			}
			Log.i(TAG, "ExtractingEpub----------Un Ziping Is Over******");

			// Reached both after a fresh extraction and when extraction was skipped.
			return parseEpub();

		}
		catch (FileNotFoundException e)
		{
			String msg = e.getMessage();
			// A missing container is recognised by its fixed path appearing in the exception
			// message.
			if (msg.contains("META-INF/container.xml"))
			{
				throw new ParserException("Container File Not Available");
			}
			if (msg.contains(""))
			{
				throw new ParserException("OPF File Not Available");

			}
			if (msg.contains(""))
			{
				throw new ParserException("NCX File Not Available");

			}

		}
		catch (IOException e)
		{
			throw new ParserException(e.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

		return null;
	}

	/**
	 * Java picks this overload for FileInputStream arguments, which cover the plain-file NCX
	 * reads. Decrypted ByteArrayInputStream content goes to the InputStream overload, whose body
	 * is identical.
	 */
	private Ncx parseNCX(FileInputStream fileInputStream)
			throws ParserException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			NCXHandler handler;

			sp = spf.newSAXParser();
			handler = new NCXHandler();
			// NCXHandler collects the navigation structure while SAX streams the document. The
			// result is read from the handler only after parse returns.
			sp.parse(fileInputStream, handler);
			return handler.getNcx();
		}
		catch (ParserConfigurationException pcex)
		{
			pcex.printStackTrace();
			throw new ParserException(pcex.getMessage());
		}
		catch (SAXException saxex)
		{
			saxex.printStackTrace();
			throw new ParserException(saxex.getMessage());
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			throw new ParserException(ioex.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}
	/**
	 * Every parser error type is wrapped in a ParserException that keeps only the original
	 * message.
	 */
	private Ncx parseNCX(InputStream fileInputStream)
			throws ParserException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			NCXHandler handler;

			sp = spf.newSAXParser();
			handler = new NCXHandler();
			sp.parse(fileInputStream, handler);
			return handler.getNcx();
		}
		catch (ParserConfigurationException pcex)
		{
			pcex.printStackTrace();
			throw new ParserException(pcex.getMessage());
		}
		catch (SAXException saxex)
		{
			saxex.printStackTrace();
			throw new ParserException(saxex.getMessage());
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			throw new ParserException(ioex.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}

	/**
	 * OPFHandler produces the OPFDocument whose manifest supplies the overlay, NCX, NAV and
	 * advanced TOC file names to the parse paths.
	 */
	private OPFDocument parserContent(InputStream fileInputStream)
			throws ParserException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			OPFHandler handler;

			sp = spf.newSAXParser();
			handler = new OPFHandler();
			sp.parse(fileInputStream, handler);
			return handler.getContent();
		}
		catch (ParserConfigurationException pcex)
		{
			pcex.printStackTrace();
			throw new ParserException(pcex.getMessage());
		}
		catch (SAXException saxex)
		{
			saxex.printStackTrace();
			throw new ParserException(saxex.getMessage());
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			throw new ParserException(ioex.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}

	/**
	 * Creates the EPub that every later parse step fills. ContainerHandler writes the root files
	 * into it during the SAX parse.
	 */
	private EPub parserContainer(InputStream fileInputStream)
			throws ParserException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;

			sp = spf.newSAXParser();

			EPub epub = new EPub();
			sp.parse(fileInputStream, new ContainerHandler(epub));
			return epub;
		} catch (ParserConfigurationException pcex) {
			pcex.printStackTrace();
			throw new ParserException(pcex.getMessage());
		} catch (SAXException saxex) {
			saxex.printStackTrace();
			throw new ParserException(saxex.getMessage());
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new ParserException(ioex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}

	/**
	 * 
	 * @param item
	 * @param smilUrl
	 * @return referred Item instance
	 */
	private Item parseSmil(Item item, String smilUrl) {
		try {
			FileInputStream file = new FileInputStream(smilUrl);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;

			sp = spf.newSAXParser();
			// The base is the SMIL file's folder including its trailing slash, so relative media
			// references can be resolved against it. Example: /c/book/OEBPS/audio/ch1.smil gives
			// /c/book/OEBPS/audio/; a path without a slash gives an empty base.
			String base = smilUrl.substring(0, smilUrl.lastIndexOf("/") + 1);
			sp.parse(file, new SmilHandler(item, base));
			// SmilHandler updates the passed item in place. Errors are only printed and yield
			// null, and both callers ignore the return value.
			return item;
		} catch (ParserConfigurationException pcex) {
			pcex.printStackTrace();
		} catch (SAXException saxex) {
			saxex.printStackTrace();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same parse-and-wrap pattern as parseNCX, using NavHandler for the NAV document.
	 */
	private Nav parseNav(InputStream fileInputStream) throws ParserException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			NavHandler handler;

			sp = spf.newSAXParser();
			handler = new NavHandler();
			sp.parse(fileInputStream, handler);
			Log.i(TAG, "ExtractingEpub----------parsing completed ...");
			return handler.getNav();
		} catch (ParserConfigurationException pcex) {
			pcex.printStackTrace();
			throw new ParserException(pcex.getMessage());
		} catch (SAXException saxex) {
			saxex.printStackTrace();
			throw new ParserException(saxex.getMessage());
		} catch (IOException ioex) {
			ioex.printStackTrace();
			throw new ParserException(ioex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}

	private void parseFixedLayout(FileInputStream fileInputStream, EPub ePub)
			throws ParserException
	{
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			FixedLayoutHandler handler;

			sp = spf.newSAXParser();
			// FixedLayoutHandler writes its settings directly into the given EPub, so nothing is
			// returned.
			handler = new FixedLayoutHandler(ePub);
			sp.parse(fileInputStream, handler);

		}
		catch (ParserConfigurationException pcex)
		{
			pcex.printStackTrace();
			throw new ParserException(pcex.getMessage());
		}
		catch (SAXException saxex)
		{
			saxex.printStackTrace();
			throw new ParserException(saxex.getMessage());
		}
		catch (IOException ioex)
		{
			ioex.printStackTrace();
			throw new ParserException(ioex.getMessage());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ParserException(e.getMessage());
		}

	}
	
	/**
	 * Always returns the handler's nav map, even after a failure. Content parsed before an error
	 * is kept, and a null name returns the map of a handler that parsed nothing.
	 */
	private AdvNavMap parseAdavnceTOCNCX(String advanceTocNCXFileName)
			throws ParserException
	{
		AdvNCXHandler handler = new AdvNCXHandler();
		if(advanceTocNCXFileName!=null)
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp;
			try
			{
				sp = spf.newSAXParser();
				sp.parse(new FileInputStream(advanceTocNCXFileName), handler);
				
			}
			catch (ParserConfigurationException e)
			{
				return handler.getNavMap();
			}
			catch (SAXException e)
			{
				return handler.getNavMap();
			}
			catch (IOException e)
			{
				return handler.getNavMap();
			}
			catch (Exception e)
			{
				return handler.getNavMap();
			}
		}
		

		return   handler.getNavMap();

	}


	public boolean isUnziped()
	{
		return fileflag;
	}

	/**
	 * Setting true before read skips extraction and parses the existing files. Setting false
	 * forces extraction over the existing directory.
	 */
	public void setUnziped(boolean unziped)
	{
		this.fileflag = unziped;
	}
	
	/**
	 * Returns null for a null or non-existent file. Otherwise it returns the absolute path up to,
	 * but not including, the last separator: /a/b/c.png gives /a/b.
	 */
	public static String getFileDirectoryPath(File file)
	{
		String directoryPath = null;
		
		if(file != null && file.exists())
		{
			String filePath = file.getAbsolutePath();
			
			if(filePath != null && filePath.length() > 0)
			{
				directoryPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
			}
		}
		
		return directoryPath;
	}
	
	/**
	 * Matches five lower-case endings and returns null for anything else, including upper-case or
	 * other extensions.
	 */
	public static String getFileExt(File file) {
		String absolutePath = file.getAbsolutePath();
		String ext = null;
		
		if (absolutePath.endsWith(".jpeg")) 
		{
			ext = ".jpeg";
		}
	    else if(absolutePath.endsWith(".jpg")) 
		{
		    ext = ".jpg";
		}
	    else if (absolutePath.endsWith(".png")) 
		{
		  ext = ".png";

	    } else if (absolutePath.endsWith(".ncx")) {
			ext = ".ncx";
		}
		else if(absolutePath.endsWith(".opf")) {
			ext = ".opf";
		}
		return ext;

	}

}
