/*
 * Static helpers for the books download location, USB device detection, random content keys and
 * shelf-item checks. The download path is computed once, when the class loads, from external
 * storage. Every path helper and the delete in RootAccess build on it.
 */
package com.zendanor.iofflineCommons.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Toast;

import com.zendanor.client.android.bsa.dao.model.ShelfItem;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Utility {

    static WindowManager.LayoutParams layoutParams;
    static Toast toast;
    /**
     * Resolved at class load, so a later change of external storage is not seen.
     */
    private static String DEFUALT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getPath()+File.separatorChar+"book";
 
	
 
	  
    /***
     * checks the usb device plugged to the device returns true or false
     * @param mContext
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean checkUsbConnectedToDevice(Context mContext){
    	boolean isDeviceFound = false;
    	UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    	HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
    	// Any attached device counts, whatever its type; getDeviceList lists devices for which
    	// this device acts as USB host.
    	if(deviceList!=null && !deviceList.isEmpty()){
    		isDeviceFound = true;
    	}
    	return isDeviceFound;
    }

    public static String getExtractedBookPath(ShelfItem bookInfo){
    	// Each book extracts under its own id, so id 42 gives the books directory plus /42.
    	return DEFUALT_DOWNLOAD_PATH+File.separator+bookInfo.getId();
    }

    public static String getBooksPathForAccount(String account){
    	// The account argument is ignored; all accounts share the one directory.
    	return DEFUALT_DOWNLOAD_PATH;
    }
    
    public static String generateRandomUUIDForBookContent(){
		UUID uuid = UUID.randomUUID();
		long mostSigBits = uuid.getMostSignificantBits() ;
		// Uses the same scheme as SecureUUID: the top 64 bits in hex, up to 16 characters, with
		// leading zeros dropped.
		String randomUdid = Long.toHexString(mostSigBits);
		return randomUdid;
	}
    
    public static boolean isCPBook(ShelfItem bookInfo){
    	// True when the trimmed account id is the string 0, so " 0 " matches but "00" does not; a
    	// null account id throws NullPointerException.
    	return bookInfo.getAccountId().trim().equals(Integer.toString(0));
    }
    
    
    public static boolean isRetailUserBook(ShelfItem bookInfo){
    	return true;
    }
    
    public static String getDefaultDownloadPath(){
    	return DEFUALT_DOWNLOAD_PATH;
    }
    
}
