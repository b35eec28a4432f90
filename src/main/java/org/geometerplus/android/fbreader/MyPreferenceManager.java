/*
 * Keeps a few app settings in one private SharedPreferences file, under fixed keys: internet, ads
 * and in-app purchase flags, plus screen width and height. The constructor opens the file and
 * creates one editor that every setter reuses. Each setter puts a single key and commits at once.
 * Each getter reads straight from the file, with a default of false for flags and 0 for sizes, so
 * a value never set reads the same as a stored false or 0.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferenceManager { 
    // Shared preferences file name
    private static final String PREF_NAME = "SMARTREADER_PREFRENCE";
 
    // All Shared Preferences Keys
    public static final String KEY_SHOW_ADS = "ShowAd";
    public static final String KEY_INTERNET_VALUE = "internet_value";
    public static final String KEY_SCREEN_WIDTH = "screen_width";
    public static final String KEY_SCREEN_HEIGHT = "screen_height";
    public static final String KEY_INAPP_STATUS = "InApp_Purchased";
    
    
   
    // Shared Preferences
    SharedPreferences pref;
    /**
     * Created once in the constructor and shared by all setters; since each setter commits right
     * after its put, no edit is left pending between calls.
     */
    SharedPreferences.Editor editor; 
    Context _context;
    /**
     * The value 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    int PRIVATE_MODE = 0;
 
    // Constructor
    public MyPreferenceManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    } 
    
    // store internet status (enable/disable)
    public void setInternetEnable(boolean inetvalue){ 
    	editor.putBoolean(KEY_INTERNET_VALUE, inetvalue);
        editor.commit();
    } 
    // get internet status boolean value from storage
    public boolean getInternetStatus(){
    	// Returns false until setInternetEnable has been called at least once.
    	boolean boolvalue = pref.getBoolean(KEY_INTERNET_VALUE, false);
        return boolvalue;
    }
    
    public void setAdsEnable(boolean adsValue){ 
    	editor.putBoolean(KEY_SHOW_ADS, adsValue);
        editor.commit();
    } 
    
    public boolean getAdsStatus(){
    	boolean boolvalue = pref.getBoolean(KEY_SHOW_ADS, false);
        return boolvalue;
    }
    
    public boolean getInAppKeyPurchasedStatus(){
    	boolean boolvalue = pref.getBoolean(KEY_INAPP_STATUS, false);
        return boolvalue;
    }
    
    public void setInAppKeyPurchased(boolean adsValue){ 
    	editor.putBoolean(KEY_INAPP_STATUS, adsValue);
        editor.commit();
    }
    
    
    
    public void setScreenWidth(int screenWidth){ 
    	editor.putInt(KEY_SCREEN_WIDTH, screenWidth);
        editor.commit();
    } 
    
    public void setScreenHeight(int screenHeight){ 
    	editor.putInt(KEY_SCREEN_HEIGHT, screenHeight);
        editor.commit();
    } 
    
    /**
     * A stored width of 0 cannot be told apart from no stored width, because 0 is also the
     * default.
     */
    public int getScreenWidth(){
    	int ivalue = pref.getInt(KEY_SCREEN_WIDTH, 0);
        return ivalue;
    }
    public int getScreenHeight(){
    	int ivalue = pref.getInt(KEY_SCREEN_HEIGHT, 0);
        return ivalue;
    } 
}
