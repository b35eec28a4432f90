/*
 * Fetches a list of books from a web service and shows it as a list, opening a detail screen for
 * the book the user taps. onCreate starts GetSubList, which posts to the URL from
 * WebServiceClass.download_Track off the UI thread and then checks the response's "settings" block
 * on the UI thread. When success is "1" and the message is "Book List", it passes the same text to
 * BooksListLoaderTask. That task parses the books, stores them in TitleDetails and builds a
 * BooksLazyAdapter, which its onPostExecute sets on the list. Both the list's item listener and
 * each row's own click listener start MyWebService_BookDetail_Activity with a "bookID" extra.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyWebService_PopularList_Activity extends ListActivity{
	/**
	 * Holds one map per book, read through the keys book_id, book_title, author_title,
	 * category_title, language_title and flag_path. It is null until BooksListLoaderTask assigns
	 * the parsed list, and the item click listener indexes it by list position.
	 */
	ArrayList<HashMap<String, Object>> TitleDetails;
	BooksLazyAdapter adapter;
	WebServiceClass webService;
	JSONObject jsonObj;
	String autotext,autotextId,CategoryID,LangID,AuthorID;
	String[] Title, SubTitle;
	int[] Images;
	ArrayAdapter<String> actvListAdapter;
	ArrayList<String> bookIdList, bookTitleList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mybooks_list_sub);
			
			webService=new WebServiceClass();
			
			GetSubList getSublist =new GetSubList();
			// Starts the download at once. The list has no rows until both tasks finish, so the
			// click listener below cannot fire before TitleDetails is set.
			getSublist.execute();
			ListView lst=getListView();
	        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
	            {
	            	TextView tv=(TextView)view.findViewById(R.id.title_mybookslist_bytitle);
	            	
	            	// Takes the id at the clicked position as a default. The loop below can
	            	// replace it with the first book whose title matches the row's text, so with
	            	// two books both titled "X", the first one's id is used.
	            	HashMap<String, Object> BookObj=TitleDetails.get(position);
            		String BookID = BookObj.get("book_id").toString();
            		// Look up the book id by the title shown in the clicked row
            		for(int i=0;i<TitleDetails.size();i++){
           			 HashMap<String, Object> Obj=TitleDetails.get(i);
           			 if (tv.getText().toString().equals(Obj.get("book_title").toString())) {
           				 	BookID=Obj.get("book_id").toString();
                   		 break;
           			 }
           		 }
	            	
            		Intent bookDescIntent = new Intent(MyWebService_PopularList_Activity.this, MyWebService_BookDetail_Activity.class);
            		bookDescIntent.putExtra("bookID", BookID);
            		startActivity(bookDescIntent);
	            	
	            }
	        });
	}
	
	/**
	 * Adapts the parsed book maps to list rows. getItem and getItemId both return the position
	 * rather than the map, so row data is read from the list itself.
	 */
	private class BooksLazyAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater inflater=null;
		public ImageDataLoader imageLoader; 

		public BooksLazyAdapter(ArrayList<HashMap<String, Object>> books) {
			this.data = books;
			this.inflater = (LayoutInflater) MyWebService_PopularList_Activity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageDataLoader(MyWebService_PopularList_Activity.this.getApplicationContext());
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			
			// Inflates a row only when the list offers no recycled view. The lookups, texts, image
			// and click listener below are set again on every call, so a recycled row shows the
			// current book.
			if(convertView == null)
				vi = inflater.inflate(R.layout.mybooks_title_list_item, null);

			RelativeLayout relrow = (RelativeLayout) vi.findViewById(R.id.rl_title_items);
			TextView tvTitleName = (TextView) vi.findViewById(R.id.title_mybookslist_bytitle);
			TextView tvTitleLang = (TextView) vi.findViewById(R.id.language_mybooklist_bytitle);
			TextView tvTitleAuthor = (TextView) vi.findViewById(R.id.author_mybooklist_bytitle);
			TextView tvTitleCatagory = (TextView) vi.findViewById(R.id.category_mybooklist_bytitle);
            ImageView ivthumb_image = (ImageView) vi.findViewById(R.id.image_mybookslist_bytitle);

            
            HashMap<String, Object> BookHMap = data.get(position);
            
			// book_id is final because the row's click listener captures it.
			final String book_title=(String) BookHMap.get("book_title"), 
						book_id=(String) BookHMap.get("book_id");
            
            String author_title=(String) BookHMap.get("author_title"), 
				category_title=(String) BookHMap.get("category_title"), 
				language_title=(String) BookHMap.get("language_title");
            
            tvTitleName.setText(book_title);
            tvTitleAuthor.setText(author_title);
            tvTitleCatagory.setText(category_title);
            tvTitleLang.setText(language_title);
            // Passes the book's flag_path value and this row's ImageView to the single
            // ImageDataLoader created with the adapter.
            imageLoader.DisplayImage(BookHMap.get("flag_path").toString(), ivthumb_image);
			// This row-level listener sends the row's own book_id directly, without the title
			// lookup the list's item listener performs.
			relrow.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent bookDescIntent = new Intent(MyWebService_PopularList_Activity.this, MyWebService_BookDetail_Activity.class);
					bookDescIntent.putExtra("bookID", book_id);
					startActivity(bookDescIntent);
				}
			});
			
			
			return vi;
		}
		
	}

	
	
	/**
	 * Runs on a background thread, turning the raw response text into an adapter that
	 * onPostExecute attaches to the list.
	 */
	private class BooksListLoaderTask extends AsyncTask<String, Void, BooksLazyAdapter> {
		JSONObject jObject;

		protected BooksLazyAdapter doInBackground(String... strJson) {
			try{
				// A parse failure is only logged, and execution continues with jObject unset.
				jObject = new JSONObject(strJson[0]);
			}catch(Exception e){
				Log.d("JSON Exception1",e.toString());
			}			
			
			// ----------Loading Books ------------//
			BookTitleJSONParser booksJsonParser = new BookTitleJSONParser();
			ArrayList<HashMap<String, Object>> allBooks =  null;

			try{
				 allBooks = booksJsonParser.parse(jObject);
			}catch(Exception e){
				Log.d("Exception",e.toString());
			}
			// Building the adapter from the parsed book list
             TitleDetails = allBooks;
             // TitleDetails and adapter are assigned here, on the background thread, before
             // onPostExecute attaches the adapter.
             adapter = new BooksLazyAdapter(allBooks);
            
	       return adapter;
		}

		@Override
		protected void onPostExecute(BooksLazyAdapter bookAdapter) {	
			try{
				// Any exception while attaching the adapter, such as one from a book list left
				// null by a failed parse, is reported with an alert instead of ending the
				// activity.
				MyWebService_PopularList_Activity.this.getListView().setAdapter(bookAdapter);
			}catch(Exception e){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_PopularList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", new DialogInterface.OnClickListener()
		        { 
		            public void onClick(DialogInterface dialog, int which) {}
		        }); 
		        AlertDialog alertDialog = alertDialogBuilder.create(); 
		        alertDialog.show();
			}
		}
		
	}    
	
	public class GetSubList extends AsyncTask<String, String, String> {
		/**
		 * Built when the task object is constructed, so GetSubList must be created while the
		 * activity can host a dialog.
		 */
		ProgressDialog pDialog = new ProgressDialog(MyWebService_PopularList_Activity.this);
		/**
		 * Holds the response body text, or the "NoConnection" sentinel.
		 */
		String responseText;
		
		@Override
		protected void onPreExecute() {		
			super.onPreExecute();
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Returns either the response body or "NoConnection", and onPostExecute branches on that
		 * value.
		 */
		@Override
		protected String doInBackground(String... params) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The request goes to the endpoint URL supplied by WebServiceClass as a POST with
				// no body.
				String webURL = webService.download_Track();
				HttpPost httppost = new HttpPost(webURL);
				try {
				HttpResponse response = httpclient.execute(httppost);
				// Reads the whole response body into a string. Failures in the request or the read
				// fall through to the catches below, which set the sentinel.
				responseText = webService.inputStreamToString(response.getEntity().getContent()).toString();
				Log.d("Complete URL", responseText);
				} catch (UnsupportedEncodingException e) { Log.d("UnsupportedEncodingException ",e.toString()); responseText="NoConnection"; } 
				catch (ClientProtocolException e) {
			  Log.d("ClientProtocolException ",e.toString()); responseText="NoConnection"; 
			  } catch (IOException e) {
			  Log.d("IOException ",e.toString());
				  responseText="NoConnection";
				  }
			} 
			catch (Exception e) { Log.d("Exception Task",e.toString()); responseText="NoConnection"; }
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Every failure in doInBackground leaves the sentinel "NoConnection" in responseText, so one
			// string check covers encoding, protocol, I/O and any other error.
			if(responseText.equals("NoConnection")){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_PopularList_Activity.this).setMessage("No internet connectivity detected. Please reconnect and try again.").setPositiveButton("OK", new DialogInterface.OnClickListener()
			        { 
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();
			            } 
			        }).setNegativeButton("Exit",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Exit closes this screen as well as the dialog. OK only dismisses the
							// dialog and leaves the empty list showing.
							MyWebService_PopularList_Activity.this.finish();							
						}
					}); 
			        AlertDialog alertDialog = alertDialogBuilder.create(); 
			        alertDialog.show();
			}else{
				try {
					// The body must be a JSON object with a "settings" object holding string
					// fields "success" and "message". A missing field throws JSONException, which
					// the catch below handles.
					jsonObj = new JSONObject(responseText);
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");
					// Both conditions must hold to load the list. Any other message from the
					// server, including an error message sent with success "1", is shown to the
					// user verbatim.
					if(Message.equals("Book List") && Success.equals("1")) {
						BooksListLoaderTask bookslistLoaderTask= new BooksListLoaderTask();
						// result and responseText hold the same string here, because
						// doInBackground returns responseText.
						bookslistLoaderTask.execute(result);
					}else{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_PopularList_Activity.this).setMessage(Message).setPositiveButton("OK", new DialogInterface.OnClickListener()
					        { 
					            public void onClick(DialogInterface dialog, int which) {}
					        }); 
					        AlertDialog alertDialog = alertDialogBuilder.create(); 
					        alertDialog.show();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					Log.e("Error",e.toString());
					// Reached when the body is not valid JSON or lacks the expected fields. The
					// user sees the generic server error rather than the parser's message.
					new AlertDialog.Builder(MyWebService_PopularList_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}
			}
		}
	}
}
