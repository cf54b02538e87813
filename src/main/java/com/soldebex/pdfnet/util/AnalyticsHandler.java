/*
 * Provides one shared analytics handler whose session, event, crash-data and logging methods take
 * their arguments and do nothing, and whose getters return null. The instance is built lazily on
 * first request and can be replaced through setInstance, after which getInstance returns the
 * replacement.
 */
package com.soldebex.pdfnet.util;

import android.content.Context;

import java.util.HashMap;

import soldebex.PDF.Utils.AnalyticsHandlerAdapter;

public class AnalyticsHandler extends AnalyticsHandlerAdapter {

    /**
     * Shared instance, null until the first getInstance or setInstance call.
     */
    private static AnalyticsHandler _INSTANCE;

    public static AnalyticsHandler getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new AnalyticsHandler();
        }
        return _INSTANCE;
    }

    /**
     * Passing null clears the stored instance, so the next getInstance call builds a fresh one.
     */
    public static void setInstance(AnalyticsHandler _instance) {
        _INSTANCE = _instance;
    }

    public void initAndStartSession(Context context, String appToken) {

    }

    public void closeSession(Context context) {

    }

    public void flush(Context context) {

    }

    @Override
    public void sendException(Exception e) {
    }

    public void sendExceptionMessage(String message, String tag, Exception e) {

    }

    public void sendExceptionMap(HashMap<String, String> extra, Exception e) {

    }

    public void addCrashExtraMap(HashMap<String, String> extra) {

    }

    @Override
    public void addCrashExtraData(String tag, String msg) {

    }

    public void removeCrashExtraData(String tag) {

    }

    public void clearCrashExtraData() {

    }

    /**
     * Returns null rather than an empty map, so callers must check before iterating.
     */
    public HashMap<String, String> getCrashExtraData() {
        return null;
    }

    @Override
    public void sendEvent(String eventName, String eventValue) {

    }

    public void setLocalizedNotification(String title, String message, String okButton) {

    }

    public void leaveBreadcrumb(String breadcrumb) {

    }

    public void sendDataOverWiFiOnly() {

    }

    public void setUserIdentifier(String identifier) {

    }

    public void setLogging(String tag) {

    }

    public void setLogging(int priority) {

    }

    public void setLogging(int priority, String tag) {

    }

    public void setLogging(boolean en) {

    }

    public void startSession(Context context) {

    }

    public void clearTotalCrashesNum() {

    }

    /**
     * Gives null, not zero, just as getLastCrashID gives null.
     */
    public Integer getTotalCrashesNum() {
        return null;
    }

    public String getLastCrashID() {
        return null;
    }

}
