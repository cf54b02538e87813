package com.zendanor.ioffline.epubreader.activity;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.commons.AWSEvents;
import com.zendanor.ioffline.commons.view.web.JavaScriptInterface;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;

import java.util.HashMap;

/**
 * <p>
 * Principal responsible for all TTS and TTS mechanics
 * </p>
 * <p>
 * This TTS is utilised to be singleton such that it encapsulate all TTS
 * related processes in this class
 * </p>
 * 
 */

public class TTSHandler implements TextToSpeech.OnInitListener {

	/*SINGLETON INSTANCE*/
	private static TTSHandler ttsHandler;
	/*BOOLEAN TO INFUSE THE STATUS OF PLAYING DUE TO INTERRUPTS AND LIFE CYCLE*/
	private boolean isTtsPlaying = false;
	/*STATUS TRACKER TO RESUME TTS IN NEW LOCATION*/
	private boolean shouldResume = false;
	/*STATUS TRACKER FOR NEW LOCATION PREV NEXT BUTTONS CLICK*/
	private boolean prevNextEnabled = true;
	/*STATUS TRACKER FOR TTS MODE / NORMAL MODE*/
	private boolean ttsModeEnabled = false;
	/*CONTENT TO READ*/
	private String textToRead;
	/*MAP TO TRACE UTTERANCE*/
	private HashMap<String, String> ttsMap;
	/*TTS INIT STATUS TRACKER*/
	private static boolean initialised;
	/*CONTEXT AND OTHER OBJECTS TO BE UTILIZED IN TTS PROCESS*/
	public static Context context;
	public static AWSEvents awsEvents;
	private TextToSpeech tts;
	public EPUBReader reader;
	
	/**
	 * AUDIO MANAGER
	 */
	private AudioManager mAudioManager;
	/**
	 * SHARED PREFERENCE HANDLER
	 */
	private GoogleVersionPreferences mSharedPreferences;
	
	
	/**
	 * CONSTRUCTOR
	 * <p>
	 * HANDLE TTS INIt
	 * </P>
	 * @param context
	 */
	private TTSHandler(Context context) {
		TTSHandler.context = context;
		// The engine binds asynchronously; initialised stays false until onInit runs with SUCCESS.
		tts = new TextToSpeech(context, this);
		
	}
	
	/**
	 * SINGLETON METHOD RETURNS AN INSTANCE OF TTS HANDLER IN CASE IT IS ALREADY (NOT) CREATED
	 * @param context
	 * @return
	 */
	public static TTSHandler getInstance(Context context) {

		Log.d("BUG", "getInstance: isTtsInitialised:"+initialised);
		Log.d("BUG", "getInstance: ttsHandler"+ttsHandler);

		// Because init finishes later, any call made before onInit reports success builds a new
		// handler and engine, replacing the old one. setReader must then be called again on the
		// new instance.
		if (!initialised || ttsHandler == null) {
			ttsHandler = new TTSHandler(context);
		}
		return ttsHandler;
	}
	
	/**
	 * INIT TTS COMPONENTS WITH ACTIVITY ATTACHED
	 * @param reader
	 */
	public void setReader(EPUBReader reader){
		// Must run before any method that uses reader or mAudioManager, since they are
		// dereferenced without null checks.
		this.reader = reader;
		initTTSComponents();
	}
	
	/**
	 * INIT TTS COMPONENTS
	 */
	private void initTTSComponents(){
		mAudioManager = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
		// Resets to the normal rate, so an earlier setSpeechRate choice is overridden each time a
		// reader is attached.
		tts.setSpeechRate(1);
		mSharedPreferences = GoogleVersionPreferences
				.getGoogleAppVersion(reader);
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

			@Override
			public void onStart(String utteranceId) {
				prevNextEnabled = true;
			}

			@Override
			public void onError(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				// Only a still-playing session chains to the next passage. Pause, stop, next and
				// previous clear isTtsPlaying first, so a finished utterance cannot trigger
				// readNext on its own.
				if (isTtsPlaying) {
					// Prev/next stay disabled from the end of one utterance until the next one
					// starts.
					prevNextEnabled = false;
					// Progress callbacks are not guaranteed to arrive on the UI thread, so the
					// WebView call is posted there.
					reader.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							JavaScriptInterface.loadJavascript("javascript:readNext();", reader.getEPUBReaderFragment()
									.getWebview());
						}
					});
				}
			}
		});
	}
	
	/**
	 * CALL TO INIT
	 */
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			initialised = true;
			System.out.println("obj_tts_2" + tts);
		} else {
			initialised = false;
		}
	}
	
	/**
	 * READ TEXT DELIVERED BY STRING FROM JAVASCRIPT
	 * @param string
	 */
	public void readText(String string) {

		// Null keeps the previous text, so readText(null) speaks the last passage again. The text
		// itself doubles as the utterance id.
		if (string != null){
			textToRead = string;
		}
		ttsMap = new HashMap<String, String>();
		ttsMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, textToRead);
		isTtsPlaying = true;
		reader.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reader.toggleTtsIcons();

			}
		});
		// QUEUE_FLUSH drops anything already speaking or queued.
		tts.speak(textToRead, TextToSpeech.QUEUE_FLUSH, ttsMap);
	}
	
	/**
	 * CHECK VOLUME STREAM MUSIC STATUS
	 * PLAY NOTIFY USER 
	 * CALL JS TO TAKE OVER FROM JS
	 */
	public void playPauseReading(){
		reader.lockOrientationChange();
		AudioManager am = (AudioManager) reader
				.getSystemService(Context.AUDIO_SERVICE);
		int v = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (isTtsPlaying) {
			isTtsPlaying = false;
			// Set on pause so the next play resumes through resumeUsingTts instead of restarting
			// from the saved navigation setting.
			shouldResume = true;
			tts.stop();
		} else {
			isTtsPlaying = true;
			if (shouldResume) {
				shouldResume = false;
				requestAudioFocusForTTS();
				JavaScriptInterface.loadJavascript("javascript:resumeUsingTts()", reader
						.getEPUBReaderFragment().getWebview());
			} else {
				requestAudioFocusForTTS();
				// Warns when the music stream volume is 1 or 0.
				if (v <= 1) {
					Toast toast = Toast.makeText(
							reader,
							reader.getResources().getString(
									R.string.tts_volume_alert),
							300);
					toast.show();
				}
				JavaScriptInterface.loadJavascript("javascript:playFromRange("
						+ mSharedPreferences.getEpubNavigationSetting(reader.bookId) + ")", reader
						.getEPUBReaderFragment().getWebview());
			}
		}
		reader.toggleTtsIcons();

	}
	
	/**
	 * CHECK AND STOP TTS IF RUNNING
	 */
	
	public void stopReading(){
		// Does nothing unless TTS mode is on. stopTtsOnLinks stops regardless of mode.
		if (tts != null && ttsModeEnabled) {
			isTtsPlaying = false;
			shouldResume = false;
			ttsModeEnabled = false;
			tts.stop();
			Toast toast = Toast.makeText(reader, reader.getResources()
					.getString(R.string.tts_stop), 300);
			toast.show();
			JavaScriptInterface.loadJavascript("javascript:stopUsingTts()", reader
					.getEPUBReaderFragment().getWebview());
			abandonAudioFocus();

			reader.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					reader.toggleControlPanel(false);
					reader.unlockOrientationChange();
					reader.invalidateOptionsMenu();

				}
			});
		}
		
	}
	
	/**
	 * CHECK AND INFORM IF TTS IS RUNNING / SPEAKING
	 * @return
	 */
	public boolean isReading(){
		if(tts.isSpeaking()){
			return true;
		}
		return false;
	}
	
	/**
	 * CALL TO NOTIFY THE PRINCIPAL THAT END OF CHAPTER HAS BEEN REACHED
	 * THUS EVICT TTS
	 */
	public void stopReadingOnEndOfChapter() {
		// Clears state without calling tts.stop().
		shouldResume = false;
		isTtsPlaying = false;
		ttsModeEnabled = false;
		abandonAudioFocus();
		reader.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reader.toggleControlPanel(false);
				reader.unlockOrientationChange();
				reader.invalidateOptionsMenu();

				Toast toast = Toast.makeText(reader, reader.getResources()
						.getString(R.string.end_of_chapter),
						300);
				toast.show();

			}
		});

	}
	
	/**
	 * STOP TTS ON NO CONTENT TO READ
	 */
	public void stopOnNoContent(){
		Toast toast = Toast.makeText(reader, reader.getResources()
				.getString(R.string.tts_no_content), 300);
		toast.show();
		shouldResume = false;
		isTtsPlaying = false;
		ttsModeEnabled = false;
		abandonAudioFocus();
		reader.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reader.toggleControlPanel(false);
				reader.unlockOrientationChange();
				reader.invalidateOptionsMenu();
			}
		});
		
	}
	
	/**
	 * STOP TTS AND HANDLE INTERRUPTS
	 */
	public void stopTtsOnLinks(){
		// The toast appears only if speech was running or paused.
		if (isReading() || shouldResume) {
			Toast toast = Toast.makeText(reader, reader.getResources()
					.getString(R.string.tts_stop), 300);
			toast.show();
		}
		shouldResume = false;
		isTtsPlaying = false;
		ttsModeEnabled = false;
		tts.stop();
		// Unlike the other stop methods, these reader calls are not posted to the UI thread.
		reader.toggleControlPanel(false);
		reader.unlockOrientationChange();
		abandonAudioFocus();
	}
	
	/**
	 * SHUTDOWN TTS SERVICE
	 */
	public void shutDownTTS(){
		// Clearing the singleton makes the next getInstance build a fresh engine; this instance is
		// unusable afterwards because tts is null.
		initialised = false;
		if (tts != null) {

			tts.stop();
			tts.shutdown();
			ttsHandler = null;
			tts = null;
		}
	}
	
	/**
	 * METHOD TO BRIDGE TTS WITH SETTINGS
	 * @param speedIndex
	 */
	public void setSpeechRate(int speedIndex) {

		// Indices 0 to 4 map to 0.1, 0.5, 1.0 (normal), 1.5 and 2.0. Any other index leaves the
		// rate unchanged.
		switch (speedIndex) {
		case 0:
			tts.setSpeechRate(0.1f);
			break;
		case 1:
			tts.setSpeechRate(0.5f);
			break;
		case 2:
			tts.setSpeechRate(1.0f);
			break;
		case 3:
			tts.setSpeechRate(1.5f);
			break;
		case 4:
			tts.setSpeechRate(2.0f);
			break;

		default:
			break;
		}

	}
	
	/**
	 * PLAY NEXT BUTTON
	 */
	public void playNext(){
		isTtsPlaying = false;
		tts.stop();
		JavaScriptInterface.loadJavascript("javascript:readNext()", reader
				.getEPUBReaderFragment().getWebview());
		
	}
	
	/**
	 * PLAY PREVIOUS BUTTON
	 */
	public void playPrevious(){
		isTtsPlaying = false;
		tts.stop();
		JavaScriptInterface.loadJavascript("javascript:playPrevious()", reader
				.getEPUBReaderFragment().getWebview());
		
	}
	
	/**
	 * Request audio focus.
	 */
	private void requestAudioFocusForTTS() {
		// With a null listener, no callback arrives if focus is lost; speech is not paused by
		// other audio.
		mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
	}

	/**
	 * Abandon audio focus.
	 */
	private void abandonAudioFocus() {
		mAudioManager.abandonAudioFocus(null);
	}

	public void setisTtsPlaying(boolean isTtsPlaying) {
		this.isTtsPlaying = isTtsPlaying;
	}
	
	public boolean isTtsPlaying(){
		return isTtsPlaying;
	}
	
	public void setshouldResume(boolean shouldResume) {
		this.shouldResume = shouldResume;
	}
	
	public boolean shouldResume(){
		return shouldResume;
	}
	
	public boolean isTtsInitialised() {
		return initialised;
	}
	
	public boolean ttsModeEnabled() {
		return ttsModeEnabled;
	}
	
	public void setttsModeEnabled(boolean ttsModeEnabled) {
		this.ttsModeEnabled = ttsModeEnabled;
	}
	
	public boolean prevNextEnabled() {
		return prevNextEnabled;
	}

}
