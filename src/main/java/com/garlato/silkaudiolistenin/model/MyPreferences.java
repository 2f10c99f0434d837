/*
 * Reads user settings from several SharedPreferences stores and turns them into app values: the
 * screen background Drawable and the podcast directory URL. getBackground picks a source by the
 * stored type and then defers to getBackImagePrefs, getBackDrawablePrefs or getBackColorPrefs,
 * falling back to the silk_back drawable. The context and main preferences are static, so every
 * instance reads through whichever context the most recent constructor stored; construct one
 * before calling any method. The instance fields cache the last non-null or nonzero value each
 * getter found.
 */
package com.garlato.silkaudiolistenin.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.garlato.silkaudiolistenin.R;
import com.garlato.silkaudiolistenin.utils.Constants;

public class MyPreferences {

    /**
     * Application context from the last constructor call, shared by all instances.
     */
    private static Context context;

    /**
     * Store named Constants.PREFS_NAME; only isAdsOff reads it.
     */
    private static SharedPreferences sharedPreferences;
    private Drawable backDrawable;
    private int backColor;
    private String backImage;
    private String backType;
    private static String localeURL;
    private static Drawable background;

    public MyPreferences(Context context) {
        MyPreferences.context = context.getApplicationContext();
        sharedPreferences = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Ads count as on unless the flag has been stored as true.
     */
    public boolean isAdsOff() {
        return sharedPreferences.getBoolean(Constants.PREFS_ADSOFF, false);
    }

    /**
     * The type chooses the source: "image" loads the stored file path, "drawable" maps the
     * preference list choice, "color" wraps the stored int; any other type, or none ever stored,
     * gives silk_back.
     */
    public Drawable getBackground() {
        String type = getBackType();
        if(type != null) {
            switch(type) {
                case "image":
                    background = Drawable.createFromPath(getBackImagePrefs());
                    break;
                case "drawable":
                    background = getBackDrawablePrefs();
                    break;
                case "color":
                    background = new ColorDrawable(getBackColorPrefs());
                    break;
                default:
                    background = context.getResources().getDrawable(R.drawable.silk_back);
            }
        } else {
            background = context.getResources().getDrawable(R.drawable.silk_back);
        }
        return background;
    }

    /**
     * Country ISO code of the current mobile network, read from TelephonyManager.
     */
    public String getLocation() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkCountryIso();
    }

    /**
     * For example, with "my_country" chosen and a network country of "us", the result is
     * Constants.DEFAULT_URL followed by "us/"; any other value, including the "default" fallback
     * when unset, gives DEFAULT_URL alone.
     */
    public String getPodcastLocalePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String locale = prefs.getString("podcast_locale", "default");
        switch (locale) {
            case "default":
                localeURL = Constants.DEFAULT_URL;
                break;
            case "my_country":
                localeURL = Constants.DEFAULT_URL + getLocation() + "/";
                break;
            default:
                localeURL = Constants.DEFAULT_URL;
                break;
        }
        return localeURL;
    }

    /**
     * Reads a separate "backtype" store; a missing value leaves the last type this instance found,
     * which is null on a fresh instance.
     */
    public String getBackType() {
        SharedPreferences prefs = context.getSharedPreferences("backtype", Context.MODE_PRIVATE);
        String type = prefs.getString("type", null);
        if(type != null) {
            backType = type;
        }
        return backType;
    }

    /**
     * Maps the "background" entry of the default preferences to a built-in drawable; unknown names
     * and an unset entry both give silk_back.
     */
    public  Drawable getBackDrawablePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String pref = prefs.getString("background", "default");
        switch(pref) {
            case "default":
                backDrawable = context.getResources().getDrawable(R.drawable.silk_back);
                break;
            case "aqua":
                backDrawable = context.getResources().getDrawable(R.drawable.back_aqua);
                break;
            case "blue":
                backDrawable = context.getResources().getDrawable(R.drawable.back_blue);
                break;
            case "gold":
                backDrawable = context.getResources().getDrawable(R.drawable.back_gold);
                break;
            case "gold_dark":
                backDrawable = context.getResources().getDrawable(R.drawable.back_golddark);
                break;
            case "green":
                backDrawable = context.getResources().getDrawable(R.drawable.back_green);
                break;
            case "grey":
                backDrawable = context.getResources().getDrawable(R.drawable.back_grey);
                break;
            case "pearl":
                backDrawable = context.getResources().getDrawable(R.drawable.back_pearl);
                break;
            case "purple":
                backDrawable = context.getResources().getDrawable(R.drawable.back_purple);
                break;
            case "red":
                backDrawable = context.getResources().getDrawable(R.drawable.back_red);
                break;
            case "rose":
                backDrawable = context.getResources().getDrawable(R.drawable.back_rose);
                break;
            case "rust":
                backDrawable = context.getResources().getDrawable(R.drawable.back_rust);
                break;
            case "black":
                backDrawable = context.getResources().getDrawable(R.drawable.back_black);
                break;
            case "coral":
                backDrawable = context.getResources().getDrawable(R.drawable.back_coral);
                break;
            case "purple_gold":
                backDrawable = context.getResources().getDrawable(R.drawable.back_purplegold);
                break;
            case "white":
                backDrawable = context.getResources().getDrawable(R.drawable.back_white);
                break;
            default:
                backDrawable = context.getResources().getDrawable(R.drawable.silk_back);
                break;
        }
        return backDrawable;
    }

    /**
     * A stored 0, or no entry, is treated as unset and keeps the previous backColor, which starts
     * at 0, so the color value 0 never replaces an earlier one.
     */
    public int getBackColorPrefs() {
        SharedPreferences prefs = context.getSharedPreferences("background_color", Context.MODE_PRIVATE);
        int color = prefs.getInt("color", 0);
        if(color != 0) {
            backColor = color;
        }
        return backColor;
    }

    /**
     * Path of a chosen image file from the "background_image" store; when none is stored the last
     * path this instance read is returned, null if there was none.
     */
    public String getBackImagePrefs() {
        SharedPreferences prefs = context.getSharedPreferences("background_image", Context.MODE_PRIVATE);
        String path = prefs.getString("path", null);
        if(path != null) {
            backImage = path;
        }
        return backImage;
    }
}
