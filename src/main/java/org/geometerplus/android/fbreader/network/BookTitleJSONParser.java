/*
 * Turns a JSON response into a list of book maps, in the same way as the author parser. parse
 * takes the "data" array, and getBooks builds one map per element through getBookEntry, dropping
 * elements that fail. Each map copies nine string fields and adds a placeholder drawable id under
 * "flag". The image path from "b_ook_image" is kept as given under "flag_path", with no URL
 * decoding. Errors are logged rather than thrown, so a response without "data" gives an empty
 * list.
 */
package org.geometerplus.android.fbreader.network;

import com.zalvoza.SmartReader.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookTitleJSONParser {

	public ArrayList<HashMap<String,Object>> parse(JSONObject jObject){
		
		// An empty default, so a response without "data" gives getBooks nothing to walk and the
		// result is an empty list, not null.
		JSONArray BookArray = new JSONArray();
		try {
			BookArray = jObject.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return getBooks(BookArray);
	}
	
	
	private ArrayList<HashMap<String,Object>> getBooks(JSONArray jBooksArray){

		int Bookcount = jBooksArray.length();
		ArrayList<HashMap<String, Object>> BooksList = new ArrayList<HashMap<String,Object>>();
		// Reused across passes; when getBookEntry throws, the add is never reached, so a failed
		// element cannot add the previous book a second time.
		HashMap<String, Object> Book = null;
		
		for(int i=0; i<Bookcount;i++){
			try {
				// An entry that fails to read is logged and skipped.
				Book = getBookEntry(jBooksArray.getJSONObject(i));
				BooksList.add(Book);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return BooksList;
	}
	private HashMap<String, Object> getBookEntry(JSONObject jBook) throws JSONException {

		HashMap<String, Object> hmBook = new HashMap<String, Object>();
		try {

			String book_title = jBook.getString("book_title");
			String book_id = jBook.getString("book_id");
			String langid = jBook.getString("langid");
			String authorid =  jBook.getString("authorid");
			String catid = jBook.getString("catid");
			// The "b_ook_image" value is stored unchanged, so any %XX escapes stay in "flag_path".
			String flag = jBook.getString("b_ook_image");
			String author_title = jBook.getString("author_title");
			String category_title = jBook.getString("category_title");
			String language_title = jBook.getString("language_title");
			
			hmBook.put("book_title", book_title);
			hmBook.put("book_id", book_id);
			hmBook.put("langid", langid);
			hmBook.put("authorid", authorid);
			hmBook.put("catid",  catid);
			// An Integer resource id stored beside the String fields, so readers of "flag" must
			// expect an Integer, not a String.
			hmBook.put("flag",  R.drawable.noimg);
			hmBook.put("flag_path", flag);
			hmBook.put("author_title",  author_title);
			hmBook.put("category_title",  category_title);
			hmBook.put("language_title",  language_title);
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}          
		// All nine keys are read before any put, and a missing one throws to getBooks, which skips
		// the entry.
		return hmBook;
		
	}
	
}
