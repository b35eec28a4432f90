/*
 * Shows a browsable list of authors fetched from a web service, with a search box that suggests
 * author names from the server. On start GetSubList posts to the author-list address behind a
 * progress dialog and checks the reply's settings. AuthorListLoaderTask then parses the same reply
 * with AuthorJSONParser into one map per author and binds those maps through AuthorLazyAdapter.
 * Typing in the box runs GetAuthorBySearch, which fills the index-aligned name and id lists behind
 * the suggestions. Tapping a row or a suggestion opens MyWebService_TitleList_Activity with
 * KeyType "author" and that author's id.
 */
package org.geometerplus.android.fbreader.network;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebService_AuthorList_Activity extends ListActivity {

	String[] SubTitle;
	String[] Title;
	int[] Images;
	/**
	 * Holds the most recently parsed reply. Both the initial load and every search overwrite it.
	 */
	JSONObject jsonObj;
	WebServiceClass webService;
	HashMap<String, Object> BookObj;
	AutoCompleteTextView etSearch;
	/**
	 * Set by AuthorListLoaderTask when the full list has been parsed. GetAuthorBySearch reads it
	 * to refresh the rows after new suggestions arrive.
	 */
	AuthorLazyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.mybooks_list_sub);
		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search_list_sub);

		webService = new WebServiceClass();

		etSearch.setVisibility(View.VISIBLE);
		// The full list starts loading before the text watcher is attached. Searches typed while
		// it loads therefore run alongside it.
		GetSubList getSublist = new GetSubList();
		getSublist.execute();

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The typed text goes into a field, not a task argument. doInBackground reads
				// autotext when it runs, so it sends whatever the box holds at that moment.
				autotext = s.toString();
				// Searches fire only for 2 to 19 characters. For example, "a" and a 20-character
				// string start no request, while "ab" does. Each keystroke in range starts its own
				// task.
				if (autotext.length() >= 2 && autotext.length() < 20) {
					new GetAuthorBySearch().execute();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the position in the suggestion list as filtered by the typed text. The id
				// is read from authorIdList at the index of the chosen name in the full authorNameList,
				// so the two lists must stay index-aligned, one name per id.
				String aauthor_id = authorIdList.get(authorNameList.indexOf(actvListAdapter.getItem(arg2)));
				// This is the same target and extras that a tap on a main-list row sends.
				Intent authorIntent = new Intent(MyWebService_AuthorList_Activity.this,
						MyWebService_TitleList_Activity.class);
				authorIntent.putExtra("KeyType", "author");
				authorIntent.putExtra("author_id", aauthor_id);
				startActivity(authorIntent);
			}
		});
	}

	String autotext, autotextId;

	/**
	 * Both lists are null until the first search reply with the "Author List" message arrives.
	 * Each such reply replaces them.
	 */
	ArrayList<String> authorNameList;
	ArrayList<String> authorIdList;

	/**
	 * Suggestion adapter for the search box. It is rebuilt over authorNameList on each matching
	 * search reply.
	 */
	ArrayAdapter<String> actvListAdapter;

	/**
	 * Posts the current search text to the author-search address on a worker thread. It then turns
	 * the JSON reply into suggestions on the UI thread.
	 */
	class GetAuthorBySearch extends AsyncTask<String, String, String> {

		String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected String doInBackground(String... args) {
			HttpClient httpclient = new DefaultHttpClient();
			String webURL = webService.search_author();
			HttpPost httppost = new HttpPost(webURL);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// The server receives the text as the form field "author", URL-encoded by
			// UrlEncodedFormEntity.
			nameValuePairs.add(new BasicNameValuePair("author", autotext));

			try {
				// Add your data
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					// The whole response body is read into one string. The parse that follows in
					// onPostExecute needs the complete text.
					responseText = webService.inputStreamToString(
							response.getEntity().getContent()).toString();
					Log.d("Complete URL Responce", responseText);
				} catch (UnsupportedEncodingException e) {
					Log.d("UnsupportedEncodingException ", e.toString());
					// Each caught failure stores the sentinel "NoConnection". onPostExecute checks
					// for that sentinel instead of for a null value.
					responseText = "NoConnection";
				}
			} catch (ClientProtocolException e) {
				Log.d("ClientProtocolException ", e.toString());
				responseText = "NoConnection";
			} catch (IOException e) {
				Log.d("IOException ", e.toString());
				responseText = "NoConnection";
			}
			return responseText;
		}

		protected void onPostExecute(String result) {
			// This reads the field responseText rather than result. Both hold the value doInBackground
			// returned.
			if (responseText.equals("NoConnection")) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_AuthorList_Activity.this)
						.setMessage("Sorry, No Location found.").setPositiveButton(
								"OK", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
									}
								});

				// create the alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			} else {

				try {
					jsonObj = new JSONObject(responseText);
					Log.d("JSON OBJ", jsonObj.toString());

					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");
					// Suggestions change only when success is "1" and the message is exactly
					// "Author List". Any other reply leaves the current suggestions as they are.
					if (Success.equals("1") && Message.equals("Author List")) {

						JSONArray Data = jsonObj.getJSONArray("data");

						// Both lists are rebuilt on each matching reply, so old suggestions are
						// dropped rather than appended to, and an empty reply leaves none.
						authorNameList = new ArrayList<String>();
						authorIdList = new ArrayList<String>();
						if (Data.length() > 0) {
							for (int i = 0; i < Data.length(); i++) {

								// Every key of each data object is visited. Only "title" adds to
								// the names and only "author_id" adds to the ids. Each object
								// needs both keys for the index lookup in onItemClick to pair the
								// right id with a name.
								Iterator<String> keys = Data.getJSONObject(i)
										.keys();

								while (keys.hasNext()) {
									String currentDynamicKey = keys.next();

									Log.d("Key", currentDynamicKey);
									Log.d("Value", Data.getJSONObject(i).getString(currentDynamicKey));
									
									if (currentDynamicKey.equals("title")) {
										authorNameList.add(Data.getJSONObject(i )
												.getString(currentDynamicKey));
									}
									if (currentDynamicKey.equals("author_id")) {
										authorIdList.add(Data.getJSONObject(i )
												.getString(currentDynamicKey));
									}
								}
							}
							if (authorNameList.size() <= 0) {
								Log.v("ADPTER LIST is Empty ",""+ authorNameList.toString());
							} else {
								Log.v("ADPTER LIST","No VALUES");
							}
							// The AutoCompleteTextView filters this adapter by the typed text.
							// That filtering is why the click handler maps the filtered position
							// back through indexOf.
							actvListAdapter = new ArrayAdapter<String>(getApplicationContext(),
									R.layout.my_actv_search_item, authorNameList);

							etSearch.setAdapter(actvListAdapter);
							// adapter is the main list adapter, set by AuthorListLoaderTask once
							// the full list has loaded; it stays null if that load failed.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

						} else {
							// When the data array is empty, an adapter over the new empty list
							// clears any earlier suggestions.
							actvListAdapter = new ArrayAdapter<String>(
									getApplicationContext(), R.layout.my_actv_search_item,
									authorNameList);
							etSearch.setAdapter(actvListAdapter);		
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", "" + e.toString());
				}
			}
		}
	}

	/**
	 * Loads the full author list once, blocking input with a dialog that cannot be cancelled. A
	 * valid reply is handed to AuthorListLoaderTask for parsing.
	 */
	public class GetSubList extends AsyncTask<String, String, String> {

		String responseText;

		/**
		 * The dialog is built when the task is constructed. onCreate creates the task on the UI
		 * thread.
		 */
		ProgressDialog pDialog = new ProgressDialog(
				MyWebService_AuthorList_Activity.this);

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
				String webURL = webService.get_Author_List();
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
			}
			catch (Exception e) {
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}

			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();

			if (responseText.equals("NoConnection")) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_AuthorList_Activity.this)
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
										// Exit closes this activity. OK only dismisses the dialog
										// and leaves an empty list.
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
					// The full list needs the message "success" with success "1". The search reply
					// needs "Author List" instead.
					if (Message.equals("success") && Success.equals("1")) {

						AuthorListLoaderTask  authorslistLoaderTask = new AuthorListLoaderTask();
						// The raw reply text is passed on and parsed again in the loader. The
						// settings check here only decides whether to go on.
						authorslistLoaderTask.execute(result);
					} else {

						// Shows the server's own message when the reply parsed but did not report
						// success.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								MyWebService_AuthorList_Activity.this)
								.setMessage(Message)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										});

						// create the alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", "" + e.toString());
					// Reached when the reply is not JSON or lacks settings, success or message.
					new AlertDialog.Builder(MyWebService_AuthorList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}
			}

		}
	}

	/**
	 * Parses the author list on a worker thread and builds the row adapter there. onPostExecute
	 * attaches that adapter to the list on the UI thread.
	 */
	private class AuthorListLoaderTask extends AsyncTask<String, Void, AuthorLazyAdapter>
	 {
		 JSONObject jObject;		 
		 @Override
		 protected AuthorLazyAdapter doInBackground(String... strJson) {
			 try{
                // If parsing fails, jObject stays null and the parser is called with null. Its
                // exception is caught below.
                jObject = new JSONObject(strJson[0]);
               }catch(Exception e){
            	   Log.d("JSON Exception1",e.toString());
              }
			
			AuthorJSONParser authorJsonParser = new AuthorJSONParser();			
			ArrayList<HashMap<String, Object>> allAuthors = null;
			try {
				allAuthors = authorJsonParser.parse(jObject);
			} catch (Exception e) {
				 Log.d("Exception", e.toString());
			}
			// Stores the adapter in the activity field as well as returning it, so later search
			// replies can refresh it.
			adapter = new AuthorLazyAdapter(allAuthors);
			// Return an Adapter after Authors Loaded
			return adapter;
		}
		
		 @Override
		 protected void onPostExecute(AuthorLazyAdapter adapterp)
		 {
			 try{				 
				 // ListView.setAdapter asks the adapter for its count. An adapter built on null
				 // data throws here, and the catch shows the connection dialog instead.
				 getListView().setAdapter(adapterp);
			 }catch (Exception e) {
			
				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_AuthorList_Activity.this)
					.setMessage("Could not connect to server, \n Please try again letter.")
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
					}
					});
				 AlertDialog alertDialog = alertDialogBuilder.create();
				 alertDialog.show();
			 }				
		 }
	 }
	
	/**
	 * Binds one list row per author map made by AuthorJSONParser. Items are addressed only by
	 * position.
	 */
	private class AuthorLazyAdapter extends BaseAdapter{
        
        private ArrayList<HashMap<String, Object>> data;
        private LayoutInflater inflater = null;
        /**
         * Loads each row's thumbnail from the map's "flag_path" value into its ImageView.
         */
        public ImageDataLoader imageLoader;        
        
        public AuthorLazyAdapter(ArrayList<HashMap<String, Object>> d) {
            data=d;
            inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader= new ImageDataLoader(getApplicationContext());
        }
 
        public int getCount() {
            return data.size();
        }
 
        public Object getItem(int position) {
            // Returns the position itself, not the author map. Callers that need the data must
            // read it from data.
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
        
        public void notifyDataSetChanged() {
        	super.notifyDataSetChanged();
        }
       
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Recycled rows are reused as they come. Every view, text and click listener is set
        	// again below, so a reused row never keeps an earlier author's content.
        	View vi=convertView;
            if(convertView==null)
                vi = inflater.inflate(R.layout.mybooks_author_list_item, null);            
            
          RelativeLayout relrow=(RelativeLayout) vi.findViewById(R.id.rl_author_items);
          TextView tvAuthorName =(TextView)vi.findViewById(R.id.title_mybookslist_byauthor);
          TextView tvAuthorDesc =(TextView)vi.findViewById(R.id.desc_mybooklist_byauthor);
          ImageView ivthumb_image =(ImageView)vi.findViewById(R.id.image_mybookslist_byauthor);

          final String aauthor_id;
          String author_description,author_title;
          // The keys read here, "aauthor_id", "author_description", "author_title" and
          // "flag_path", must match the keys the parser puts in each map.
          HashMap<String,Object> AuthorHMap = data.get(position);

          aauthor_id = (String) AuthorHMap.get("aauthor_id");
          author_description = (String) AuthorHMap.get("author_description");
          author_title = (String) AuthorHMap.get("author_title");
          tvAuthorName.setText(author_title);
          tvAuthorDesc.setText(author_description);
          imageLoader.DisplayImage(AuthorHMap.get("flag_path").toString(),ivthumb_image);
          // A fresh listener replaces any earlier one on a recycled row. The captured final id is
          // what the tap sends.
          relrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent authorIntent = new Intent(MyWebService_AuthorList_Activity.this,MyWebService_TitleList_Activity.class);
					authorIntent.putExtra("KeyType", "author");
					authorIntent.putExtra("author_id",aauthor_id);
					startActivity(authorIntent);
				}
		  });
            return vi;
        }
    }
}
