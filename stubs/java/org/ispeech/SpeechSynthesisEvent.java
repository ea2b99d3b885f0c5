/*
 * Stand-in for the iSpeech cloud text-to-speech SDK (not served here): the playback listener.
 */
package org.ispeech;

public interface SpeechSynthesisEvent {

	void onPlayStart();

	void onPlaySuccessful();

	void onPlayStopped();

	void onPlayFailed(Exception e);

	void onPlayCanceled();
}
