/*
 * Builds the web-service endpoint URLs the network code calls, each by appending a fixed path
 * segment to one base URL, and offers two helpers: a token made from the device identifier and the
 * current time, and a reader that drains a response stream into a single string. The base URL
 * comes from the ws.url system property when it is set, otherwise from the built-in default.
 */
package org.geometerplus.android.fbreader.network;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebServiceClass {
	
	
	
	TelephonyManager telephonyManager ;
	
	String device_id;
	String LocalURL= "https://staging.books.example/reader/WS/";
	/**
	 * Read once when the object is created, so setting ws.url later does not change an existing
	 * instance; every endpoint getter appends to this value, e.g. get_Book_List returns the base
	 * followed by get_book_list/.
	 */
	String LiveURL=System.getProperty("ws.url", "https://books.example/WS/");
	public String getURL()
	{
		return LiveURL;
	}
    public String get_Book_List()
    {
    	
    	return LiveURL+"get_book_list/";
    }
    public String get_Category_List()
    {
    	return LiveURL+"get_category_list/";
    }
    public String get_Language_List()
    {
    	return LiveURL+"get_language_list/";
    }
    
    public String get_Author_List()
    {
    	return LiveURL+"get_author_list/";
    }
    
    public String send_booklink()
    {
    	return LiveURL+"send_booklink/";
    }
    
    public String book_image()
    {
    	return LiveURL+"book_image/";
    }
    
    public String search_author()
    {
    	return LiveURL+"search_author/";
    }
    
    public String search_book()
    {
    	return LiveURL+"search_book/";
    }
    
    public String download_Track()
    {
    	return LiveURL+"download_track/";
    }
    
    public String save_user_setting()
    {
    	return LiveURL+"save_user_setting/";
    }
    
    
    public String getSecurityToken(Context c)
    {
    	
    	
    	telephonyManager =(TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
    	device_id=telephonyManager.getDeviceId(); 
    	// The token is the device id and the current time in milliseconds joined by a bar, e.g. an
    	// id of abc read at 1000 ms gives abc|1000, so two calls normally differ only in the time
    	// part.
    	return device_id+"|"+System.currentTimeMillis();
    	
    }
	    	
	
	
    
	/**
	 * Decodes the bytes as ISO-8859-1 and appends each line without its terminator, so line breaks
	 * are dropped: a body of a, newline, b comes back as ab.
	 */
	public StringBuilder inputStreamToString(InputStream is) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd;
		try {
			rd = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);

			// Read response until the end
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read that fails midway reaches the caller, not a truncated string
			throw e;
		}

		// Return full string
		return total;
	}
    

}
