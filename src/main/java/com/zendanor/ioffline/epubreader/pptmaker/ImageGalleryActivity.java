/*
 * Shows a book's images in a swipeable pager with a centred thumbnail strip, and lets the user add
 * the current image to a new or existing presentation through the bookstore client and DB
 * controller. onCreate reads the image paths and the book from the intent extras and binds the
 * pager and thumbnail adapters. selectImagePositionInListView keeps the two adapters in step and
 * records currentImageIndex. The presentation button opens a dialog listing the user's
 * presentations: picking or typing an existing name appends an image record and rewrites the
 * presentation's image count, while a new name creates the presentation row, records it through
 * queryPresentationAccount and stores the image. enableThumnails switches between the details
 * panel and the thumbnail strip, and mHLVShown lets Back close the strip before leaving the
 * screen.
 */
package com.zendanor.ioffline.epubreader.pptmaker;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.BookItem;
import com.zendanor.ioffline.db.model.ImagePresentationItem;
import com.zendanor.ioffline.db.model.OfflineConfigItem;
import com.zendanor.ioffline.db.model.PresentationItem;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.epubreader.activity.ReaderActivity;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.reader.EPUBManager;
import com.zendanor.ioffline.security.Security;
import com.zendanor.ioffline.security.SecurityProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves as the click listener for its own toolbar buttons and is passed to ViewPagerAdapter as
 * its UpdateAdpater, so page changes reported by that adapter come back through updateImage.
 */
public class ImageGalleryActivity extends AppCompatActivity implements View.OnClickListener, UpdateAdpater {

    private static final String TAG = ImageGalleryActivity.class.getSimpleName();
    /**
     * Intent extra keys under which the caller passes the image path array, a single image path
     * and the serialized BookItem.
     */
    public static final String EPUB_IMAGE_AARAY_PATH_IN_GALLERY = "imageArrayPath";
    public static final String EPUB_IMAGE_PATH_IN_GALLERY = "imagePath";
    public static final String EPUB_BOOKITEM_IN_GALLERY = "PPT_BOOKITEM";
    private static int mLastSelectedImage = 0;
    /**
     * Index of the selected image, written only by selectImagePositionInListView; it is 0 when
     * onCreate binds the pager, so the gallery opens on the first image.
     */
    int currentImageIndex;

    String imgPath;
    /**
     * The same paths are held as an array for ViewPagerAdapter and as a list for the thumbnail
     * adapter and the button handlers; handlers index the list by the pager's current item, so
     * both must keep the same order.
     */
    String imagePathUpdatedArray[];
    String imgPathArray[];
    List<String> imagePathUpdatedArrayList;

    TextView textViewImageDescription, textViewChapterName;
    ViewPager viewPagerImageGallery;
    ImageButton imageButtonClose, imageButtonLeftNavigation, imageButtonRightNavigation, imageButtonthumnails,
            imageButtondownload, imageButtonppt;
    ImageView imageViewEnlargedImage;
    LinearLayout linearLayoutImagePreview, linearLayoutDivider;
    RelativeLayout relativeLayoutImagesList, relativeLayoutViewPager, relativeLayoutPptDetails;
    ViewPagerAdapter viewPagerAdapter;
    ServiceClient client;
    String chapterName;
    HorizontalListApater adapter;
    HorizontalListView horizontalListView;


    private CenterLockHorizontalScrollview mCLHScrollView;
    private BookItem mPptBookItem;

    private Controller mDBController;
    PPTListApater dialogAdpter;
    public final String IMAGE_DOWNLOAD_FOLDER = "Downloads";
    /**
     * Fade animations whose 1000 ms duration is set in onCreate.
     */
    final Animation in = new AlphaAnimation(0.0f, 1.0f);
    final Animation out = new AlphaAnimation(1.0f, 0.0f);
    private Security mSecurity;
    /**
     * Reset to null each time the presentation dialog opens and passed as the search argument to
     * getPresentationData.
     */
    private String searchTextEntered = null;
    /**
     * Last name typed in the new-presentation field, with double quotes removed and single quotes
     * doubled, e.g. O"Neil's becomes ONeil''s.
     */
    private String createdPptEntered = null;
    int currIndex = 0;
    /**
     * True after the thumbnails button opens the strip; enableThumnails(true) clears it, and
     * onBackPressed uses it to close the strip instead of finishing.
     */
    private boolean mHLVShown = false;
    private OfflineConfigItem mConfigItem;
    /**
     * Trimmed texts of the two dialog fields, captured when Add is tapped; checkDuplicatePPTName
     * reads stringCreatePpt directly.
     */
    String stringExistingPpt;
    String stringCreatePpt;
    /**
     * Presentations shown in the dialog; list row positions are used as indexes into this list.
     */
    List<PresentationItem> itemsPPT;
    /**
     * Id of the chosen existing presentation, set by tapping a row or by name lookup in
     * addImageToExistingPPT.
     */
    String pptId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epubreader_imagegallery_updated);
        mSecurity = SecurityProvider.getSecurityModule(ImageGalleryActivity.this, 0);
        mDBController = DBControllerFactory.getDBController(2, this);

        in.setDuration(1000);
        out.setDuration(1000);
        client = BookstoreClient.getInstance(this);
        imagePathUpdatedArrayList = new ArrayList<String>();
        // When extras exist they must hold the path array, since the for-each loop below throws on
        // a null array.
        if (getIntent().getExtras() != null) {
            imgPath = getIntent().getExtras().getString(EPUB_IMAGE_PATH_IN_GALLERY);
            imgPathArray = (String[]) getIntent().getExtras().getStringArray(EPUB_IMAGE_AARAY_PATH_IN_GALLERY);
            mPptBookItem = (BookItem) getIntent().getExtras().getSerializable(EPUB_BOOKITEM_IN_GALLERY);
            // The list copy is turned back into an array so that the pager and the thumbnail strip
            // start from identical contents.
            for (String path : imgPathArray) {
                imagePathUpdatedArrayList.add(path);
            }
            imagePathUpdatedArray = new String[imagePathUpdatedArrayList.size()];
            imagePathUpdatedArrayList.toArray(imagePathUpdatedArray);

        }

        initLayout();
        chapterName = getChapterName();

        enableThumnails(true);

        // Passing this as the callback routes the adapter's page updates to updateImage.
        viewPagerAdapter = new ViewPagerAdapter(this, imagePathUpdatedArray, this);
        viewPagerImageGallery.setAdapter(viewPagerAdapter);
        viewPagerImageGallery.setCurrentItem(currentImageIndex);
        viewPagerImageGallery.setOnPageChangeListener(new DetailOnPageChangeListener());
        // A thumbnail tap highlights that image, keeps the strip visible through
        // enableThumnails(false) and moves the pager to the same position.
        adapter = new HorizontalListApater(this, imagePathUpdatedArrayList, new ImageSelection() {
            @Override
            public void imageIndex(int position) {
                selectImagePositionInListView(position);
                enableThumnails(false);
                viewPagerImageGallery.setCurrentItem(position);
            }
        });
        mCLHScrollView.setAdapter(this, adapter);
        // Highlights the starting thumbnail, which matches the pager because both use
        // currentImageIndex.
        selectImagePositionInListView(currentImageIndex);
        // Download stays hidden in this screen, although its listener is still registered.
        imageButtondownload.setVisibility(View.GONE);
        // Runs after enableThumnails(true), which made the divider visible, so this order keeps it
        // hidden when the screen first appears.
        linearLayoutDivider.setVisibility(View.GONE);
    }

    /**
     * Returns the title of the current chapter, preferring the TOC entry whose href matches the
     * chapter source without its anchor.
     */
    private String getChapterName() {
        EPUBManager manager = client.getEPUBManager();

        String source = "";
        // Any failure reading the current TOC item gives an empty chapter name instead of an
        // exception.
        try {

            TOCItem TOCItem = manager.getTocItem();
            source = manager.getChapterSrc(TOCItem);
        } catch (Exception e) {
            return "";
        }

        // For a source like ch3.xhtml#fig2 the anchor is cut at the first '#', leaving ch3.xhtml,
        // which is compared case-insensitively with each item's complete href.
        if (source.contains("#")) {// if anchor exist in path, find the title
            int index = source.indexOf("#");
            String fileName = source.substring(0, index);

            List<TOCItem> items = manager.getItems();

            if (null != items) {
                for (int i = 0; i < items.size(); i++) {
                    TOCItem TOCItem = items.get(i);

                    if (TOCItem.getCompleteHref().equalsIgnoreCase(fileName)) {
                        return TOCItem.getTitle();
                    }
                }
            }

        }
        // Reached when the source has no anchor or no TOC item matches; the manager's own name for
        // the current TOC item is used.
        return manager.getChapterName(manager.getTocItem());
    }

    /**
     * Single point that updates the selection index and the thumbnail adapter's highlight; the
     * pager is moved separately by the callers that need it.
     */
    private void selectImagePositionInListView(int position) {
        currentImageIndex = position;
        adapter.selectImage(position);

    }

    /**
     * Must run before any adapter or visibility call in onCreate, since those use the fields
     * assigned here.
     */
    private void initLayout() {
        textViewChapterName = (TextView) findViewById(R.id.textViewChapterName);
        imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose);
        imageButtonLeftNavigation = (ImageButton) findViewById(R.id.imageButtonLeftNavigation);
        imageButtonRightNavigation = (ImageButton) findViewById(R.id.imageButtonRightNavigation);
        imageButtonthumnails = (ImageButton) findViewById(R.id.imageButtonthumnails);
        imageButtondownload = (ImageButton) findViewById(R.id.imageButtondownload);
        imageButtonppt = (ImageButton) findViewById(R.id.imageButtonppt);
        textViewImageDescription = (TextView) findViewById(R.id.textViewImageDescription);
        relativeLayoutPptDetails = (RelativeLayout) findViewById(R.id.relativeLayoutPptDetails);
        relativeLayoutViewPager = (RelativeLayout) findViewById(R.id.relativeLayoutViewPager);
        linearLayoutDivider = (LinearLayout) findViewById(R.id.linearLayoutDivider);
        linearLayoutImagePreview = (LinearLayout) findViewById(R.id.linearLayoutImagePreview);
        imageViewEnlargedImage = (ImageView) findViewById(R.id.imageViewEnlargedImage);
        horizontalListView = (HorizontalListView) findViewById(R.id.horizontalListView);
        // The plain horizontal list starts hidden; the centre-lock scroll view is the strip that
        // gets the adapter.
        horizontalListView.setVisibility(View.GONE);
        mCLHScrollView = (CenterLockHorizontalScrollview) findViewById(R.id.centralLockListView);
        relativeLayoutImagesList = (RelativeLayout) findViewById(R.id.relativeLayoutImagesList);
        viewPagerImageGallery = (ViewPager) findViewById(R.id.viewPagerImageGallery);
        imageButtonClose.setOnClickListener(this);
        imageButtonLeftNavigation.setOnClickListener(this);
        imageButtonRightNavigation.setOnClickListener(this);
        imageButtonthumnails.setOnClickListener(this);
        imageButtondownload.setOnClickListener(this);
        imageButtonppt.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The listener is set again on each resume, replacing the previous one; a tap selects the
        // image, restores the details panel and moves the pager.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                selectImagePositionInListView(position);
                enableThumnails(true);
                viewPagerImageGallery.setCurrentItem(position);

            }

        });
        super.onResume();
    }

    /**
     * The slide-out transition is applied after super.finish so the close button leaves with that
     * animation.
     */
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonClose:
                finish();
                break;
            case R.id.imageButtonthumnails:
                mHLVShown = true;
                enableThumnails(false);
                break;
            case R.id.imageButtondownload:
                // The image to copy is taken from the list at the pager's current position, not
                // from currentImageIndex.
                copyImageToDiffDirectory(imagePathUpdatedArrayList.get((viewPagerImageGallery.getCurrentItem())));
                break;
            case R.id.imageButtonppt:
                // This case has no break and continues into default, which only breaks.
                showAddPPtWindow(imagePathUpdatedArrayList.get((viewPagerImageGallery.getCurrentItem())));
            default:
                break;

        }

    }

    private void copyImageToDiffDirectory(String imageSourcePath) {
        String imageName = getImageNamefromPath(imageSourcePath);

        String externalFilesDirPath = (this.getExternalFilesDir(null)).toString();
        String createFolderForImage = externalFilesDirPath + File.separator + (IMAGE_DOWNLOAD_FOLDER);
        File did = new File(createFolderForImage);
        // mkdir creates only this last folder level, whose parent is the app's external files
        // directory.
        if (!did.exists()) {
            did.mkdir();
        }

        String path = externalFilesDirPath + File.separator + (IMAGE_DOWNLOAD_FOLDER) + File.separator + imageName;
        File f = new File(imageSourcePath);
        File df = new File(path);

        try {
            if (f.exists()) {
                InputStream ins = new FileInputStream(f);
                OutputStream ous = new FileOutputStream(df);
                byte[] buff = new byte[1024];
                int len;
                // Copies in 1 KB chunks until read reports end of stream.
                while ((len = ins.read(buff)) > 0) {
                    ous.write(buff, 0, len);
                }
                ins.close();
                ous.close();
                Toast.makeText(getApplicationContext(), "Image Copied Successfully to : " + path, Toast.LENGTH_LONG).show();
            } else {
                Log.e(TAG, "Copy file failed. Source file missing.");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "Exception------ NullPointerException " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception------  " + e.toString());
        }

    }

    /**
     * Keeps the text after the last '/', e.g. a/b/c.png gives c.png; a path without '/' is
     * returned whole.
     */
    private String getImageNamefromPath(String path) {
        String imageName = path.substring(path.lastIndexOf("/") + 1);
        return imageName;
    }

    /**
     * Builds and shows the add-to-presentation dialog for one image; the two text fields clear
     * each other when edited, and Add uses the existing name when it is filled, otherwise the new
     * name.
     */
    private void showAddPPtWindow(final String imageSourcePath) {
        pptId = null;
        searchTextEntered = null;
        final Account account = mDBController.getAccountByAccountId(mPptBookItem.getAccountId());
        final String accountId = getAccountIdForBook(account, mPptBookItem);
        // Book types 13 and 16 query by the raw user id and institution id plus user id; other
        // types use the decrypted user id from the account and the id from getAccountIdForBook.
        if (mPptBookItem.getBookType() == 13
                || mPptBookItem.getBookType() == 16) {
            itemsPPT = mDBController.getPresentationData(searchTextEntered,
                    mPptBookItem.getUserId(), mPptBookItem.getInstitutionID() + mPptBookItem.getUserId());
        } else {
            itemsPPT = mDBController.getPresentationData(searchTextEntered,
                    mSecurity.decryptUserId(account.getUserId()), accountId);
        }
        final Dialog dialog = new Dialog(ImageGalleryActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.create_add_presentation);
        final Button buttonAdd = (Button) dialog.findViewById(R.id.buttonAdd);
        final EditText editTextExistingPpt = (EditText) dialog.findViewById(R.id.editTextExistingPpt);
        final EditText editTextCreatePpt = (EditText) dialog.findViewById(R.id.editTextCreatePpt);
        final ListView listViewExistingPpt = (ListView) dialog.findViewById(R.id.listViewExistingPpt);
        dialogAdpter = new PPTListApater(this, itemsPPT);
        listViewExistingPpt.setAdapter(dialogAdpter);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int orientation = display.getOrientation();
        if (orientation == 0) {
            RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutMain);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            // The dialog height is display height times the percentage over 100; for a 1920 px
            // height at orientation 0 the percentage is 70, so 1920 * 70 / 100 = 1344 px.
            int calculatedHeight = calculateHeight(display.getHeight(), orientation);
            int calulatedWidth = display.getHeight() * calculatedHeight;
            int finalHeight = calulatedWidth / 100;
            layoutParams.height = finalHeight;
            relativeLayout.setLayoutParams(layoutParams);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutMain);
            ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
            int calculatedHeight = calculateHeight(display.getHeight(), orientation);
            int calulatedWidth = display.getHeight() * calculatedHeight;
            int finalHeight = calulatedWidth / 100;
            layoutParams.height = finalHeight;
            relativeLayout.setLayoutParams(layoutParams);
        }

        editTextCreatePpt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a new name clears the existing-name field, so only one of the two is
                // filled when Add is tapped.
                editTextExistingPpt.getEditableText().clear();
                createdPptEntered = s.toString();
                createdPptEntered = createdPptEntered.replace("\"", "");
                createdPptEntered = createdPptEntered.replace("'", "''");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // createdPptEntered has already been set by onTextChanged, so Add is enabled after
                // any edit of this field.
                if (createdPptEntered != null) {
                    buttonAdd.setClickable(true);
                    buttonAdd.setEnabled(true);
                } else {
                    buttonAdd.setClickable(false);
                    buttonAdd.setEnabled(false);
                }
            }
        });
        editTextExistingPpt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing an existing name clears the new-name field, then filters the list with
                // the lower-cased text in the default locale.
                editTextCreatePpt.getEditableText().clear();
                String text = editTextExistingPpt.getText().toString().toLowerCase(Locale.getDefault());
                // Add is enabled whenever a presentation list was loaded, even if the filter
                // leaves no rows.
                if (itemsPPT != null) {
                    dialogAdpter.filter(text);

                    buttonAdd.setClickable(true);
                    buttonAdd.setEnabled(true);

                } else {
                    buttonAdd.setClickable(false);
                    buttonAdd.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When a search text is set, presentations are reloaded with it and a new adapter
                // is built; Add is enabled only when that query returns at least one row.
                if (searchTextEntered != null) {
                    final Account account = mDBController.getAccountByAccountId(mPptBookItem.getAccountId());
                    final String accountId = getAccountIdForBook(account, mPptBookItem);
                    if (mPptBookItem.getBookType() == 13
                            || mPptBookItem.getBookType() == 16) {
                        itemsPPT = mDBController.getPresentationData(searchTextEntered,
                                mPptBookItem.getUserId(), mPptBookItem.getInstitutionID() + mPptBookItem.getUserId());
                    } else {
                        itemsPPT = mDBController.getPresentationData(searchTextEntered,
                                mSecurity.decryptUserId(account.getUserId()), accountId);
                    }
                    dialogAdpter = new PPTListApater(dialog.getContext(), itemsPPT);
                    if (itemsPPT != null) {
                        if (itemsPPT.size() > 0) {
                            buttonAdd.setClickable(true);
                            buttonAdd.setEnabled(true);

                        } else {
                            buttonAdd.setClickable(false);
                            buttonAdd.setEnabled(false);
                        }
                    } else {
                        buttonAdd.setClickable(false);
                        buttonAdd.setEnabled(false);
                    }
                }
                if (dialogAdpter.getCount() != 0) {
                    Log.i(TAG, "editTextExistingPpt onTextChanged ppt found" );
                }
                // The list is rebound to the current adapter after every edit so it shows either
                // the filtered or the newly queried rows.
                listViewExistingPpt.setAdapter(dialogAdpter);
                dialogAdpter.notifyDataSetChanged();

            }
        });

        buttonAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stringExistingPpt = editTextExistingPpt.getEditableText().toString().trim();
                stringCreatePpt = editTextCreatePpt.getEditableText().toString().trim();
                // A filled existing-name field takes priority over the new-name field; its success
                // toast is shown before the image is stored.
                if (stringExistingPpt != null && stringExistingPpt.length() > 0) {
                    Toast.makeText(getApplicationContext(), "Image added to the existing presentation", Toast.LENGTH_LONG).show();
                    addImageToExistingPPT(stringExistingPpt, imageSourcePath);
                    dialog.dismiss();
                } else if (stringCreatePpt != null && stringCreatePpt.length() > 0) {
                    // Names are compared case-insensitively, so entering biology when Biology
                    // exists keeps the dialog open and clears the field.
                    if (checkDuplicatePPTName(itemsPPT)) {
                        Toast.makeText(getApplicationContext(), "Presentation Exists, Create New Presentation", Toast.LENGTH_LONG).show();
                        editTextCreatePpt.getEditableText().clear();
                    } else {
                        Toast.makeText(getApplicationContext(), "New presentation created and image added to the presentation", Toast.LENGTH_LONG).show();
                        addPresenationtoDB(stringCreatePpt, imageSourcePath);
                        dialog.dismiss();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please create a presentation or choose the existing one", Toast.LENGTH_LONG).show();
                }
            }
        });
        listViewExistingPpt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Stores the tapped presentation's id and copies its name into the search field,
                // which also fires that field's watcher and clears the new-name field.
                pptId = itemsPPT.get(position).getPresentationId();
                editTextExistingPpt.setText(itemsPPT.get(position).getPresentationName());

            }

        });

        dialog.show();
    }

    /**
     * The image is stored first and the count is recomputed afterwards, so noOfImages includes the
     * new image. pptId is set by tapping a list row, or else looked up from the typed name, and it
     * is reset to null each time the dialog opens.
     */
    protected void addImageToExistingPPT(String stringExistingPpt, String imageSourcePath) {
        String createdDate = getCurrentDateTime();
        // Used when no row was tapped; the first case-insensitive name match supplies the id, and
        // without a match pptId stays null.
        if (pptId == null && itemsPPT != null) {
            for (PresentationItem item : itemsPPT) {
                if (stringExistingPpt.equalsIgnoreCase(item.getPresentationName())) {
                    pptId = item.getPresentationId();
                    break;
                }
            }
        }

        addImagePresenationData(createdDate, pptId, stringExistingPpt, imageSourcePath);
        updatePresenationData(createdDate, pptId, stringExistingPpt);


    }

    /**
     * Writes a partial presentation row with the id, recounted image total, update time and state
     * 1 through the client.
     */
    private void updatePresenationData(String createdDate, String pptId, String presenationName) {
        int noofImages = findnoofImages(pptId);
        PresentationItem presentationItem = new PresentationItem();
        presentationItem.setPresentationId(pptId);
        presentationItem.setNoOfImages(noofImages);
        presentationItem.setLastUpdated(createdDate);
        presentationItem.setState(1);
        client.updatePresenation(presentationItem);

    }

    /**
     * Counts the image records stored for the presentation, giving 0 for a null or empty result.
     */
    private int findnoofImages(String pptId) {
        int noofImages = 0;
        List<ImagePresentationItem> imagePresentationItem = client.getImagePresentationData(pptId);
        if (imagePresentationItem != null && imagePresentationItem.size() > 0) {
            noofImages = imagePresentationItem.size();

        }
        return noofImages;
    }

    /**
     * Compares each name with the stringCreatePpt field rather than a parameter, so the Add
     * handler sets that field before calling; a null or empty list gives false.
     */
    protected boolean checkDuplicatePPTName(List<PresentationItem> itemsPPT2) {
        boolean isDuplicatePPT = false;
        if (itemsPPT2 != null && itemsPPT2.size() > 0) {
            for (int i = 0; i < itemsPPT2.size(); i++) {
                if (itemsPPT2.get(i).getPresentationName().equalsIgnoreCase(stringCreatePpt)) {
                    isDuplicatePPT = true;
                }

            }
        }

        return isDuplicatePPT;
    }

    /**
     * The id is the current time in milliseconds cast to int, written as decimal text; the
     * presentation row is stored before the image, so findImageIndex finds no images for a new id
     * and the first image gets index 0.
     */
    protected void addPresenationtoDB(String createPpt, String imageSourcePath) {
        long unixTime = System.currentTimeMillis();
        String pptId = "" + (int) unixTime;
        String createdDate = getCurrentDateTime();
        addPresenationData(createdDate, pptId, createPpt);
        addImagePresenationData(createdDate, pptId, createPpt, imageSourcePath);
    }

    /**
     * Formats the current moment as yyyy-MM-dd HH:mm:ss in GMT using the default locale; only sdf
     * affects the result.
     */
    private String getCurrentDateTime() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Date date = new Date();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        final TimeZone timeZone = TimeZone.getTimeZone("UTC");
        final Calendar calendarInstance = Calendar.getInstance(timeZone);
        final SimpleDateFormat gmtDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        gmtDateFormat.setTimeZone(timeZone);
        String currentdate = sdf.format(date);
        return currentdate;
    }

    /**
     * Builds one image record with a random UUID as image id and status 1; setBookId is called
     * twice and the book item's id, set last, is the one stored.
     */
    private void addImagePresenationData(String createdDate, String pptId, String createPpt, String imageSourcePath) {
        String imageName = getImageNamefromPath(imageSourcePath);
        String OpfPath = getOpfPath(imageSourcePath);
        int imageIndex = findImageIndex(pptId);
        ImagePresentationItem imagePresentationItem = new ImagePresentationItem();
        imagePresentationItem.setPresentationId(pptId);
        imagePresentationItem.setPresentationName(createPpt);
        // Overwritten a few lines below by mPptBookItem.getBookId().
        imagePresentationItem.setBookId(ReaderActivity.bookId);
        imagePresentationItem.setImageId(UUID.randomUUID().toString());
        imagePresentationItem.setImageName(imageName);
        imagePresentationItem.setLocalImageURL(imageSourcePath);
        imagePresentationItem.setImageIndex(imageIndex);
        imagePresentationItem.setOpfPath(OpfPath);
        imagePresentationItem.setChapterName(chapterName);
        imagePresentationItem.setBookId(mPptBookItem.getBookId());
        imagePresentationItem.setAuthorName(mPptBookItem.getAuthor());
        imagePresentationItem.setBookName(mPptBookItem.getBookTitle());
        imagePresentationItem.setStatus(1);
        client.addImagePresenation(imagePresentationItem);
    }

    /**
     * Returns one more than the highest stored image index, or 0 when none exist; indexes 0, 2, 1
     * give 3.
     */
    private int findImageIndex(String pptId2) {
        int maxImageIndex = 0;
        List<ImagePresentationItem> imagePresentationItem = client.getImagePresentationData(pptId2);
        if (imagePresentationItem != null && imagePresentationItem.size() > 0) {

            for (int i = 0; i < imagePresentationItem.size(); i++) {
                if (imagePresentationItem.get(i).getImageIndex() >= maxImageIndex) {
                    maxImageIndex = imagePresentationItem.get(i).getImageIndex();
                }

            }
            maxImageIndex++;
            return maxImageIndex;
        } else {
            return maxImageIndex;
        }
    }

    /**
     * Keeps the path from the last /cover onward without its slash, e.g. /data/book/cover/img.png
     * gives cover/img.png; without /cover the index is -1 + 1 = 0 and the whole path is returned.
     */
    private String getOpfPath(String imageSourcePath) {
        String opfPath = "";
        String OPF_COVER = "/cover";
        opfPath = imageSourcePath.substring(imageSourcePath.lastIndexOf(OPF_COVER) + 1);
        return opfPath;
    }

    /**
     * Creates a local presentation row starting with one image, then calls
     * queryPresentationAccount with the new id, the user and account ids for the book type, 1 and
     * an empty string.
     */
    private void addPresenationData(String createdDate, String pptId, String createPpt) {
        PresentationItem presentationItem = new PresentationItem();
        presentationItem.setPresentationId(pptId);
        presentationItem.setPresentationName(createPpt);
        presentationItem.setNoOfImages(1);
        presentationItem.setLastUpdated(createdDate);
        presentationItem.setCreatedDate(createdDate);
        presentationItem.setLocal(true);
        client.addPresenation(presentationItem);
        final Account account = mDBController.getAccountByAccountId(mPptBookItem.getAccountId());
        final String accountId = getAccountIdForBook(account, mPptBookItem);
        if (mPptBookItem.getBookType() == 13
                || mPptBookItem.getBookType() == 16) {
            mDBController.queryPresentationAccount(pptId, mPptBookItem.getUserId(), mPptBookItem.getInstitutionID() + mPptBookItem.getUserId(), 1, "");
        } else {
            mDBController.queryPresentationAccount(pptId, mSecurity.decryptUserId(account.getUserId()), accountId, 1, "");
        }

    }

    /**
     * Book types 11, 13 and 16 use institution id plus user id. Every other type returns the
     * account's id, so the account must be non-null for them. The callers branch on 13 and 16 and
     * query by institution and user themselves.
     */
    private String getAccountIdForBook(final Account account, final BookItem item) {
        if (item != null) {
            if (item.getBookType() == 11 || item.getBookType() == 13
                    || item.getBookType() == 16) {
                return item.getInstitutionID() + item.getUserId();
            }
        }
        return account.getAccountId();
    }

    /**
     * true shows the description, divider and presentation details and hides the thumbnail strip;
     * false does the reverse, and only true resets mHLVShown.
     */
    private void enableThumnails(boolean open) {

        if (open) {
            textViewImageDescription.setVisibility(View.VISIBLE);
            linearLayoutDivider.setVisibility(View.VISIBLE);
            relativeLayoutPptDetails.setVisibility(View.VISIBLE);
            relativeLayoutImagesList.setVisibility(View.GONE);
            mHLVShown = false;

        } else {

            textViewImageDescription.setVisibility(View.GONE);
            linearLayoutDivider.setVisibility(View.GONE);
            relativeLayoutPptDetails.setVisibility(View.GONE);
            relativeLayoutImagesList.setVisibility(View.VISIBLE);

        }
    }



    /**
     * Keeps the thumbnail selection and the centred strip in step with pager swipes.
     */
    public class DetailOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private int currentPage;
        int oldPos = viewPagerImageGallery.getCurrentItem();

        /**
         * Reads the pager's current item rather than position to update the selection, then
         * records position.
         */
        @Override
        public void onPageSelected(int position) {
            updateImage(viewPagerImageGallery.getCurrentItem());
            currentPage = position;

        }

        public int getCurrentPage() {
            return currentPage;
        }

        @Override
        public void onPageScrolled(int pos, float arg1, int arg2) {
            for (int i = 0; i < imagePathUpdatedArrayList.size(); i++) {
                if (viewPagerImageGallery.getCurrentItem() == pos) {
                    mCLHScrollView.setCenter(pos, imagePathUpdatedArrayList.size());
                }
            }


            super.onPageScrolled(pos, arg1, arg2);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Callback from ViewPagerAdapter; only updates the selection and highlight, since the pager is
     * already on that position.
     */
    @Override
    public void updateImage(int position) {
        selectImagePositionInListView(position);

    }

    /**
     * Same steps as a tap in the hidden list: select the image, restore the details panel and move
     * the pager.
     */
    public void setImageClickEvents(int position) {
        selectImagePositionInListView(position);
        enableThumnails(true);
        viewPagerImageGallery.setCurrentItem(position);
    }

    /**
     * While the strip opened by the thumbnails button is showing, Back restores the details panel
     * and stays on the screen.
     */
    @Override
    public void onBackPressed() {
        if (mHLVShown) {
            enableThumnails(true);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Returns a percentage of the display height for the dialog. Orientation 0 gives 60 above 2000
     * px, 70 from 1600 to 2000 inclusive, and 80 below 1600. Any other orientation gives 70 above
     * 1200, 80 from 725 to 1200 inclusive, and 95 below 725.
     */
    private int calculateHeight(final int height, final int orientation) {
        // The local is final, and Java's flow analysis cannot see that the three height tests
        // cover every int, so each chain needs a closing else to assign it.
        final int percentage;
        if (orientation == 0) {
            if (height > 2000) {
                percentage = 60;
            } else if (height <= 2000 && height >= 1600) {
                percentage = 70;
            } else if (height < 1600) {
                percentage = 80;
            } else {
                percentage = 0;
            }
        } else {
            if (height > 1200) {
                percentage = 70;
            } else if (height <= 1200 && height >= 725) {
                percentage = 80;
            } else if (height < 725) {
                percentage = 95;
            } else {
                percentage = 0;
            }
        }
        return percentage;
    }

}
