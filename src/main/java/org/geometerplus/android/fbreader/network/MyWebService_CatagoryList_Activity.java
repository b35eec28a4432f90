/*
 * Shows book categories fetched once from a web service, with a search box that narrows the rows
 * shown. GetList posts to the category-list address behind a progress dialog and parses the reply
 * into maps in CatagoryDetails. It then binds those maps through a SimpleAdapter that shows each
 * title and book count. Typing filters the adapter's rows only, so a tap finds the category id by
 * matching the row's shown title against the full list. It then opens
 * MyWebService_TitleList_Activity with KeyType "category" and that id.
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

public class MyWebService_CatagoryList_Activity extends ListActivity {

	String[] SubTitle;
	String[] Title;
	int[] Images;
	JSONObject jsonObj;
	WebServiceClass webService;
	/**
	 * Holds every category from the last successful reply, unfiltered. It starts empty and is
	 * replaced, not appended to, on each success.
	 */
	ArrayList<HashMap<String, Object>> CatagoryDetails = new ArrayList<HashMap<String, Object>>();
	AutoCompleteTextView etSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybooks_list_sub);

		webService = new WebServiceClass();
		etSearch =  (AutoCompleteTextView) findViewById(R.id.et_search_list_sub);
		GetList getSublist = new GetList();
		// Starts the one-time category load. The rows and the filter exist only after it finishes.
		getSublist.execute("Title");

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			  TextView tv = (TextView) arg1.findViewById(R.id.title_mybookslist_bycategory);
			  
			  // arg2 is the position among the rows currently shown. Indexing the full list with
			  // it is right only while no filter is applied.
			  HashMap<String, Object> CategoryObj = CatagoryDetails.get(arg2);			  
			  String KeyType = "category";
			  // This id is the fallback, replaced by the title match below. For example, if
			  // filtering leaves only the third category shown at position 0, the first category's
			  // id is read here and then the loop substitutes the third's. With duplicate titles,
			  // the first match wins.
			  String CategoryID = CategoryObj.get("category_id").toString();
			  
			  // the list may be filtered, so look the category up by its shown title
			  for(int i =0;i<CatagoryDetails.size();i++){
				  HashMap<String, Object> Obj =  CatagoryDetails.get(i);
				  if (tv.getText().toString().equals(Obj.get("category_title").toString())) {
					  CategoryID = Obj.get("category_id").toString();
					  break;
				}
			  }
			  Intent categoryIntent = new Intent(MyWebService_CatagoryList_Activity.this,MyWebService_TitleList_Activity.class);
			  categoryIntent.putExtra("KeyType", KeyType);
			  categoryIntent.putExtra("category_id", CategoryID);
			  startActivity(categoryIntent);
		
			 }

			});
		// Enables the ListView's own type-to-filter. The search box drives the adapter's filter
		// separately through the watcher below.
		getListView().setTextFilterEnabled(true);	
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This uses SimpleAdapter's own filter. It replaces the rows shown, while
				// CatagoryDetails keeps every category. The adapter exists only after the list has
				// been loaded.
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	
	}
	/**
	 * Null until a reply has parsed with its settings. It is then set even when the reply reports
	 * failure, in which case it wraps an empty list.
	 */
	SimpleAdapter adapter;
	public class GetList extends AsyncTask<String, String, String> {
		String responseText;
		/**
		 * Built when the task is constructed. onCreate creates the task on the UI thread.
		 */
		ProgressDialog pDialog = new ProgressDialog(MyWebService_CatagoryList_Activity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			
			try {
				HttpClient httpclient = new DefaultHttpClient();
				String webURL = webService.get_Category_List();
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
				}
			} catch (ClientProtocolException e) {
				Log.d("ClientProtocolException ", e.toString());
				responseText = "NoConnection";
			} catch (IOException e) {
				Log.d("IOException ", e.toString());
				responseText = "NoConnection";
			}catch (Exception e) {
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}
			
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before either branch, so it closes whether the load failed
			// or succeeded.
			pDialog.dismiss();

			if (responseText.equals("NoConnection")) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_CatagoryList_Activity.this)
						.setMessage(
								"No internet connectivity detected. Please reconnect and try again.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setNegativeButton("Exit",
								new DialogInterface.OnClickListener() {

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
					jsonObj = new JSONObject(responseText);
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");
					// The category list is rebuilt only when the message is "success" and success
					// is "1". Otherwise it stays empty.
					if (Message.equals("success") && Success.equals("1")) {

						CatagoryDetails = new ArrayList<HashMap<String, Object>>();
						JSONArray Data = jsonObj.getJSONArray("data");
						for (int i = 0; i < Data.length(); i++) {
							JSONObject obj = Data.getJSONObject(i);

							
							// Each getString throws JSONException if the key is absent. One
							// incomplete category sends the whole reply to the error dialog below,
							// and no adapter is set.
							String category_title = obj.getString("category_title");
							String category_description = obj.getString("category_description");
							String book_count = obj.getString("book_count");
							String category_id = obj.getString("category_id");

							HashMap<String, Object> CategoryHM = new HashMap<String, Object>();
							CategoryHM.put("book_count", book_count);
							CategoryHM.put("category_title", category_title);
							CategoryHM.put("category_description", category_description);
							CategoryHM.put("category_id", category_id);
							CatagoryDetails.add(CategoryHM);
						}
					}
					
					// SimpleAdapter pairs from-keys with view ids by index, up to the number of
					// ids. With two ids, only category_title and book_count are bound to the row.
					adapter = new SimpleAdapter(
							MyWebService_CatagoryList_Activity.this,
							CatagoryDetails, R.layout.mybooks_category_list_item,
							new String[] { "category_title", "book_count","category_description","category_id" },
							new int[] { R.id.title_mybookslist_bycategory,
									R.id.bookcount_mybooklist_bycategory });
					getListView().setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", "" + e.toString());
					// Reached when the reply is not JSON or lacks settings, data or a category
					// field. The list then keeps its previous adapter, if any.
					new AlertDialog.Builder(MyWebService_CatagoryList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}
			}

		}
	}
	
}
