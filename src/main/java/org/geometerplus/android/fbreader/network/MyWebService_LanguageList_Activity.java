/*
 * Shows the languages offered by a web service as a searchable list, and opens the title list for
 * the language the user picks. onCreate sets up the view, starts GetSubList, and hooks up the list
 * click and the search box. GetSubList posts to the URL from WebServiceClass on a worker thread.
 * Back on the UI thread it parses the JSON reply into LanguageDetails and builds the adapter. The
 * click handler and the search filter both read these shared fields. Until GetSubList finishes,
 * the list has no rows to click and the filter is skipped because adapter is null.
 */
package org.geometerplus.android.fbreader.network;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebService_LanguageList_Activity extends ListActivity {
	/**
	 * One map per language, keyed language_id, language_description and language_title; GetSubList
	 * replaces the whole list when the reply reports success.
	 */
	ArrayList<HashMap<String, Object>> LanguageDetails = new ArrayList<HashMap<String, Object>>();

	AutoCompleteTextView etSearch;
	JSONObject jsonObj;
	SimpleAdapter adapter = null;
	String[] Title;
	String[] SubTitle;
	int[] Images;
	WebServiceClass webService;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybooks_list_sub);

		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search_list_sub);

		// Shared with GetSubList, which asks it for the request URL and uses it to turn the
		// response stream into text.
		webService = new WebServiceClass();

		// Loading starts at once, and the list stays empty until onPostExecute sets the adapter.
		GetSubList getSublist = new GetSubList();
		getSublist.execute();

		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int position, long arg3) {

						// Get TextView
						TextView textView_Title = (TextView) v
								.findViewById(R.id.title_mybookslist_bylanguage);
						// Get the object in the list
						HashMap<String, Object> LanguageObj = LanguageDetails
								.get(position);
						String KeyType = "language";
						String LanguageID = LanguageObj.get("language_id")
								.toString();

						// The clicked position counts rows of the possibly filtered list, so the
						// language is looked up again by its shown title. For example, if the
						// filter leaves only the third language, position 0 first picks the first
						// entry, and this match replaces LanguageID with the third one's id. The
						// first equal title wins, and if none matches, the id taken at position is
						// kept.
						for (int i = 0; i < LanguageDetails.size(); i++) {
							HashMap<String, Object> Obj = LanguageDetails
									.get(i);
							String TxtTitle = textView_Title.getText()
									.toString();
							String Title = Obj.get("language_title").toString();

							if (TxtTitle.equals(Title)) {
								LanguageID = Obj.get("language_id").toString();
								break;
							}
						}
						Intent langIntent = new Intent(MyWebService_LanguageList_Activity.this, MyWebService_TitleList_Activity.class);
						langIntent.putExtra("KeyType", KeyType);
						langIntent.putExtra("language_id", LanguageID);
						startActivity(langIntent);

					}
				});

		// Together with the search box below, this lets the adapter's filter narrow the rows to
		// the typed text.
		getListView().setTextFilterEnabled(true);

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence filter, int i, int c, int i1) {

				// The adapter exists only after the list has been loaded
				if (adapter != null) {
					adapter.getFilter().filter(filter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

		});
	}

	/**
	 * Fetches the language list once: it shows a blocking progress dialog, downloads the reply off
	 * the UI thread, then either fills the list or shows an error dialog.
	 */
	public class GetSubList extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		String responseText;

		public GetSubList() {
			// Built in the constructor with the activity as context, so the task must be created
			// while the activity exists, as onCreate does.
			pDialog = new ProgressDialog(
					MyWebService_LanguageList_Activity.this);
		}

		protected void onPreExecute() {
			super.onPreExecute();

			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... params) {

			// Every failure, whether from building the request or from the HTTP call, becomes the
			// NoConnection marker instead of an exception, and onPostExecute checks for that
			// marker.
			try {

				HttpClient httpclient = new DefaultHttpClient();
				String webURL = webService.get_Language_List();
				
				HttpPost httppost = new HttpPost(webURL);

				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					responseText = webService.inputStreamToString(
							response.getEntity().getContent()).toString();

					Log.d("Complete URL", responseText);

				} catch (UnsupportedEncodingException e) {
					Log.d("UnsupportedEncodingException ", e.toString());
					responseText = "NoConnection";
				} catch (ClientProtocolException e) {
					Log.d("ClientProtocolException ", e.toString());
					responseText = "NoConnection";
				} catch (IOException e) {
					Log.d("IOException ", e.toString());
					responseText = "NoConnection";
				}
			} catch (Exception e) {
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}

			return responseText;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Reads the field responseText, which holds the same value that doInBackground returned as
			// result.
			if (responseText.equals("NoConnection")) {
				// OK just closes the alert and leaves the empty list on screen; Exit also finishes
				// the activity.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_LanguageList_Activity.this)
						.setMessage(
								"No internet connectivity detected. Please reconnect and try again.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("Exit",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				try {
					// The expected reply is an object whose settings hold success and message
					// strings, plus a data array of objects, each with language_id,
					// language_description and language_title. Any missing key throws
					// JSONException and lands in the catch below.
					jsonObj = new JSONObject(responseText);
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");

					// Rows are rebuilt only when message is "success" and success is "1".
					// Otherwise LanguageDetails keeps its earlier value, at first an empty list.
					if (Message.equals("success") && Success.equals("1")) {
						LanguageDetails = new ArrayList<HashMap<String, Object>>();
						JSONArray Data = jsonObj.getJSONArray("data");
						for (int i = 0; i < Data.length(); i++) {
							JSONObject obj = Data.getJSONObject(i);

							String language_id = obj.getString("language_id");
							String language_description = obj
									.getString("language_description");
							String language_title = obj
									.getString("language_title");

							HashMap<String, Object> LanguageHM = new HashMap<String, Object>();
							LanguageHM.put("language_id", language_id);
							LanguageHM.put("language_description",
									language_description);
							LanguageHM.put("language_title", language_title);
							LanguageDetails.add(LanguageHM);
						}
					}

					// The adapter is rebuilt on every reply that parses, even when no rows were
					// added, so the search box then filters an empty or earlier list.
					adapter = new SimpleAdapter(
							MyWebService_LanguageList_Activity.this,
							LanguageDetails,
							R.layout.mybooks_language_list_item, new String[] {
									"language_title", "language_description",
									"language_id" }, new int[] {
									R.id.title_mybookslist_bylanguage,
									R.id.desc_mybooklist_bylanguage});
					
					getListView().setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", e.toString());
					// On a parse error the adapter is left as it was, null on first load, so the
					// search box does nothing.
					new AlertDialog.Builder(MyWebService_LanguageList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}
			}
		}
	}

}
