/*
 * Posts the book id to the book list address from a background task. On the UI thread it fills the
 * detail views from the first book the reply parses to and starts loading the cover. Any failure
 * to reach the service becomes the "NoConnection" reply, which shows an alert with OK or Exit. A
 * reply whose settings do not report success shows the service's own message, and a reply that is
 * not valid JSON shows a generic alert.
 */
package org.geometerplus.android.fbreader.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one book's title, author, category, language and cover. The book is the one whose id
 * the intent carries as "bookID".
 */
public class MyWebService_BookDetail_Activity extends Activity {

	WebServiceClass webService;
	JSONObject jsonObj;
	String BookID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybooks_details);

		webService = new WebServiceClass();
		BookID = getIntent().getStringExtra("bookID");

		GetBookDetail getBookDetail = new GetBookDetail();
		getBookDetail.execute();
	}

	public class GetBookDetail extends AsyncTask<String, String, String> {
		/**
		 * Built together with the task, which onCreate creates on the UI thread.
		 */
		ProgressDialog pDialog = new ProgressDialog(MyWebService_BookDetail_Activity.this);
		String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the loading dialog goes away only in onPostExecute.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(webService.get_Book_List());
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("book_id", BookID));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				responseText = webService.inputStreamToString(response.getEntity().getContent()).toString();
				Log.d("Complete URL", responseText);
			} catch (IOException e) {
				Log.d("IOException ", e.toString());
				// Network failures and every other failure map to the same "NoConnection" sentinel
				// that onPostExecute checks first.
				responseText = "NoConnection";
			} catch (Exception e) {
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();

			// Reads the field, which equals result because doInBackground returns it.
			if (responseText.equals("NoConnection")) {
				new AlertDialog.Builder(MyWebService_BookDetail_Activity.this)
						.setMessage("No internet connectivity detected. Please reconnect and try again.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// OK leaves the empty details screen open; Exit also finishes it.
								dialog.dismiss();
							}
						})
						.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).create().show();
				return;
			}
			try {
				jsonObj = new JSONObject(responseText);
				JSONObject settings = jsonObj.getJSONObject("settings");
				String Success = settings.getString("success");
				String Message = settings.getString("message");

				// Both must match: message "Book List" and success "1". Anything else goes to the
				// else branch, such as the "No books found" reply for an unknown id.
				if (Message.equals("Book List") && Success.equals("1")) {
					HashMap<String, Object> book = new BookTitleJSONParser().parse(jsonObj).get(0);
					((TextView) findViewById(R.id.mybook_title_text)).setText((String) book.get("book_title"));
					((TextView) findViewById(R.id.mybook_author_text)).setText((String) book.get("author_title"));
					((TextView) findViewById(R.id.mybook_category_text)).setText((String) book.get("category_title"));
					((TextView) findViewById(R.id.mybook_language_text)).setText((String) book.get("language_title"));
					// A loader made per screen: the cover keeps the placeholder until its own
					// download finishes.
					new ImageDataLoader(getApplicationContext()).DisplayImage(book.get("flag_path").toString(),
							(ImageView) findViewById(R.id.mybook_image_coverpic));
				} else {
					new AlertDialog.Builder(MyWebService_BookDetail_Activity.this).setMessage(Message)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create().show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("Error", e.toString());
				// Reached when the reply is not JSON, or lacks settings, success or message.
				new AlertDialog.Builder(MyWebService_BookDetail_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
			}
		}
	}
}
