package com.garlato.silkaudiolistenin.service;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garlato.silkaudiolistenin.R;

import okhttp3.OkHttpClient;

/**
 * Shared helpers of the podcast screens: one HTTP client, HTML-to-text and image loading.
 */
public class PodUtils {

    private static OkHttpClient sOkHttpClient;

    public static OkHttpClient getsOkHttpClient() {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    /**
     * Turns feed HTML into plain text; null gives an empty string.
     */
    public static String htmlToStringParser(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    /**
     * Loads a URL or a drawable id into the view, with the no-image drawable on error.
     */
    public static void loadPreviewWithGlide(Context context, Object image, ImageView imageView) {
        Glide.with(context).load(image).error(R.drawable.podcast_no_image).into(imageView);
    }
}
