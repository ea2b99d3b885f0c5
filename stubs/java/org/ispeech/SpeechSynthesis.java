/*
 * Stand-in for the iSpeech cloud text-to-speech SDK (not served here). There is no speech server:
 * speak() plays nothing and reports, on the main thread, that playback started and succeeded.
 */
package org.ispeech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SpeechSynthesis {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SpeechSynthesisEvent event;

	public static SpeechSynthesis getInstance(Context context) throws InvalidApiKeyException {
		return new SpeechSynthesis();
	}

	public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
		this.event = event;
	}

	public void speak(String text) throws BusyException, NoNetworkException {
		final SpeechSynthesisEvent listener = event;
		if (listener == null)
			return;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPlayStart();
				listener.onPlaySuccessful();
			}
		});
	}
}
