/*
 * Lets the user pick notification languages and categories from lists fetched over HTTP, then
 * posts the chosen ids back to a web service. On creation a language-list task runs, and unless
 * its request fails it starts a category-list task, so the one progress dialog shown by the first
 * stays up until the second finishes. Each list task fills a title list and a matching id list and
 * loads the titles into a multi-select spinner. The submit button reads the spinner selections and
 * runs a save task that maps titles back to ids by index. Connection and parse failures in each
 * task end in an alert dialog, and the tasks share the progress dialog and the last parsed JSON
 * object.
 */
package org.geometerplus.android.fbreader.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvoza.SmartReader.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class MyWebService_NotificationSetting_Activity extends Activity
{
	/**
	 * Supplies the endpoint URLs, the security token and the stream-to-text conversion used by all
	 * three tasks.
	 */
	WebServiceClass webService;
	/**
	 * Holds whichever response was parsed last; each task's onPostExecute overwrites it, so it
	 * belongs to no single request.
	 */
	JSONObject jsonObj;	
	/**
	 * One dialog shared by all tasks: GetLangList and SaveSettings show it, and it is closed by
	 * GetLangList on a failed request, by GetCategoryList after the category fetch, and by
	 * SaveSettings when it ends.
	 */
	ProgressDialog pDialog;
	Button btnSubmit;	
	EditText etSearch;
	MultiSelectSpinner mspLang, mspCategory;
	/**
	 * Comma-joined selected titles rebuilt on each submit; they feed only the toasts, not the
	 * request.
	 */
	StringBuilder selFinalLang = new StringBuilder();
	StringBuilder selFinalCategory = new StringBuilder();
	
	/**
	 * Parallel lists: the title at index i of LangTitleList has its id at index i of LangIdList,
	 * and the category pair works the same way. They are only appended to, once per list fetch.
	 */
	List<String> LangTitleList = new ArrayList<String>();
	List<String>  CategoryTitleList = new ArrayList<String>();
	List<String>  LangIdList = new ArrayList<String>();
	List<String>  CategoryIdList = new ArrayList<String>();	 
	/**
	 * Titles chosen at the last submit; SaveSettings reads them in doInBackground to build the id
	 * parameters.
	 */
	List<String>  SelectedLang = new ArrayList<String>();
	List<String>  SelectedCategory = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mybooks_setting_notification); 
		
		// The casts require the layout to declare these ids as MultiSelectSpinner views, or a
		// ClassCastException is thrown here.
		mspLang = (MultiSelectSpinner) findViewById(R.id.msp_Language);
		mspCategory = (MultiSelectSpinner) findViewById(R.id.msp_Category);
				
		btnSubmit = (Button)findViewById(R.id.button1);		
		webService = new WebServiceClass();		
		pDialog = new ProgressDialog(this);
		
			
		// Only the language fetch starts here; GetCategoryList is chained from its onPostExecute,
		// so categories load after languages and not at all after a language connection failure.
		GetLangList getLangList = new GetLangList();
		getLangList.execute();
		
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{			
				// The selections are titles, not ids; ids are looked up later in SaveSettings.
				SelectedLang = mspLang.getSelectedStrings();
				SelectedCategory = mspCategory.getSelectedStrings();	
				
				//start from empty strings on every submit
				selFinalLang.setLength(0);
				selFinalCategory.setLength(0);
				
				//selected Lang string fetch loop starts
				for(String s :SelectedLang){
				
					selFinalLang.append(s);
					selFinalLang.append(",");
				}
				// Drops the trailing comma: English and Spanish give "English,Spanish," of length
				// 16, cut to 15 as "English,Spanish"; with nothing selected the length is 0 and
				// the builder stays empty.
				int llen = selFinalLang.length();
				if(llen > 0)
					selFinalLang.setLength(llen-1);
				
				//selected Category string fetch loop starts
				for(String s :SelectedCategory){
					
					selFinalCategory.append(s);
					selFinalCategory.append(",");
				}
				int clen = selFinalCategory.length();
				if(clen > 0)
					selFinalCategory.setLength(clen-1);
				
								
				Toast.makeText(MyWebService_NotificationSetting_Activity.this, selFinalLang.toString(), Toast.LENGTH_LONG).show();
				Toast.makeText(MyWebService_NotificationSetting_Activity.this, selFinalCategory.toString(), Toast.LENGTH_LONG).show();
				
				// A fresh task object each time, since an AsyncTask instance can be executed only
				// once.
				SaveSettings saveSettings = new SaveSettings();
				saveSettings.execute();					
			}
		});		
	}
		
	//Category list task start
	public class GetCategoryList extends AsyncTask<String, String, String>{
		
		/**
		 * Set on every path of doInBackground, to the body text or to the NoConnection marker, and
		 * read by onPostExecute in place of its result argument.
		 */
		String responseText;
				
		protected void onPreExecute()
		{			
			super.onPreExecute();			
		}

		@Override
		protected String doInBackground(String... params){
			try{
				HttpClient httpclient = new DefaultHttpClient();
				String webURL = webService.get_Category_List();
				HttpPost httppost = new HttpPost(webURL);		
				try{
					//Http Response
					HttpResponse response = httpclient.execute(httppost);
					responseText = webService.inputStreamToString(response.getEntity().getContent()).toString();
					Log.d("Complete URL", responseText);
				}

				//Other Exceptions 
				catch (UnsupportedEncodingException e){
					Log.d("UnsupportedEncodingException ", e.toString());
					responseText = "NoConnection";
				}
				catch (ClientProtocolException e){
					Log.d("ClientProtocolException ", e.toString());
					responseText = "NoConnection";
				}
				catch (IOException e){
					Log.d("IOException ", e.toString());
					responseText = "NoConnection";
				}
			}catch(Exception e){
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}
			return responseText;			
		}


		@Override
		protected void onPostExecute(String result){
			// Closes the "Loading..." dialog opened by GetLangList.
			pDialog.dismiss();
			if(responseText.equals("NoConnection"))
			{
								
				// OK only closes the alert and leaves the activity open with whatever lists
				// loaded; Exit also finishes the activity.
				new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this).setMessage("No internet connectivity detected. Please reconnect and try again.").setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();										
					}
				}).setNegativeButton("Exit", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						MyWebService_NotificationSetting_Activity.this.finish();
					}
				}).create().show();
			}
			else
			{	
				try
				{
					jsonObj = new JSONObject(responseText);
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");
					// Both fields must match; otherwise the lists and spinner stay as they were
					// and no alert is shown.
					if(Message.equals("success") && Success.equals("1"))
					{					
						JSONArray Data = jsonObj.getJSONArray("data");

						for (int i = 0; i < Data.length(); i++)
						{
							JSONObject obj = Data.getJSONObject(i);

							// getString throws JSONException when a key is missing, so an entry
							// lacking any of these four keys stops the loop there, keeps the
							// entries added before it and goes to the alert in the catch below.
							String category_id = obj.getString("category_id");
							String book_count = obj.getString("book_count");
							String category_description = obj.getString("category_description");
							String category_title = obj.getString("category_title");
							
							CategoryTitleList.add(category_title);
							CategoryIdList.add(category_id);							
						}

						// The spinner receives titles only; ids stay in the parallel list for
						// SaveSettings to look up.
						mspCategory.setItems(CategoryTitleList);
						mspCategory.setSelection(new String[] { "Philosophy", "Romance", "Youth"});
						
						mspCategory.setSelectedItemString(); //Selected Items String
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.e("Error", e.toString());
					new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}				
			}						
		}	
	}
	//Category list task ends
	
	
	//Language list task start
	public class GetLangList extends AsyncTask<String, String, String>{

		/**
		 * Same role as the field in GetCategoryList.
		 */
		String responseText;

		protected void onPreExecute()
		{			
			super.onPreExecute();
			// The dialog shown here stays open through the chained category fetch, whose
			// onPostExecute closes it.
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params){
			try{
				HttpClient httpclient = new DefaultHttpClient();
				String webURL = webService.get_Language_List();
				HttpPost httppost = new HttpPost(webURL);		
				try{
					//Http Response
					HttpResponse response = httpclient.execute(httppost);
					responseText = webService.inputStreamToString(response.getEntity().getContent()).toString();
					Log.d("Complete URL", responseText);
				}

				//Other Exceptions 
				catch (UnsupportedEncodingException e){
					Log.d("UnsupportedEncodingException ", e.toString());
					responseText = "NoConnection";
				}
				catch (ClientProtocolException e){
					Log.d("ClientProtocolException ", e.toString());
					responseText = "NoConnection";
				}
				catch (IOException e){
					Log.d("IOException ", e.toString());
					responseText = "NoConnection";
				}
			}catch(Exception e){
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}
			return responseText;			
		}

		@Override
		protected void onPostExecute(String result){
			if(responseText.equals("NoConnection"))
			{
				// Closed here because the category task that would otherwise close it is never
				// started on this path.
				pDialog.dismiss();
				new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this).setMessage("No internet connectivity detected. Please reconnect and try again.").setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();										
					}
				}).setNegativeButton("Exit", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
						MyWebService_NotificationSetting_Activity.this.finish();
					}
				}).create().show();
			}
			else
			{				
				try
				{
					jsonObj = new JSONObject(responseText);
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");
					
					if(Message.equals("success") && Success.equals("1"))
					{					
						JSONArray Data = jsonObj.getJSONArray("data");

						for (int i = 0; i < Data.length(); i++)
						{
							JSONObject obj = Data.getJSONObject(i);

							String language_id = obj.getString("language_id");								
							String language_description = obj.getString("language_description");
							String language_title = obj.getString("language_title");
							
							LangTitleList.add(language_title);
							LangIdList.add(language_id);													
						}
						
						mspLang.setItems(LangTitleList);						
						mspLang.setSelection(new String[] { "English", "Spanish" });
						
						mspLang.setSelectedItemString(); //Selected Items String
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Log.e("Error", e.toString());
					new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}
				
				// Runs after a parse error or an unsuccessful status too, as long as the request
				// itself did not fail; the dialog is still showing and GetCategoryList closes it.
				GetCategoryList getCategoryList = new GetCategoryList();
				getCategoryList.execute();								
			}				
		}	
	}	
	//Language list task ends
	
	public class SaveSettings extends AsyncTask<String, String, String>
	{
		String responseText;
		
		protected void onPreExecute()
		{			
			super.onPreExecute();
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params){
			try{
				HttpClient httpclient = new DefaultHttpClient();
				String webURL = webService.save_user_setting();
				HttpPost httppost = new HttpPost(webURL);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);		
				
				// The token is read from the application context, so it does not depend on this
				// activity instance.
				nameValuePairs.add(new BasicNameValuePair("token_id", webService.getSecurityToken(getApplicationContext())));
				// Sends the ids of the titles chosen in the submit handler, comma-joined. Each id
				// stands at its title's index in the parallel lists.
				List<String> langIds = new ArrayList<String>(), categoryIds = new ArrayList<String>();
				// indexOf returns the first match, so two equal titles both map to the first one's
				// id; a title absent from the list yields -1, get throws, and the outer catch
				// turns that into NoConnection. With nothing selected, join gives an empty string
				// for that parameter.
				for (String s : SelectedLang)
					langIds.add(LangIdList.get(LangTitleList.indexOf(s)));
				for (String s : SelectedCategory)
					categoryIds.add(CategoryIdList.get(CategoryTitleList.indexOf(s)));
				nameValuePairs.add(new BasicNameValuePair("lang_id", TextUtils.join(",", langIds)));
				nameValuePairs.add(new BasicNameValuePair("cat_id", TextUtils.join(",", categoryIds)));		
					
				// The form entity is built outside the inner try, so an
				// UnsupportedEncodingException from its constructor skips the inner catch and
				// reaches the IOException catch below, ending the same way.
				try{
					//Url Encoder
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					
					try{
						//Http Response
						HttpResponse response = httpclient.execute(httppost);
						responseText = webService.inputStreamToString(response.getEntity().getContent()).toString();
						Log.d("Complete URL", responseText);
					}
					catch (UnsupportedEncodingException e){
						Log.d("UnsupportedEncodingException ", e.toString());
						responseText = "NoConnection";
					}
				}

				//Other Exceptions 
				catch (ClientProtocolException e){
					Log.d("ClientProtocolException ", e.toString());
					responseText = "NoConnection";
				}
				catch (IOException e){
					Log.d("IOException ", e.toString());
					responseText = "NoConnection";
				}
			}catch(Exception e){
				Log.d("Exception Task", e.toString());
				responseText = "NoConnection";
			}
			return responseText;			
		}


		@Override
		protected void onPostExecute(String result){
			// Dismissed before branching because no follow-up task needs the dialog.
			pDialog.dismiss();
			if(responseText.equals("NoConnection"))
			{				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this)
				.setMessage("No internet connectivity detected. Please reconnect and try again.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
					}
				})
				.setNegativeButton("Exit", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
						MyWebService_NotificationSetting_Activity.this.finish();
					}
				});												
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();	
			}
			else
			{	
				try
				{
					jsonObj = new JSONObject(responseText);
					JSONObject settings = jsonObj.getJSONObject("settings");
					String Success = settings.getString("success");
					String Message = settings.getString("message");
					
					// Only success is checked here, not message; the message text is shown in both
					// branches.
					if(Success.equals("1"))
					{
						HashMap<String, Object> settingHM = new HashMap<String, Object>();					
						JSONArray Data = jsonObj.getJSONArray("data");
						// Each entry writes the same key, so the map keeps the last entry's
						// iSettingUserId: with entries 7 and 9 the alert shows 9.
						for (int i = 0; i < Data.length(); i++)
						{
							JSONObject obj = Data.getJSONObject(i);
	
								String iSettingUserId = obj.getString("iSettingUserId");					
								
								settingHM.put("iSettingUserId",iSettingUserId);													
						}										
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this)
						.setMessage(Message + " iSettingUserId " + settingHM.get("iSettingUserId").toString())
						.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							// The empty listener still closes the alert, since AlertDialog buttons
							// dismiss the dialog after their callback runs.
							public void onClick(DialogInterface dialog,int which){}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();							
					}
					else 
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this)
						.setMessage(Message).setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){}
						});												
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();		
					}	
				}
				catch(JSONException e){
					// A non-JSON body or any missing key lands here and gets the same alert as the
					// list tasks.
					e.printStackTrace();
					Log.e("Error", e.toString());
					new AlertDialog.Builder(MyWebService_NotificationSetting_Activity.this).setMessage("Could not connect to server, \n Please try again letter.").setPositiveButton("OK", null).create().show();
				}	
			}										
		}
	}	
}
