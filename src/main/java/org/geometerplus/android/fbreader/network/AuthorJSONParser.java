/*
 * Turns a JSON response into a list of author maps. parse takes the "data" array and hands it to
 * getAuthors, which adds one map per element built by getAuthorEntry. Errors are logged rather
 * than thrown, so a bad element is dropped and a missing "data" array gives an empty list. Each
 * map holds the id, description and title, a placeholder drawable id under "flag", and the
 * URL-decoded image path under "flag_path".
 */
package org.geometerplus.android.fbreader.network;

import com.zalvoza.SmartReader.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorJSONParser {

	public ArrayList<HashMap<String,Object>> parse(JSONObject jObject){
		
		// Starts as an empty array, so a missing "data" key makes getAuthors return an empty list
		// rather than null.
		JSONArray AuthorArray = new JSONArray();
		try {
			// If the "data" key is missing, the error is only logged and no author is read.
			AuthorArray = jObject.getJSONArray("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return getAuthors(AuthorArray);
	}
	
	
	private ArrayList<HashMap<String,Object>> getAuthors(JSONArray jAuthorsArray){

		int Authorcount = jAuthorsArray.length();
		ArrayList<HashMap<String, Object>> AuthorList = new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> Author = null;
		
		for(int i=0; i<Authorcount;i++){
			try {
				// A non-object element or a missing field throws here; the catch skips only that
				// element, so the list can be shorter than the array.
				Author = getAuthorEntry(jAuthorsArray.getJSONObject(i));
				AuthorList.add(Author);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return AuthorList;
	}
	private HashMap<String, Object> getAuthorEntry(JSONObject jAuthor) throws JSONException {

		HashMap<String, Object> hmAuthor = new HashMap<String, Object>();
		String flag = "";
		try {

			String aauthor_id = jAuthor.getString("aauthor_id");
			String author_description = jAuthor.getString("author_description");
			String authorImage =  jAuthor.getString("author_image");
			try {
				// Decoding turns %XX escapes and '+' into characters, e.g. "a%20b+c.png" becomes
				// "a b c.png"; on a malformed escape, flag stays "" and the entry is still kept.
				flag =URLDecoder.decode(authorImage, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			String author_title =  jAuthor.getString("author_title");
		
				

		hmAuthor.put("aauthor_id", aauthor_id);
		hmAuthor.put("author_description", author_description);
		// The drawable id is stored as an Integer beside the String path under "flag_path", so the
		// map mixes value types.
		hmAuthor.put("flag",  R.drawable.noimg);
		hmAuthor.put("flag_path",  flag); 
		hmAuthor.put("author_title",  author_title);

	} catch (JSONException e) {
		e.printStackTrace();
		throw e;
	}          
	// All fields are read before any put, and a missing one throws to getAuthors, which skips the
	// entry.
	return hmAuthor;
		
	}
	
}
