/*
 * Keeps one "logo" string in the app's default shared preferences, so the value lasts across
 * Session instances and app restarts.
 */
package com.miravex.infocamp.Libraries;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {
    private SharedPreferences prefs;

    public Session(Context cntx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
    }
    public void  setlogo(String logo) {

        // commit() writes to disk before it returns, which blocks the calling thread.
        prefs.edit().putString("logo", logo).commit();
    }


    public String getlogo() {
        // Gives an empty string until a logo has been saved.
        return prefs.getString("logo","");

    }






}
