package com.garlato.silkaudiolistenin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.Toast;

public class Utils {
    /**
     * check connectivity
     *
     * @param context activity context
     * @return true if network connected else false
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null means no active network, so the null check must run first or isConnected() would
        // throw.
        return cm.getActiveNetworkInfo() != null
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows a short toast centered on the screen
     *
     * @param context Activity context
     * @param toast   Toast message
     */
    public static void showToast(Context context, String toast) {
        Toast centeredToast = Toast.makeText(context, toast,
                Toast.LENGTH_SHORT);
        // Zero x and y offsets keep the toast exactly centred.
        centeredToast.setGravity(Gravity.CENTER, 0, 0);
        centeredToast.show();
    }
}
