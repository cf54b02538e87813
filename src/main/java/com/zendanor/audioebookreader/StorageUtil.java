/*
 * Saves per-book audio player state and a few app-wide values in one private SharedPreferences
 * file, named by STORAGE. Most store/load pairs write and read a single key. Per-book keys are the
 * fixed prefix followed by the book id, so book 7's audio index sits under "audioIndex7". Writers
 * call apply(), which updates the in-memory map at once and writes to disk in the background;
 * clearCachedAudioPlaylist uses commit(), which writes before it returns. Every method reopens the
 * file from the Context given to the constructor, so calls can come in any order.
 */
package com.zendanor.audioebookreader;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class StorageUtil {

        /**
         * Name of the shared preferences file that every method reads and writes. Changing it
         * makes all loads return their defaults, because the data already saved stays in a file
         * under the old name.
         */
        private final String STORAGE = "com.grupoasis.documentavet.audioplayer.STORAGE";
        /**
         * Reassigned at the start of each method before use, so no value carries over from one
         * call to the next.
         */
        private SharedPreferences preferences;
        private Context context;

        public StorageUtil(Context context) {
            this.context = context;
        }

        /**
         * Gson turns the whole list into one JSON string, which replaces any list saved earlier
         * for this book. Passing null, as clearBookCache does, saves Gson's JSON for null, which
         * loadAudio reads back as null.
         */
        public void storeAudio(ArrayList<Audio> arrayList,int bookid) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(arrayList);
            editor.putString("audioArrayList"+bookid, json);
            editor.apply();
        }

        /**
         * Returns null when nothing is saved for the book: getString falls back to null, and Gson
         * returns null for a null string.
         */
        public ArrayList<Audio> loadAudio(int bookid) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = preferences.getString("audioArrayList"+bookid, null);
            // The anonymous TypeToken subclass keeps the generic element type through erasure.
            // With a plain ArrayList.class, Gson would fill the list with maps instead of Audio
            // objects.
            Type type = new TypeToken<ArrayList<Audio>>() {
            }.getType();
            return gson.fromJson(json, type);
        }

        public void storeAudioIndex(int index,int bookid) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("audioIndex"+bookid, index);
            editor.apply();
        }

        /**
         * -1 means no index has been saved for this book; callers must check for it before using
         * the value as a list position.
         */
        public int loadAudioIndex(int bookid) {

            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getInt("audioIndex"+bookid, -1);//return -1 if no data found
        }

        /**
         * The key holds the id itself. After storeBookId(7), loadBookId(7) returns 7; before that
         * call it returns -1. This works as a per-book "seen" marker.
         */
        public void storeBookId(int bookid1){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("bookId"+bookid1, bookid1);
            editor.apply();
        }

        public int loadBookId(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getInt("bookId"+bookId, -1);//return -1 if no data found
        }
        /**
         * App-wide key with no book id suffix, so each new call replaces the previous user.
         */
        public void storeUserId(String userId){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userId", userId);
            editor.apply();
        }
        public String loadUserId(){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getString("userId", null);
        }
        /**
         * App-wide like userId, and read back with a null default.
         */
        public void storeDBname(String dbName){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("dbName", dbName);
            editor.apply();
        }
        public String loadDBname(){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getString("dbName", null);
        }
        /**
         * Per-book string; loadBookTitle returns null until a title is saved for that id.
         */
        public void storeBookTitle(String booktitle,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("bookTitle"+bookid, booktitle);
            editor.apply();
        }
        public String loadBookTitle(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getString("bookTitle"+bookId, null);
        }
        public void storeBookImageUrl(String bookImageUrl,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("bookImageUrl"+bookid, bookImageUrl);
            editor.apply();
        }
        public String loadBookImageUrl(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getString("bookImageUrl"+bookId, null);
        }
        /**
         * Per-book string, unlike userId, which is app-wide.
         */
        public void storeUserAccountId(String userAccountId,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("userAccountId"+bookid, userAccountId);
            editor.apply();
        }
        public String loadUserAccountId(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getString("userAccountId"+bookId, null);
        }
        /**
         * Uses a separate key from storeAudioIndex ("currentAudioIndex" vs "audioIndex"), so the
         * two values are saved and cleared independently; clearBookCache resets only this one.
         */
        public void storeCurrentAudioIndex(int currentIndex,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("currentAudioIndex"+bookid, currentIndex);
            editor.apply();
        }
        public int loadCurrentAudioIndex(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getInt("currentAudioIndex"+bookId, -1);
        }
        /**
         * Per-book int with a -1 default, the same value clearBookCache writes, so a reset reads
         * the same as a value never saved.
         */
        public void storePlayPauseButtonTag(int playPauseButtontag,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("playPauseButtonTag"+bookid, playPauseButtontag);
            editor.apply();
        }
        public int loadPlayPauseButtonTag(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getInt("playPauseButtonTag"+bookId, -1);
        }
        public void storeFullScreenPlayPauseButtonTag(int fullScreenPlayPauseButtonTag,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("fullScreenPlayPauseButtonTag"+bookid, fullScreenPlayPauseButtonTag);
            editor.apply();
        }
        public int loadFullScreenPlayPauseButtonTag(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getInt("fullScreenPlayPauseButtonTag"+bookId, -1);
        }
        /**
         * Defaults to false on load, the same value clearBookCache writes.
         */
        public void storeisFullScreenPlayerVisible(boolean isFullScreenPlayerVisible,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isFullScreenPlayerVisible"+bookid, isFullScreenPlayerVisible);
            editor.apply();
        }
        public boolean loadisFullScreenPlayerVisible(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getBoolean("isFullScreenPlayerVisible"+bookId, false);
        }
        /**
         * Android's Editor treats putString with null as remove, so clearBookCache passing null
         * deletes the key, and the load returns its null default.
         */
        public void storeListPlayPauseButtonTag(String listPlayPauseButtonTag,int bookid){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("listPlayPauseButtonTag"+bookid, listPlayPauseButtonTag);
            editor.apply();
        }
        public String loadListPlayPauseButtonTag(int bookId) {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getString("listPlayPauseButtonTag"+bookId, null);
        }

        /**
         * clear() removes every key in the file: all books' entries and the app-wide userId,
         * dbName, bookDeleted and dummy value. commit() writes synchronously, so the file is
         * already empty on disk when the method returns.
         */
        public void clearCachedAudioPlaylist() {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
        }

        /**
         * App-wide flag with no book id in the key, so one value is shared by all books.
         */
        public void storeCurrentBookDeleted(boolean bookDeleted){
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("bookDeleted", bookDeleted);
            editor.apply();
        }
        public boolean loadCurrentBookDeleted() {
            preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
            return preferences.getBoolean("bookDeleted", false);
        }

        /**
         * Resets only the playback keys of one book to their load defaults (-1, false, null).
         * Title, image URL, account id, audioIndex and the bookId marker are kept. Use
         * clearCachedAudioPlaylist to wipe everything.
         */
        public void clearBookCache(int bookid) {
            storeCurrentAudioIndex(-1,bookid);
            storePlayPauseButtonTag(-1,bookid);
            storeFullScreenPlayPauseButtonTag(-1,bookid);
            storeisFullScreenPlayerVisible(false,bookid);
            storeListPlayPauseButtonTag(null,bookid);
            storeAudio(null,bookid);
        }
    /**
     * App-wide int key.
     */
    public void storeDummyVarToAvoidFirstPlay(int value){
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dummyToAvoidFirstPlay", value);
        editor.apply();
    }
    /**
     * The value parameter is not read; the result comes only from the saved key, with 0 when
     * nothing is saved.
     */
    public int loadDummyVarToAvoidFirstPlay(int value){
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        int val = preferences.getInt("dummyToAvoidFirstPlay",0);
        return val;
    }

    }
