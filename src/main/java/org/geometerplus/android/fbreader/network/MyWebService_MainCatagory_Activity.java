/*
 * Shows a fixed menu of six browse options and opens the matching screen when one is tapped.
 * onCreate builds one map per option from three parallel arrays and binds them to the list with a
 * SimpleAdapter. It then sets a click handler that reads the tapped row's title text to choose
 * which activity to start. No network request is made on this screen.
 */
package org.geometerplus.android.fbreader.network;

import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalvoza.SmartReader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyWebService_MainCatagory_Activity extends ListActivity {

	String[] Title;
	String[] SubTitle;
	int[] Images;
	SimpleAdapter adapter;

	public class getList extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybooks_list_main);

		// Title, SubTitle and Images are parallel: entry i of each fills row i. The loop below
		// runs Title.length times, so the other two arrays need at least that many entries.
		Title = new String[] { "Title", "Language", "Category", "Author",
				"Most Popular", "Notification Settings" };
		SubTitle = new String[] { "Books by Titles",
				"Books by Lannguages", "Books by Category",
				"Books by Authers", "Most Popular Downloads", "My Notification Settings" };
		Images = new int[] { R.drawable.by_title, R.drawable.by_language,
				R.drawable.by_category, R.drawable.by_auther,
				R.drawable.by_language, R.drawable.by_setting };
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < Title.length; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("title", Title[i]);
			hm.put("subtitle", SubTitle[i]);
			// The drawable id is stored as text; SimpleAdapter binds a String to an ImageView by
			// parsing it back into a resource id, so row 1, for example, shows by_language.
			hm.put("image", Integer.toString(Images[i]));
			aList.add(hm);
		}

		String[] from = { "title", "subtitle", "image" };

		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList,
				R.layout.mybooks_list_main_item, from, new int[] {
						R.id.title_mybookslist, R.id.subtitle_mybookslist,
						R.id.image_mybookslist });

		getListView().setAdapter(adapter);

		getListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int arg2, long itemID) {

						// Read the title of the clicked row
						View u = arg0.getChildAt(arg2
								- getListView().getFirstVisiblePosition());

						TextView titleTextView = (TextView) u
								.findViewById(R.id.title_mybookslist);

						String fieldname = titleTextView.getText().toString();

						// The screen is chosen by the shown title text, so these literals must
						// match the Title array exactly.
						if (fieldname.equals("Title")) {
							Intent SubCataIntent = new Intent(
									MyWebService_MainCatagory_Activity.this, MyWebService_TitleList_Activity.class);
							startActivity(SubCataIntent);

						} else if (fieldname.equals("Category")) {
							Intent SubCataIntent = new Intent(
									MyWebService_MainCatagory_Activity.this, MyWebService_CatagoryList_Activity.class);
							startActivity(SubCataIntent);

						} else if (fieldname.equals("Language")) {
							Intent SubCataIntent = new Intent(
									MyWebService_MainCatagory_Activity.this, MyWebService_LanguageList_Activity.class);
							startActivity(SubCataIntent);

						} else if (fieldname.equals("Author")) {
							Intent SubCataIntent = new Intent(
									MyWebService_MainCatagory_Activity.this, MyWebService_AuthorList_Activity.class);
							startActivity(SubCataIntent);

						}  else if (fieldname.equals("Notification Settings")) {
							Intent SubCataIntent = new Intent(
									MyWebService_MainCatagory_Activity.this, MyWebService_NotificationSetting_Activity.class);
							startActivity(SubCataIntent);

						} else if (fieldname.equals("Most Popular")) {
							Intent SubCataIntent = new Intent(
									MyWebService_MainCatagory_Activity.this, MyWebService_PopularList_Activity.class);
							startActivity(SubCataIntent);

						}
					}
				});
	}
}
