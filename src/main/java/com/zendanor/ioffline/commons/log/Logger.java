package com.zendanor.ioffline.commons.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.zendanor.ioffline.main.activity.IoffLineShelf;
import com.zendanor.ioffline.main.common.Utility;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/**
 * This Class Manages the Logging methods for the Project
 * Explicitly for Debugging
 */
public class Logger {

    public static final int DEBUG_LEVEL = 4;

    public static final int ERROR_LEVEL = 3;

    public static final int WARN_LEVEL = 2;

    /**
     * With the default of 5, every is*Level check returns true, because each check passes when
     * level is at least its threshold.
     */
    public static int level = DEBUG_LEVEL + 1;

    /**
     * Evaluates to 1, making INFO the lowest threshold of the four.
     */
    public static final int INFO_LEVEL = Logger.WARN_LEVEL - 1;

    /**
     * Set only by isDebuggable; true means the APK is signed with the Android debug certificate.
     */
    public static boolean FLURRY_DEBUG_LEVEL = false;

    public static final String APP_NAME = "Reader";

    /**
     * The subject name that the Android SDK puts on its generated debug signing certificate.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * Prints the log only when the app is signed with the debug certificate
     * @param message the message to be displayed
     */
    public static void debug(Class<?> aClass,String message) {
    	// Prints only when the debug-certificate check has already set the flag; level and
    	// isDebugLevel are not consulted.
    	if (FLURRY_DEBUG_LEVEL)
    		Log.d(APP_NAME, "["+Thread.currentThread().getName()+"]"+"["+aClass.getSimpleName()+"] "+message);
    }
    
    /**
     * Prints the log 
     * @param message the message to be displayed
     */
    public static void warn(Class<?> aClass,String message) {
        Log.w(APP_NAME, "[warn]["+Thread.currentThread().getName()+"]"+"["+aClass.getSimpleName()+"] "+message);
    }
    
    /**
     * Prints the log 
     * @param message the message to be displayed
     */
    public static void error(Class<?> aClass,String message) {
        Log.e(APP_NAME, "[Error]["+Thread.currentThread().getName()+"]"+"["+aClass.getSimpleName()+"] "+message);
    }
    
    /**
     * Prints the log 
     * @param message the message to be displayed
     */
    public static void info(Class<?> aClass,String message) {
        Log.i(APP_NAME, "[Info]["+Thread.currentThread().getName()+"]"+"["+aClass.getSimpleName()+"] "+message);
    }
    
    /** 
     * Determines whether debug level messages should be logged.  This is a 
     * convenience method that can be called to avoid lengthy string conversions 
     * and other costly method calls that will otherwise occur when debug 
     * messages are suppressed. 
     * @return true when debug messages should be logged 
     */ 
   public static boolean isDebugLevel() { 
     // The threshold checks pass when level is at or above the threshold, so a higher level lets
     // more messages through.
     return level >= DEBUG_LEVEL; 
   } 
   
   /** 
    * Determines whether Error level messages should be logged.  This is a 
    * convenience method that can be called to avoid lengthy string conversions 
    * and other costly method calls that will otherwise occur when Error 
    * messages are suppressed. 
    * @return true when error messages should be logged 
    */ 
   public static boolean isErrorLevel() { 
     return level >= ERROR_LEVEL; 
   }
   
   /** 
    * Determines whether Warn level messages should be logged.  This is a 
    * convenience method that can be called to avoid lengthy string conversions 
    * and other costly method calls that will otherwise occur when Warn 
    * messages are suppressed. 
    * @return true when warn messages should be logged 
    */ 
   public static boolean isWarnLevel() { 
     return level >= WARN_LEVEL; 
   }
   
   /** 
    * Determines whether Info level messages should be logged.  This is a 
    * convenience method that can be called to avoid lengthy string conversions 
    * and other costly method calls that will otherwise occur when Info 
    * messages are suppressed. 
    * @return true when info messages should be logged 
    */ 
   public static boolean isInfoLevel() { 
     return level >= INFO_LEVEL; 
   }
  
  /** 
    * Sets the log level checked by the is*Level methods. 
    * @param newLevel - the new log level 
    */ 
  public static void setLogLevel(int newLevel) { 
    level = newLevel; 
  }
  
  /**
   * Event names sent to Flurry.
   */
  public interface FLURRY_EVENT
  {
	  String FINISH_DOWNLOAD_EVENT = "FinishDownloadEvent";
	  String START_DOWNLOAD_EVENT = "DownloadStartEvent";
	  String CHAPETR_OPEN_EVENT = "ChapterOpenEvent";
	  String BOOK_CLICK_EVENT = "BookClickEvent";
	  String SHELF_CREATED_EVENT = "ShelfCreateEvent";
	  String CP_BOOK_CREATE_EVENT = "CpBookCreateEvent";
	  String IPEF_FILE_EVENT = "IpefFileProcessEvent";
	  String BOOK_SHELF_SYNC_EVENT="BookShelfSyncEvent";
	  String LOGIN_EVENT_START="StartLoginEvent";
	  String LOGIN_EVENT_END="FinishLoginEvent";
	  String LOGOUT_EVENT_START="StartLogoutEvent";
	  String LOGOUT_EVENT_END="FinishLogoutEvent";
  }
  
  public static void enableFlurry(Context context)
  {

	  debug(IoffLineShelf.class,"enableFlurry::");
	  // The flag is false until this check has run, so debug() calls made before enableFlurry
	  // print nothing.
	  if (!isDebuggable(context))
	  {
		  FlurryAgent.onStartSession(context, IWebService.ipc_Constants.get("flurry_apikey"));
		  // The user id combines the device model and the Android id, for example "Pixel::abc123".
		  FlurryAgent.setUserId(Build.MODEL + "::" + Utility.getUniqueAndroidId(context));
		  FlurryAgent.setUseHttps(false);
		  FlurryAgent.setCaptureUncaughtExceptions(true);
		  FlurryAgent.setLogEvents(true);
	  }
	  else
		debug(IoffLineShelf.class,"onStartSession::Flurry failed to start(): Debug mode release");  
  }
  
  public static void disableFlurry(Context context)
  {
	  // This reads the flag without recomputing it, so the session is ended only if enableFlurry
	  // already found a non-debug signature or was never called.
	  if (!FLURRY_DEBUG_LEVEL)
   	  {
		 debug(IoffLineShelf.class,"disableFlurry::");
   		 FlurryAgent.setLogEvents(false);
   		 FlurryAgent.onEndSession(context);

   	  }
       else 
    	  debug(IoffLineShelf.class,"onEndSession::Flurry failed to stop(): Debug mode release");
  }
  
  public static void setLogLevelForFlurry(int logLevel)
  {
      FlurryAgent.setLogLevel(logLevel);
  }
  
  public static void FlURRY_DEBUG(String tag,String message)
  {
      // This logs to Flurry whatever the flag says, unlike FlURRY_INFO and FlURRY_WARN.
      FlurryAgent.logEvent(tag + " :: " + message,true);
  }
  
  public static void FlURRY_ERROR(String tag,String message)
  {
      // This logs at debug priority even though the method reports an error.
      Log.d(APP_NAME + " :: " + tag,message);
      FlurryAgent.logEvent(tag + " :: " + message,true);
  }
  
  public static void FlURRY_INFO(String tag,String message)
  {
	  if (!FLURRY_DEBUG_LEVEL)
      {
	      	// A null message is logged as an empty string, but it still reaches the Flurry event
	      	// name as "null".
	      	Log.d(APP_NAME + " :: " + tag, (message != null) ? message : "");
	      	FlurryAgent.logEvent(tag + " :: " + message,true);
      }
  }
  public static void FlURRY_WARN(String tag,String message)
  {
	  if (!FLURRY_DEBUG_LEVEL)
      {
	      Log.d(APP_NAME + " :: " + tag,message);
	      FlurryAgent.logEvent(tag + " :: " + message,true);
      }
  }
  /**
   * Checks whether the app is signed with the Android debug certificate
   */
  private static boolean isDebuggable(Context ctx)
  {
	     try
	     {
	    	 
	         PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
	               ctx.getPackageName(),PackageManager.GET_SIGNATURES);
	         Signature signatures[] = pinfo.signatures;
	         CertificateFactory cf = CertificateFactory.getInstance("X.509");

	         for ( int i = 0; i < signatures.length;i++)
	         {
	            ByteArrayInputStream stream = new ByteArrayInputStream(
	                  signatures[i].toByteArray());
	            X509Certificate cert = (X509Certificate) cf
	                  .generateCertificate(stream);
	            
	            // This assignment sets the shared flag that debug(), disableFlurry() and the
	            // FlURRY_INFO and FlURRY_WARN methods read, so a single call changes their
	            // behaviour for the whole process.
	            FLURRY_DEBUG_LEVEL = cert.getSubjectX500Principal().equals(DEBUG_DN);
	            
	            // Stops at the first debug-signed certificate, because a later non-matching
	            // certificate would otherwise reset the flag to false.
	            if (FLURRY_DEBUG_LEVEL )
	            	break;
	         }

	     } catch (PackageManager.NameNotFoundException e)
	     {

	     } catch (CertificateException e)
	     {

	     }
	     // Stays false when no signature matches, and also when the package lookup or the
	     // certificate parsing fails; in that case enableFlurry starts a Flurry session.
	     return FLURRY_DEBUG_LEVEL;
	  }
  
}
