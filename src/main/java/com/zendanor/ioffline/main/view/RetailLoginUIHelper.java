/*
 * Runs a retail sign-in form that lives either in a dialog over the shelf screen or in a
 * standalone login activity, and binds views, fonts and listeners for whichever host the
 * constructor received. Callers must call setPublisherAccount before updateviews, which fills the
 * header, connect line and logo from that account. Tapping the sign button checks the fields and
 * the network, then starts a LoginTask that hands the login itself to the host's doLogin. On
 * success the task stores a 30-day date once in preferences and passes control to onLoginFinish.
 * The host is told apart by whether mRetailDialog is null, or by the runtime type of the context.
 */
package com.zendanor.ioffline.main.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.FontHelper;
import com.zendanor.ioffline.commons.ObjectUtils;
import com.zendanor.ioffline.db.model.Account;
import com.zendanor.ioffline.db.model.Shelf;
import com.zendanor.ioffline.dbcontroller.Controller;
import com.zendanor.ioffline.dbcontroller.DBControllerFactory;
import com.zendanor.ioffline.main.activity.IoffLineAddShelf;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.activity.RetailLoginActivity;
import com.zendanor.ioffline.main.adapters.PopupAdapter;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;
import com.zendanor.ioffline.sdk.webservice.download.ThumbnailManager;
import com.zendanor.ioffline.security.NetworkUtil;

import java.io.File;

/**
 * Also serves as the focus listener for both text fields, so the keyboard can be hidden once
 * neither field holds focus.
 */
public class RetailLoginUIHelper implements View.OnFocusChangeListener {
    private static final String TAG = RetailLoginUIHelper.class.getSimpleName();
    /**
     * Message resources ordered by outcome: index 0 is a failed login, 1 a successful one and 2
     * the device limit.
     */
    private static final int loginMessage[] = {R.string.loginFailed, R.string.loginSucces, R.string.maximumDeviceLimit};
    /**
     * Size in pixels of the fallback app icon used when no cached logo exists, giving a 100 by 100
     * bitmap.
     */
    public static final int requiredImageHieght = 100;
    public static final int requiredImageWidth = 100;
    public EditText editTextusername;
    public EditText editTextPassword;
    private TextView accontHeader,ipc_connect,ipc_login_msg;
    private MaterialButton linkButton;
    ImageView retail_image;
    Paint paint = new Paint();
    /**
     * Account whose name and logo the form shows and which LoginTask passes to the host's doLogin;
     * it stays null until setPublisherAccount runs.
     */
    private Account mRetailAccount;
    /**
     * Set only by the dialog constructor; initViews, clearText and the close button use a non-null
     * value to pick the dialog branch.
     */
    private Dialog mRetailDialog;
    private RetailLoginActivity mRetailLoginActivity;
    private ImageView img_close;
    private IoffLineShelf shelfContext;
    private Controller mController;
    /**
     * Looked up by name at construction; its id is sent as the sort_type extra after a login from
     * the shelf dialog.
     */
    private Shelf allBookShelf;

    /**
     * The window background is made transparent so only the layout's own drawing shows. Views are
     * bound before listeners are attached, because setUpClickListeners dereferences linkButton.
     */
    public RetailLoginUIHelper(Dialog mRetailDialog, IoffLineShelf context) {
        this.mRetailDialog = mRetailDialog;
        this.mRetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.mRetailDialog.getWindow().getAttributes().windowAnimations = R.style.new_account_dialog;
        shelfContext = context;
        setUpViews(shelfContext);
        FontHelper.applyFont(context, mRetailDialog.findViewById(R.id.ipc_retail_dialog),"fonts/OpenSans-Regular.ttf");
        setUpClickListeners(shelfContext);
        mController = DBControllerFactory.getDBController(2, context);
//        Initializing a default ALL_BOOK shelf
        allBookShelf = mController.getShelfByShelfName("ALL BOOKS");
    }

    /**
     * Views are found in the activity's own layout. That layout has no close image here, so
     * img_close stays null and no close listener is attached.
     */
    public RetailLoginUIHelper(RetailLoginActivity retailLoginActivity) {
        mRetailLoginActivity = retailLoginActivity;
        setUpViews(mRetailLoginActivity);
        FontHelper.applyFont(retailLoginActivity, mRetailLoginActivity.findViewById(R.id.retail_loginactivity_layout), "fonts/OpenSans-Regular.ttf");
        setUpClickListeners(mRetailLoginActivity);
        mController = DBControllerFactory.getDBController(2, retailLoginActivity);
        //        Initializing a default ALL_BOOK shelf
        allBookShelf = mController.getShelfByShelfName("ALL BOOKS");
    }

    /**
     * The context argument is not read; which views get bound depends only on which host field is
     * set.
     */
    public void setUpViews(Context context) {
        initViews();
    }

    /**
     * The dialog branch is used whenever mRetailDialog is set; otherwise mRetailLoginActivity must
     * be non-null. Both branches end by registering this helper as the focus listener of the two
     * fields.
     */
    private void initViews() {
        if (mRetailDialog != null) {
            accontHeader = (TextView) mRetailDialog.findViewById(R.id.ipc_account);
            ipc_connect = (TextView) mRetailDialog.findViewById(R.id.ipc_connect);
            ipc_login_msg=(TextView)mRetailDialog.findViewById(R.id.ipc_login_msg);
            retail_image = (ImageView) mRetailDialog.findViewById(R.id.retail_image);
            editTextusername = (EditText) mRetailDialog.findViewById(R.id.username);
            editTextPassword = (EditText) mRetailDialog.findViewById(R.id.password);
            linkButton = (MaterialButton) mRetailDialog.findViewById(R.id.sign);
            img_close = (ImageView) mRetailDialog.findViewById(R.id.img_close);
        } else {
            accontHeader = (TextView) mRetailLoginActivity.findViewById(R.id.ipc_account);
            ipc_connect = (TextView) mRetailLoginActivity.findViewById(R.id.ipc_connect);
            ipc_login_msg = (TextView) mRetailLoginActivity.findViewById(R.id.ipc_login_msg);
            retail_image = (ImageView) mRetailLoginActivity.findViewById(R.id.retail_image);
            editTextusername = (EditText) mRetailLoginActivity.findViewById(R.id.username);
            editTextPassword = (EditText) mRetailLoginActivity.findViewById(R.id.password);
            linkButton = (MaterialButton) mRetailLoginActivity.findViewById(R.id.sign);
        }
        editTextusername.setOnFocusChangeListener(this);
        editTextPassword.setOnFocusChangeListener(this);
    }

    /**
     * Only the dialog host clears its fields; in the activity form the typed values stay.
     */
    private void clearText() {
        if (mRetailDialog != null) {
            editTextusername = (EditText) mRetailDialog.findViewById(R.id.username);
            editTextusername.setText("");
            editTextPassword = (EditText) mRetailDialog.findViewById(R.id.password);
            editTextPassword.setText("");
        }
    }

    /**
     * mRetailAccount is dereferenced without a check, so setPublisherAccount must come first. The
     * Roboto fonts set here replace the OpenSans font applied in the constructor: medium for the
     * header, connect line and button, and light for the message and both fields.
     */
    public void updateviews(Context context) {
        Typeface font = Typeface.createFromAsset(context.getResources()
                .getAssets(), "fonts/Roboto-Medium.ttf");
        accontHeader.setTypeface(font);
        ipc_connect.setTypeface(font);
        linkButton.setTypeface(font);
        Typeface font1 = Typeface.createFromAsset(context.getResources()
                .getAssets(), "fonts/Roboto-Light.ttf");
        ipc_login_msg.setTypeface(font1);
        editTextusername.setTypeface(font1);
        editTextPassword.setTypeface(font1);
        String htmlMesssage = "<html><body>"
                + "<u>"
                + mRetailAccount.getAccountName()
                + "</u>"
                + "</body></html>";
        accontHeader.setText(mRetailAccount.getAccountName());
        String connectText= context.getResources().getString(R.string.ipc_connect);
        // The ipc_connect string is a format whose placeholder takes the account name. The content
        // description is filled the same way, so screen readers announce the same account.
        ipc_connect.setText(String.format(connectText, mRetailAccount.getAccountName()));
        String contentDessText= context.getResources().getString(R.string.content_description_ipc_connect);
        ipc_connect.setContentDescription(String.format(contentDessText, mRetailAccount.getAccountName()));

        BitmapFactory.Options options = null;
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The logo is looked up first in the memory cache and then in the disk cache, both keyed
        // by account name. If neither has it, the app icon is scaled to 100 by 100 without
        // filtering.
        Bitmap mbitmap = ThumbnailManager.getBitmapFromMemoryCache(mRetailAccount.getAccountName());
        if (mbitmap != null) {
            retail_image.setImageBitmap(mbitmap);
        } else {
            Bitmap bitmap1 = ThumbnailManager.getBitmapFromDiskcache(mRetailAccount.getAccountName());
            if (bitmap1 != null) {
                retail_image.setImageBitmap(bitmap1);
            } else {
                Bitmap b1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
                Bitmap b2 = Bitmap.createScaledBitmap(b1, requiredImageWidth, requiredImageHieght, false);
                retail_image.setImageBitmap(b2);
            }
        }
        // Emptying the fields on every refresh means reopening the dialog for another account does
        // not show the earlier credentials.
        clearText();
    }

    /**
     * The local logo path is the root folder plus the URL's part after its last slash. For
     * example, ".../logos/shop.png" gives rootfilePath + separator + "shop.png". A URL with no
     * slash gives index -1, so the whole string is used.
     */
    private String getfilePath(Account mRetailAccount) {
        int index = mRetailAccount.getLogoUrl().lastIndexOf("/");
        String filepath = PopupAdapter.rootfilePath + File.separator + mRetailAccount.getLogoUrl().substring((index + 1));
        return filepath;
    }

    /**
     * Derives the same path as getfilePath, but a null logo URL returns false instead of throwing.
     */
    public boolean isFileExist(Account mRetailAccount) {
        if (mRetailAccount.getLogoUrl() != null) {

            int index = mRetailAccount.getLogoUrl().lastIndexOf("/");
            String filepath = PopupAdapter.rootfilePath + File.separator + mRetailAccount.getLogoUrl().substring((index + 1));
            File file2 = new File(filepath);
            boolean logofileExist = file2.exists();

            return logofileExist;
        } else {
            return false;
        }
    }

    private void setUpClickListeners(final Context context) {

        // Empty fields are checked before the network result, so an empty username or password
        // shows the credentials toast even when offline.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Editable userNameTextBox = editTextusername.getEditableText();
                final Editable passwordTextBox = editTextPassword.getEditableText();
                final String userName = userNameTextBox.toString();
                final String password = passwordTextBox.toString();
                boolean netStatus = NetworkUtil.checkConnectionFromService(context);
                if (userName != null && password != null && !password.equals("") && !userName.equals("")) {
                    if (netStatus) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden before the task's progress dialog appears.
                        imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);
                        // THREAD_POOL_EXECUTOR lets the login run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        new LoginTask(context, userName, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(context, "Please check your network connection.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Please provide valid login credentials.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Only the dialog layout provides a close image, so only that host gets a dismiss handler.
        if (img_close != null) {
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRetailDialog != null) {
                        mRetailDialog.dismiss();
                    }
                }
            });
        }
    }

    public void setPublisherAccount(Account account) {
        this.mRetailAccount = account;

    }


    /**
     * Both fields always change focusability together. The password cursor is made visible
     * whatever the flag, and focus moves to the username only when enabling.
     */
    public void setEditTextFocus(boolean isTrue){
        editTextusername.setFocusable(isTrue);
    	editTextPassword.setFocusable(isTrue);

    	editTextusername.setFocusableInTouchMode(isTrue);
    	editTextPassword.setFocusableInTouchMode(isTrue);

        editTextPassword.setCursorVisible(true);
        if(isTrue){
            editTextusername.requestFocus();
        }
    }

    /**
     * Replaces the username listener set in initViews with one that forces the keyboard open on
     * every focus change, whether gained or lost. A tap on the field enables focus on both fields.
     */
    private void setUpFocusListener(final Context context) {
        editTextusername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextusername, InputMethodManager.SHOW_FORCED);
            }
        });

        editTextusername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailLoginUIHelper.this.setEditTextFocus(true);
            }
        });
    }

    /**
     * Does the same for the password field, replacing its listener from initViews.
     */
    private void setUpFocusListener1(final Context context) {
        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextPassword, InputMethodManager.SHOW_FORCED);
            }
        });

        editTextPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RetailLoginUIHelper.this.setEditTextFocus(true);
            }
        });
    }

    /**
     * One task is created per tap and runs the host's login off the main thread while a blocking
     * progress dialog covers the form.
     */
    class LoginTask extends AsyncTask<Void, Void, String> {

        /**
         * Built as non-cancelable, and TransparentDialog ignores back, so the user cannot close it
         * while the login runs.
         */
        private TransparentDialog mProgressBar;
        private String username = null;
        private String password = null;



        /**
         * Runs on the UI thread before doInBackground; the dialog and context it uses are already
         * set in the constructor.
         */
        @Override
        protected void onPreExecute() {

            mProgressBar.setMessage(mContext.getResources().getString(R.string.loggingin_progress_dialog));
            mProgressBar.show();
            super.onPreExecute();
        }


        ServiceClient client;
        Context mContext;
        Account account = null;

        LoginTask(Context context, String tusername, String tpswd) {
            mContext = context;
            client = BookstoreClient.getInstance(mContext);
            username = tusername;
            password = tpswd;
            mProgressBar = new TransparentDialog(mContext);
            mProgressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressBar.setIndeterminate(true);
            mProgressBar.setCancelable(false);
            mProgressBar.setCanceledOnTouchOutside(false);
        }


        /**
         * Returns "cancelled" if the task was cancelled at any point, even after doLogin returned.
         * AsyncTask then calls onCancelled instead of onPostExecute. Otherwise it returns the
         * host's message, where null or "No Error" means success.
         */
        @Override
        protected String doInBackground(Void... params) {
            String message = null;
            if (!isCancelled()) {
                message = doLogin();
            }
            if (isCancelled()) {
                return "cancelled";
            }
            return message;
        }

        /**
         * Any context that is not an IoffLineShelf is cast to RetailLoginActivity, so any other
         * context type throws ClassCastException. This runs on the background thread, so the
         * host's doLogin must not touch views.
         */
        private String doLogin() {
            if (mContext instanceof IoffLineShelf) {
                return ((IoffLineShelf) mContext).doLogin(username,password,mRetailAccount);
            } else {
                return ((RetailLoginActivity) mContext).doLogin(username,password,mRetailAccount);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String message) {
            mProgressBar.dismiss();
            if (message == null || message.equals("No Error")) {
                try {
                    // Computes the date 30 days from now and stores it under resultantDay only if
                    // no value exists yet. The first successful login fixes the date and later
                    // logins do not move it. Any exception is printed and swallowed so that
                    // onLoginFinish still runs.
                    String formattedEndTime = ObjectUtils.addDaysToCurrentDate(30);
                    Log.i("TimeCheck","ResultantDay=> "+formattedEndTime);
                    if(formattedEndTime != null) {
                        SharedPreferences preferences = mContext.getSharedPreferences("com.zendanor.ioffline.rating",Context.MODE_PRIVATE);
                        String loaclPreviordelevel = preferences.getString("resultantDay", null);
                        if (loaclPreviordelevel==null){
                            preferences.edit().putString("resultantDay", formattedEndTime).apply();
                        }
                    }

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                onLoginFinish(mContext);
            } else {
                Log.d("CHECk", "Result = " + message);
                Toast toast = Toast.makeText(mContext, "Login Failed: " + message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                editTextusername.setFocusableInTouchMode(true);
                editTextusername.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editTextusername, InputMethodManager.SHOW_IMPLICIT);
            }
            super.onPostExecute(message);
        }
    }

    void onLoginStart(final Context context) {
        if (context instanceof IoffLineShelf) {
            ((IoffLineShelf) context).onLoginStart();
        } else {
            ((RetailLoginActivity) context).onLoginStart();
        }
    }

    /**
     * For the shelf host it notifies the shelf and opens the add-shelf screen with the retail
     * type, account id, all-books shelf id, stored colour and logged-in flag. It launches through
     * startResultActivityWithAnimation and then calls the shelf's onStopActivity. For the activity
     * host it only calls onLoginFinish.
     */
    void onLoginFinish(final Context context) {
        if (context instanceof IoffLineShelf) {

            ((IoffLineShelf) context).onLoginFinish();
            Intent addshelfIntent = new Intent(context, IoffLineAddShelf.class);
            addshelfIntent.putExtra("ADDSHELF_TYPE", "RETAILUSER");
            addshelfIntent.putExtra("ACCOUNTID", mRetailAccount.getAccountId());
            addshelfIntent.putExtra("sort_type", allBookShelf.getShelfId());
            addshelfIntent.putExtra("color", ((IoffLineShelf) context).getFromPersistenceStorage());
            addshelfIntent.putExtra("isLoggedIn",true);
            ((IoffLineShelf)context).startResultActivityWithAnimation(addshelfIntent,3);
            ((IoffLineShelf)context).onStopActivity();
        } else {

            ((RetailLoginActivity) context).onLoginFinish();
        }

    }

    /**
     * Fires for both fields and hides the keyboard only when neither one is focused, so moving
     * between username and password keeps it open.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!(editTextusername.isFocused() || editTextPassword.isFocused())){
            hideKeyboard(editTextusername);
            hideKeyboard(editTextusername);
        }
    }

    private void hideKeyboard(EditText editText) {
        // The view's own context also works when no shelf context was given
        ((InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

}
