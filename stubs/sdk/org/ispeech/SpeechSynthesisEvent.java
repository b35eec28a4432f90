package org.ispeech;

/** Stand-in for the speech SDK's event interface (see SpeechSynthesis): how speaking went. */
public interface SpeechSynthesisEvent {
	void onPlaySuccessful();

	void onPlayStopped();

	void onPlayFailed(Exception e);

	void onPlayStart();

	void onPlayCanceled();
}
