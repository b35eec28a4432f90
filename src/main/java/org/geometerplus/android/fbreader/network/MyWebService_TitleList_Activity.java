/*
 * Shows a searchable list of books fetched from a web service, and opens a detail screen for
 * whichever book the user picks. When started with no extras it posts an empty request for the
 * full list; with a "KeyType" extra of language, category or author it posts that id as a form
 * field instead. Either load task checks the response's "settings" block and passes the raw JSON
 * on to BooksListLoaderTask, which parses it into TitleDetails and a BooksLazyAdapter. Separately,
 * typing in the search box fires GetBookBySearch, which refills the parallel title and id lists
 * behind the autocomplete dropdown. All tasks share the outer fields, so each newer response
 * overwrites jsonObj and the lists.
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
import android.widget.Filter;
import android.widget.Filterable;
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

public class MyWebService_TitleList_Activity extends ListActivity {

	/**
	 * Supplies the endpoint URLs and the stream-to-string helper used by every network task below.
	 */
	WebServiceClass webService;
	int[] Images;
	/**
	 * Holds the most recently parsed response of whichever task finished last; each task
	 * overwrites it.
	 */
	JSONObject jsonObj;
	/**
	 * Assigned in BooksListLoaderTask's background step; the filter's publishResults calls
	 * notifyDataSetChanged on this field rather than on the adapter it belongs to.
	 */
	BooksLazyAdapter adapter;

	/**
	 * Parsed rows of the loaded list, each a map with keys such as "book_id", "book_title" and
	 * "flag_path"; it stays null until BooksListLoaderTask has run.
	 */
	ArrayList<HashMap<String, Object>> TitleDetails;
	String[] Title;
	String CategoryID, LangID, AuthorID;
	String[] SubTitle;
	AutoCompleteTextView etSearch;
	ArrayAdapter<String> actvListAdapter;
	/**
	 * Latest text typed in the search box; GetBookBySearch reads it when its background step runs,
	 * so a slow task may post text typed after it was started.
	 */
	String autotext;
	String autotextId;
	/**
	 * Parallel to bookIdList: index i of each list is meant to describe the same search result.
	 * Both are replaced, not appended to, on every successful search response.
	 */
	ArrayList<String> bookTitleList;
	ArrayList<String> bookIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mybooks_list_sub);
		etSearch = (AutoCompleteTextView) findViewById(R.id.et_search_list_sub);
		etSearch.setVisibility(View.VISIBLE);
		webService = new WebServiceClass();

		// A null bundle means the activity was started without extras, which selects the
		// unfiltered list.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {

			GetSubList getSublist = new GetSubList();
			getSublist.execute();

		} else {
			// Only "language", "category" and "author" start a load; any other key leaves the list
			// empty.
			String Key = bundle.getString("KeyType").toString();

			if (Key.equals("language")) {
				// getString returns null when the id extra is absent; GetSubListByType's toString
				// on that null throws inside its try, so the user gets the no-connection dialog.
				LangID = bundle.getString("language_id");

				GetSubListByType getSublistByType = new GetSubListByType();
				getSublistByType.execute(Key, LangID);

			} else if (Key.equals("category")) {

				CategoryID = bundle.getString("category_id");
				GetSubListByType getSublistByType = new GetSubListByType();
				getSublistByType.execute(Key, CategoryID);

			} else if (Key.equals("author")) {

				AuthorID = bundle.getString("author_id");
				GetSubListByType getSublistByType = new GetSubListByType();
				getSublistByType.execute(Key, AuthorID);
			} 

		}

		// Handles clicks that reach the list view itself; rows also carry their own click listener
		// set in getView.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				TextView tv = (TextView) arg1
						.findViewById(R.id.title_mybookslist_bytitle);
				// The id at the clicked position is the fallback; the loop below replaces it with
				// the first row whose title equals the clicked row's text. With two books titled
				// "Emma", both rows open the earlier one.
				HashMap<String, Object> BookObj = TitleDetails.get(arg2);
				String BookID = BookObj.get("book_id").toString();
				for (int i = 0; i < TitleDetails.size(); i++) {
					HashMap<String, Object> Obj = TitleDetails.get(i);
					if (tv.getText().toString()
							.equals(Obj.get("book_title").toString())) {
						BookID = Obj.get("book_id").toString();

						break;
					}
				}

				Intent bookDescIntent = new Intent(
						MyWebService_TitleList_Activity.this,
						MyWebService_BookDetail_Activity.class);
				bookDescIntent.putExtra("bookID", BookID);
				startActivity(bookDescIntent);
			}
		});

		// Using of TextChangedListener
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every qualifying keystroke starts a separate task, so several searches can be in
				// flight and the last to finish sets the dropdown.
				autotext = s.toString();
				if (autotext.length() >= 2) {
					if (autotext.length() < 20) {
						// Search only for queries of 2 to 19 characters
						GetBookBySearch getBookBySearch = new GetBookBySearch();
						getBookBySearch.execute();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});// end of TextChangeListener

		etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is in the dropdown as filtered by the typed text, so the chosen title
				// is looked up in bookTitleList. Its index lines up with bookIdList only while every
				// result object carried both "b_itle" and "b_book_id", so both lists grew in step.
				String book_id = bookIdList.get(bookTitleList.indexOf(actvListAdapter.getItem(arg2)));

				Intent bookDescIntent = new Intent(
						MyWebService_TitleList_Activity.this,
						MyWebService_BookDetail_Activity.class);
				bookDescIntent.putExtra("bookID", book_id);
				startActivity(bookDescIntent);

			}
		});

	}

	/**
	 * Turns the raw list JSON into TitleDetails and a new adapter off the UI thread, then attaches
	 * that adapter on the UI thread.
	 */
	private class BooksListLoaderTask extends
			AsyncTask<String, Void, BooksLazyAdapter> {

		JSONObject jObject;

		@Override
		protected BooksLazyAdapter doInBackground(String... strJson) {

			try {
				// If this parse fails, jObject stays null and the parser below receives null.
				jObject = new JSONObject(strJson[0]);

			} catch (Exception e) {
				Log.d("JSON Exception1", e.toString());
			}

			// Getting the parsed data as a list
			BookTitleJSONParser booksJsonParser = new BookTitleJSONParser();

			ArrayList<HashMap<String, Object>> allBooks = null;
			try {
				allBooks = booksJsonParser.parse(jObject);

			} catch (Exception e) {
				Log.d("Exception", e.toString());
			}

			// allBooks is null if parsing threw. The adapter is still built and returned.
			TitleDetails = allBooks;
			adapter = new BooksLazyAdapter(allBooks);
			return adapter;

		}

		@Override
		protected void onPostExecute(BooksLazyAdapter adapterp) {

			try {
				// Any exception from attaching the adapter is reported as a connection failure
				// rather than rethrown.
				getListView().setAdapter(adapterp);
			} catch (Exception e) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_TitleList_Activity.this)
						.setMessage(
								"Could not connect to server, \n Please try again letter.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}

		}
	}

	/**
	 * List adapter whose rows come from filteredData; the filter narrows that list by title prefix
	 * while originalData keeps the full set.
	 */
	private class BooksLazyAdapter extends BaseAdapter implements Filterable {

		private ArrayList<HashMap<String, Object>> originalData;
		private ArrayList<HashMap<String, Object>> filteredData;

		public BooksLazyAdapter(ArrayList<HashMap<String, Object>> d) {
			// Both fields start as the same list object, so until the first filter pass they share
			// one list.
			originalData = d;
			filteredData = d;

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageDataLoader(getApplicationContext());
		}

		@Override
		public int getCount() {
			// The count is taken from the full list, not from filteredData.
			return originalData.size();
		}

		@Override
		public Object getItem(int position) {
			return filteredData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private LayoutInflater inflater = null;
		public ImageDataLoader imageLoader;

		/**
		 * Reuses the recycled row view when one is offered, inflating a new row only when
		 * convertView is null.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			if (convertView == null)
				vi = inflater.inflate(R.layout.mybooks_title_list_item, null);

			RelativeLayout relrow = (RelativeLayout) vi
					.findViewById(R.id.rl_title_items);
			TextView tvTitleName = (TextView) vi
					.findViewById(R.id.title_mybookslist_bytitle);
			TextView tvTitleLang = (TextView) vi
					.findViewById(R.id.language_mybooklist_bytitle);
			TextView tvTitleAuthor = (TextView) vi
					.findViewById(R.id.author_mybooklist_bytitle);
			TextView tvTitleCatagory = (TextView) vi
					.findViewById(R.id.category_mybooklist_bytitle);
			ImageView ivthumb_image = (ImageView) vi
					.findViewById(R.id.image_mybookslist_bytitle);

			HashMap<String, Object> BookHMap = filteredData.get(position);

			String book_title = (String) BookHMap.get("book_title");
			// Declared final so the row click listener below can capture this row's id.
			final String book_id = (String) BookHMap.get("book_id");

			String author_title = (String) BookHMap.get("author_title");
			String category_title = (String) BookHMap.get("category_title");
			String language_title = (String) BookHMap.get("language_title");

			tvTitleName.setText(book_title);
			tvTitleAuthor.setText(author_title);
			tvTitleCatagory.setText(category_title);
			tvTitleLang.setText(language_title);

			// A null "flag_path" would throw here, because toString is called on the raw map
			// value.
			imageLoader.DisplayImage(BookHMap.get("flag_path").toString(),
					ivthumb_image);

			/** Set row click listener **/
			relrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent bookDescIntent = new Intent(
							MyWebService_TitleList_Activity.this,
							MyWebService_BookDetail_Activity.class);
					bookDescIntent.putExtra("bookID", book_id);
					startActivity(bookDescIntent);
				}
			});

			return vi;
		}

		@Override
		public Filter getFilter() {
			// A new Filter is built on each call; it keeps no state of its own and reads both
			// lists from the adapter.
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence charSequence) {
					FilterResults results = new FilterResults();
					// filteredData is null only when the adapter was built from a null list;
					// copying then depends on originalData being non-null.
					if (filteredData == null) {
						synchronized (originalData) {
							filteredData = new ArrayList<HashMap<String, Object>>(
									originalData);
						}
					}
					// Empty or null input yields the full list itself, not a copy.
					if (charSequence == null || charSequence.length() == 0) {
						synchronized (originalData) {
							results.values = originalData;
							results.count = originalData.size();
						}
					} else {

						ArrayList<HashMap<String, Object>> filterResultsData = new ArrayList<HashMap<String, Object>>();

						for (HashMap<String, Object> data : originalData) {
							// Matching is a case-sensitive prefix test: typing "Ha" keeps "Harry"
							// but drops "harry" and "The Hat".
							if (data.get("book_title").toString().startsWith(charSequence.toString())) {
								synchronized (originalData) {
									filterResultsData.add(data);
								}
							}
						}

						results.values = filterResultsData;
						results.count = filterResultsData.size();
					}

					return results;
				}

				@Override
				protected void publishResults(CharSequence charSequence,
						FilterResults filterResults) {
					// Runs on the UI thread; the unchecked cast relies on performFiltering always
					// putting an ArrayList in values.
					filteredData = (ArrayList<HashMap<String, Object>>) filterResults.values;
					adapter.notifyDataSetChanged();
				}
			};
		}
	}

	/**
	 * Posts the current search text and fills the autocomplete dropdown from the matching titles;
	 * any failure becomes the "NoConnection" marker.
	 */
	class GetBookBySearch extends AsyncTask<String, String, String> {

		String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {

			HttpClient httpclient = new DefaultHttpClient();
			String webURL = webService.search_book();
			HttpPost httppost = new HttpPost(webURL);

			// pass POST values to the URL
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The text is read from the shared field at this moment, not captured when the task
			// was created.
			nameValuePairs.add(new BasicNameValuePair("book", autotext));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try {
					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);
					// Network and encoding failures below all map to the same "NoConnection"
					// string, which onPostExecute tests for.
					responseText = webService.inputStreamToString(
							response.getEntity().getContent()).toString();
					Log.d("Complete URL Responce", responseText);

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

			return responseText;
		}

		protected void onPostExecute(String responseText) {

			// Network failure gets an alert; a parse failure is only logged, leaving the previous
			// suggestions in place.
			if (responseText.equals("NoConnection")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_TitleList_Activity.this)
						.setMessage("Sorry, No Location found.")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				try {

					jsonObj = new JSONObject(responseText);
					Log.d("JSON OBJ", jsonObj.toString());
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");

					// Both the success flag and this exact message must match; any other reply
					// leaves the lists and dropdown unchanged.
					if (Success.equals("1")) {
						if (Message.equals("Search book result")) {
							JSONArray Data = jsonObj.getJSONArray("data");
							// Fresh lists per response, so suggestions never accumulate across
							// searches.
							bookTitleList = new ArrayList<String>();
							bookIdList = new ArrayList<String>();
							if (Data.length() > 0) {

								for (int i = 0; i < Data.length(); i++) {

									// Iterating over each object in data array
									Iterator<String> keys = Data.getJSONObject(
											i).keys();
									// Walks every key of each result and keeps only "b_itle" and
									// "b_book_id", so an object missing one of them pushes the two
									// lists out of step.
									while (keys.hasNext()) {
										String currentDynamicKey = keys
												.next();

										Log.d("Key", currentDynamicKey);
										Log.d("Value", Data.getJSONObject(i)
												.getString(currentDynamicKey));
										if (currentDynamicKey.equals("b_itle")) {

											bookTitleList.add(Data
													.getJSONObject(i)
													.getString(
															currentDynamicKey));
										}
										if (currentDynamicKey
												.equals("b_book_id")) {

											bookIdList.add(Data
													.getJSONObject(i)
													.getString(
															currentDynamicKey));
										}
									}
								}
								if (bookTitleList.size() <= 0) {
									Log.v("ADPTER LIST is Empty ",
											bookTitleList.toString());
								} else {
									Log.v("ADPTER LIST", "No VALUES");
								}
								// The adapter wraps bookTitleList itself, so the autocomplete
								// click handler's indexOf works against the same list shown.
								actvListAdapter = new ArrayAdapter<String>(
										getApplicationContext(),
										R.layout.my_actv_search_item,
										bookTitleList);
								etSearch.setAdapter(actvListAdapter);
							} else {
								// An empty data array builds the adapter from the emptied
								// bookTitleList, so no suggestion is left.
								actvListAdapter = new ArrayAdapter<String>(
										getApplicationContext(),
										R.layout.my_actv_search_item,
										bookTitleList);
								etSearch.setAdapter(actvListAdapter);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", e.toString());
				}

			}
		}
	}

	/**
	 * Fetches the unfiltered book list behind a blocking progress dialog and hands a valid reply
	 * to BooksListLoaderTask.
	 */
	public class GetSubList extends AsyncTask<String, String, String> {
		/**
		 * Built together with the task, so the task must be created while the activity can still
		 * show dialogs.
		 */
		ProgressDialog pDialog = new ProgressDialog(
				MyWebService_TitleList_Activity.this);

		String responseText;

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
				String webURL = webService.get_Book_List();
				// No entity is set, so the request is a POST with an empty body.
				HttpPost httppost = new HttpPost(webURL);

				try {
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
			} catch (Exception e) {
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}
			return responseText;
		}

		protected void onPostExecute(String result) {

			// Dismissed before any branch, so the spinner never stays up after a reply or failure.
			pDialog.dismiss();

			// Checks the field responseText, which holds the same value as result.
			if (responseText.equals("NoConnection")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_TitleList_Activity.this)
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
										// Exit closes this activity, returning the user to the
										// previous screen.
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

					// Only the pair message "Book List" and success "1" proceeds; any other
					// message is shown to the user verbatim.
					if (Message.equals("Book List") && Success.equals("1")) {
						BooksListLoaderTask bookslistLoaderTask = new BooksListLoaderTask();
						// Passes the raw string rather than jsonObj, so BooksListLoaderTask parses
						// the same JSON a second time.
						bookslistLoaderTask.execute(result);
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								MyWebService_TitleList_Activity.this)
								.setMessage(Message)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", e.toString());
					// Reached when the body is not JSON or lacks "settings", "success" or
					// "message".
					new AlertDialog.Builder(MyWebService_TitleList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}

			}

		}
	}

	/**
	 * Same flow as GetSubList, but the request carries one form field chosen by params[0] with the
	 * id from params[1].
	 */
	public class GetSubListByType extends AsyncTask<String, String, String> {
		ProgressDialog pDialog = new ProgressDialog(
				MyWebService_TitleList_Activity.this);

		String responseText;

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
				// Callers must pass exactly two arguments; fewer would throw here and end as
				// "NoConnection" through the outer catch.
				String key = params[0].toString();
				String ID = params[1].toString();

				String webURL = webService.get_Book_List();
				HttpPost httppost = new HttpPost(webURL);

				// pass POST values to the URL
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// The field name equals the key; an unmatched key adds nothing, so the request
				// matches GetSubList's empty one.
				if (key.equals("language")) {
					nameValuePairs.add(new BasicNameValuePair("language", ID));
				} else if (key.equals("category")) {
					nameValuePairs.add(new BasicNameValuePair("category", ID));
				} else if (key.equals("author")) {
					nameValuePairs.add(new BasicNameValuePair("author", ID));
				}  

				try {
					// The ArrayList capacity of two above is only a sizing hint; at most one pair
					// is ever added.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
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
			} catch (Exception e) {
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}

			return responseText;
		}

		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Uses the responseText field, which holds the same value as result.
			if (responseText.equals("NoConnection")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						MyWebService_TitleList_Activity.this)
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

					// Same acceptance rule as GetSubList: message "Book List" with success "1"
					// loads the list, anything else shows the server's message.
					if (Message.equals("Book List") && Success.equals("1")) {
						BooksListLoaderTask bookslistLoaderTask = new BooksListLoaderTask();
						bookslistLoaderTask.execute(result);
					} else {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								MyWebService_TitleList_Activity.this)
								.setMessage(Message)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error", e.toString());
					// Fires when the response body is not valid JSON or lacks one of the expected
					// "settings" fields.
					new AlertDialog.Builder(MyWebService_TitleList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}

			}

		}
	}

}
