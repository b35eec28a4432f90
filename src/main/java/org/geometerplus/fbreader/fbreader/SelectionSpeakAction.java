/*
 * Speaks the text the user has selected in the reader through the iSpeech synthesis SDK. run
 * prepares the engine, copies the selection into readText, clears the highlight and opens a dialog
 * whose Play button, when a network is connected, starts SpeakFileTask; that task calls SpeakText
 * off the UI thread and keeps a progress dialog up for three more seconds after speak returns.
 * Context and app are static, so every instance shares the last Context given, and the Context
 * constructor passes whatever FBReaderApp the other constructor stored last.
 */
package org.geometerplus.fbreader.fbreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalvoza.SmartReader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class SelectionSpeakAction extends FBAction {
	private static final String TAG = "iSpeech";
	private MediaPlayer mp = new MediaPlayer();
	
	/**
	 * Shared by all instances, SpeakFileTask, the dialogs and isConnectingToInternet; it must be
	 * an Activity, because prepareTTSEngine casts it.
	 */
	static Context mContext;
	String readText;
	byte[] mp3Data;
	SpeechSynthesis synthesis;
	Activity activity;
	File tempMp3;
	SelectionSpeakAction(FBReaderApp fbreaderApp) {
		super(fbreaderApp);
		fbrApp = fbreaderApp;
	}

	static FBReaderApp fbrApp;
	
	
	 List<String> mp3list;
 
	 public SelectionSpeakAction(Context context) {
		 super(fbrApp);
		mContext = context;
	}
	@Override
	protected void run(Object... params) {
		// prepareTTSEngine catches only an invalid API key; on that path synthesis keeps its
		// earlier value (null on a first run), so setStreamType can throw and lands in the toast
		// below.
		prepareTTSEngine();
		
		try {
			synthesis.setStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			Toast.makeText(mContext, "Some Error in preparing engine...",
					Toast.LENGTH_SHORT).show();
		}
		// Copied before clearSelection at the end of run, so Play speaks this snapshot even after
		// the highlight is gone.
		readText = Reader.getTextView().getSelectedText().toString();
		Dialog dialog = new Dialog(SelectionSpeakAction.mContext);
		dialog.setContentView(R.layout.dialog_speak);
		dialog.setTitle("Speak..");
		final Button dialogPlay = (Button) dialog.findViewById(R.id.btnPlay);
		final Button dialogStop = (Button) dialog.findViewById(R.id.btnStop);
		final Button dialogClose = (Button) dialog.findViewById(R.id.btnClose);

		// Stop becomes usable only once Play has started a task.
		dialogStop.setEnabled(false);
		
		
		dialogPlay.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Checks for any connected network before calling the SDK; without one it shows an
				// alert whose OK also dismisses the speak dialog.
				if (isConnectingToInternet()) {
					new SpeakFileTask().execute();
					dialogStop.setEnabled(true);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(mContext,R.style.FBReader_Dialog).create();

					alertDialog.setTitle("Network Connection");
					alertDialog.setMessage("Required internet connection.");

					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							dialog.dismiss();
						}
					});

					alertDialog.show();
				}
			}
		});
		dialogStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the SDK's playback first; the MediaPlayer is stopped only while isPlaying
				// reports true.
				if (synthesis != null) {
					synthesis.stop();
					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
						}

					});
					if(mp.isPlaying()){
						mp.stop();
					}
					
				}
				
			}
		});
		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mp.isPlaying()){
					mp.stop();
				}
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
		Log.i("Selected text",""+readText);
		
		Reader.getTextView().clearSelection();
	}
	
	
	/**
	 * Obtains the SDK instance bound to the Activity and attaches a listener that logs each
	 * playback event; any failure the SDK reports is shown to the user as the word-limit message.
	 */
	private void prepareTTSEngine() {
		try {
			activity = (Activity) mContext;
			synthesis = SpeechSynthesis.getInstance(activity);

			synthesis.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {
				public void onPlaySuccessful() {
					Log.i(TAG, "onPlaySuccessful");
				}

				public void onPlayStopped() {
					Log.i(TAG, "onPlayStopped");
				}

				public void onPlayFailed(Exception e) {
					Log.e(TAG, "onPlayFailed");
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SelectionSpeakAction.mContext);
					   builder.setMessage(" Can not Select more than 50 words for speech..! ")
					          .setCancelable(false)
					          .setPositiveButton("OK", new DialogInterface.OnClickListener() {
					              public void onClick(DialogInterface dialog, int id) {
					              }
					     });
					     AlertDialog alert = builder.create();
					     alert.show();
					
				}

				public void onPlayStart() {
					Log.i(TAG, "onPlayStart");
			
				}

				public void onPlayCanceled() {
					Log.i(TAG, "onPlayCanceled");
				}
			});
		
		} 
		
		catch (InvalidApiKeyException e) {
			Log.e(TAG, "Invalid API key\n" + e.getStackTrace());
			Toast.makeText(mContext, "ERROR: Invalid API key", Toast.LENGTH_LONG)
					.show();
		}
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground; the progress
	 * dialog is built in the constructor, so the task has to be created on the UI thread while
	 * mContext is valid.
	 */
	private class SpeakFileTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog Pdialog;
		public SpeakFileTask() {
			Pdialog = new ProgressDialog(SelectionSpeakAction.mContext);
		}
		@Override
		protected void onPreExecute() {
			Pdialog.setTitle("Speaking your text..");
			Pdialog.setMessage("Please wait..");
			Pdialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			SpeakText();
			try {
				// Keeps the progress dialog visible for three seconds after speak returns.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
	}
	@Override
	protected void onPostExecute(Void result)
	{
			super.onPostExecute(result);
			Pdialog.dismiss();
		}
	}

	private void SpeakText() {
		try {
			// The voice comes from the spchLang preference; when it is unset, usenglishfemale is
			// used.
			String voiceType = PreferenceManager.getDefaultSharedPreferences(mContext).getString("spchLang",
							"usenglishfemale");
			
			synthesis.setVoiceType(voiceType);
			synthesis.speak(readText);
			
		} catch (BusyException e) {
			Log.e(TAG, "SDK is busy");
			e.printStackTrace();
			// SpeakText runs on the task's worker thread, so the toasts are shown on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "ERROR: SDK is busy", Toast.LENGTH_LONG)
							.show();
				}
			});
		} catch (NoNetworkException e) {
			Log.e(TAG, "Network is not available\n" + e.getStackTrace());
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "ERROR: Network is not available",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	
	private void StoreMp3() {
		
		try {
			tempMp3 = new File("temp.mp3");
		
			FileOutputStream fos = new FileOutputStream(tempMp3);
			fos.write(mp3Data);
			fos.close();
			
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns true as soon as any network reports CONNECTED, e.g. Wi-Fi disconnected but mobile
	 * connected gives true; a null manager or a null list gives false.
	 */
	public boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) SelectionSpeakAction.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null) 
          {
              NetworkInfo[] info = connectivity.getAllNetworkInfo();
              if (info != null) 
                  for (int i = 0; i < info.length; i++) 
                      if (info[i].getState() == NetworkInfo.State.CONNECTED)
                      {
                          return true;
                      }

          }
          return false;
     }
	
	
}
