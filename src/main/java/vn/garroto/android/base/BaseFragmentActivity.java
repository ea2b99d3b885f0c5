/*
 * Gives subclasses two text-to-speech paths. The online path uses iSpeech SpeechSynthesis, set up
 * in onCreate, and shows a ProgressDialog held in loadingDialog until a playback callback or a
 * caught exception dismisses it. The offline path creates the platform TextToSpeech engine only on
 * first use. The first call stores the sentence and starts the voice-data check, onActivityResult
 * then creates the engine or offers an install, and onInit sets US English and speaks the stored
 * sentence. onDestroy shuts the offline engine down.
 */
package vn.garroto.android.base;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.Locale;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

import vn.garroto.android.R;
import vn.garroto.android.util.Utils;

/**
 * Implementing OnInitListener lets the activity pass itself to the TextToSpeech constructor and
 * receive readiness in onInit.
 */
public class BaseFragmentActivity extends FragmentActivity implements TextToSpeech.OnInitListener {

	// Speech

	protected TextToSpeech mTts;
	protected SpeechSynthesis synthesis;
	/**
	 * Request code that links the check started in speechOffline to its result in
	 * onActivityResult.
	 */
	private static final int CHECK_TTS_DATA_CODE = 1;
	/**
	 * Sentence waiting while the offline engine starts. It is spoken and cleared in onInit.
	 */
	private String mTtsQueueSentence;

	/**
	 * Shared by readEnglishSentence and the synthesis callbacks. It is null when no dialog is
	 * showing.
	 */
	public ProgressDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initISpeech();
	}

	/**
	 * Reads anything offline
	 * 
	 * @param anySentence
	 */
	public void speechOffline(String anySentence) {
		// There is no engine yet, so only the most recent sentence is kept for onInit.
		if (mTts == null) {
			mTtsQueueSentence = anySentence;

			// Khởi tạo TTS Engine
			Intent checkIntent = new Intent();
			checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
			try {
				startActivityForResult(checkIntent, CHECK_TTS_DATA_CODE);
			} catch (ActivityNotFoundException e) {
				// Without an activity for the check intent the engine is never created, so later
				// calls take this branch again.
				Toast.makeText(Utils.getContext(), R.string.offline_speech_not_supported, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(Utils.getContext(), anySentence, Toast.LENGTH_SHORT).show();
			// QUEUE_FLUSH cuts off any speech still playing.
			mTts.speak(anySentence, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * This function reads English sentence with iSpeech API when online,
	 * otherwise it uses offline text to speech.
	 * @param sentence
	 */
	public void readEnglishSentence(String sentence, boolean online) {

		// The online flag alone picks the path, even when synthesis is available.
		if (!online) { // if offline, use offline text to speech
			speechOffline(sentence);
		} else if (synthesis != null) {
			try {
				// show loading indicator
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage(sentence);
				// The dialog is shown before speaking, so the playback callbacks find it set and
				// can dismiss it.
				loadingDialog.show();
				loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ispeech_logo_small));

				// synthesis speech
				synthesis.speak(sentence);
			} catch (BusyException e) {
				// hide loadingDialog
				if (loadingDialog != null) {
					// Nothing is playing after this exception, so the dialog is closed and cleared
					// here.
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				Toast.makeText(Utils.getContext(), Utils.getStringFromResource(R.string.ispeech_busy), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} catch (NoNetworkException e) {
				// hide loadingDialog
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}

				Toast.makeText(Utils.getContext(), Utils.getStringFromResource(R.string.ispeech_not_available), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else {
			// synthesis stays null when initISpeech caught an invalid API key.
			Toast.makeText(Utils.getContext(), Utils.getStringFromResource(R.string.ispeech_not_available), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CHECK_TTS_DATA_CODE) {
			// Voice data is present: the engine is built, and onInit fires once it is ready.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Khởi tạo TTS Engine và set lại Locale
				mTts = new TextToSpeech(this, this);
			} else {
				// Cài đặt TTS Engine
				Intent installIntent = new Intent();
				installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

				// Kiểm tra yêu cầu cài đặt TTS có hỗ trợ không
				if (getPackageManager().resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
					// No installer can handle the intent, so the user only gets a message.
					Toast.makeText(Utils.getContext(), R.string.offline_speech_install_tts_error, Toast.LENGTH_SHORT).show();
				} else {
					startActivity(installIntent);
				}
			}
		}
	}

	private void initISpeech() {

		try {
			// If getInstance throws, the assignment never happens, and online reading falls back
			// to the not-available message.
			synthesis = SpeechSynthesis.getInstance(this);
			synthesis.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {

				@Override
				public void onPlaySuccessful() {
					try {
						// Each finishing callback dismisses the dialog and swallows any error,
						// such as a field already null. The finally block always leaves the field
						// null.
						loadingDialog.dismiss();
					} catch (Exception e) {

					} finally {
						loadingDialog = null;
					}
				}

				@Override
				public void onPlayStopped() {
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {

					} finally {
						loadingDialog = null;
					}
				}

				@Override
				public void onPlayStart() {
				}

				@Override
				public void onPlayFailed(Exception e) {
					try {
						loadingDialog.dismiss();
					} catch (Exception e2) {

					} finally {
						loadingDialog = null;
					}
				}

				@Override
				public void onPlayCanceled() {
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {

					} finally {
						loadingDialog = null;
					}
				}
			});
		} catch (InvalidApiKeyException e) {
			Toast.makeText(Utils.getContext(), "ERROR: Invalid API key", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			mTts.setLanguage(Locale.US);
			if (mTtsQueueSentence != null && mTtsQueueSentence.length() > 0) {
				Toast.makeText(Utils.getContext(), mTtsQueueSentence, Toast.LENGTH_SHORT).show();
				mTts.speak(mTtsQueueSentence, TextToSpeech.QUEUE_FLUSH, null);
				// Set to empty rather than null. The length check treats both as nothing queued.
				mTtsQueueSentence = "";
			}
		} else if (status == TextToSpeech.ERROR) {
			Toast.makeText(Utils.getContext(), Utils.getStringFromResource(R.string.tts_init_fail), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (mTts != null) {
			// The engine is released, but the field is not cleared.
			mTts.shutdown();
		}
		super.onDestroy();
	}

}
