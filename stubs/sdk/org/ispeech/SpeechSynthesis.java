package org.ispeech;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

/**
 * Stand-in for the iSpeech SDK's SpeechSynthesis: that speech service can't be had here, so the
 * text goes to the device's own android.speech.tts.TextToSpeech, on the given stream and in the
 * voice type's language. Start, end, stop and failure reach the event on the UI thread.
 */
public class SpeechSynthesis {
	private static final String UTTERANCE_ID = "SpeechSynthesis";
	private static SpeechSynthesis ourInstance;

	private final Activity myActivity;
	private final TextToSpeech myEngine;
	private SpeechSynthesisEvent myEvent;
	private int myStreamType = AudioManager.STREAM_MUSIC;

	private SpeechSynthesis(Activity activity) {
		myActivity = activity;
		myEngine = new TextToSpeech(activity.getApplicationContext(), null);
		myEngine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				report(() -> myEvent.onPlayStart());
			}

			@Override
			public void onDone(String utteranceId) {
				report(() -> myEvent.onPlaySuccessful());
			}

			@Override
			public void onError(String utteranceId) {
				report(() -> myEvent.onPlayFailed(new Exception("Speech failed")));
			}
		});
	}

	/**
	 * No API key is read or checked here, so this method never throws the InvalidApiKeyException
	 * that the SDK raises for a bad key.
	 */
	public static synchronized SpeechSynthesis getInstance(Activity activity) throws InvalidApiKeyException {
		if (ourInstance == null || ourInstance.myActivity != activity) {
			if (ourInstance != null) {
				ourInstance.myEngine.shutdown();
			}
			ourInstance = new SpeechSynthesis(activity);
		}
		return ourInstance;
	}

	public void setSpeechSynthesisEvent(SpeechSynthesisEvent event) {
		myEvent = event;
	}

	public void setStreamType(int streamType) {
		myStreamType = streamType;
	}

	/** A voice type such as "usenglishfemale" begins with a country code and a language name. */
	public void setVoiceType(String voiceType) {
		final String voice = voiceType.toLowerCase(Locale.ENGLISH);
		for (Locale locale : Locale.getAvailableLocales()) {
			final String prefix = (locale.getCountry() + locale.getDisplayLanguage(Locale.ENGLISH)).toLowerCase(Locale.ENGLISH);
			if (!locale.getCountry().isEmpty() && voice.startsWith(prefix)) {
				myEngine.setLanguage(locale);
				return;
			}
		}
	}

	/**
	 * Neither declared exception is ever thrown here. A refused request is reported through
	 * onPlayFailed instead.
	 */
	public void speak(String text) throws BusyException, NoNetworkException {
		final Bundle params = new Bundle();
		params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, myStreamType);
		if (myEngine.speak(text, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID) == TextToSpeech.ERROR) {
			report(() -> myEvent.onPlayFailed(new Exception("Speech failed")));
		}
	}

	public void stop() {
		myEngine.stop();
		report(() -> myEvent.onPlayStopped());
	}

	private void report(Runnable call) {
		if (myEvent != null) {
			myActivity.runOnUiThread(call);
		}
	}
}
