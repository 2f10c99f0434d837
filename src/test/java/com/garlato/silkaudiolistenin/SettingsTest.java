/*
 * Tests that a background chosen in settings, whether a preset from the list, a colour from the
 * picker dialog or an image from the gallery, shows at once on the settings screen, on the
 * launcher when it is built again, on another screen and when settings reopens. It also tests the
 * fallbacks for stored values the app cannot use, and the recent search suggestion provider. Tests
 * either drive the settings screen and leave() it, whose pause saves the type, or write the stored
 * type, colour, path and preset straight into shared preferences before building the launcher.
 * Colours are compared through one pixel and images through their bitmap size.
 */
package com.garlato.silkaudiolistenin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.garlato.silkaudiolistenin.color.ColorPanelView;
import com.garlato.silkaudiolistenin.helper.QuerySuggestionProvider;
import com.garlato.silkaudiolistenin.ui.PodcastsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /** The device's gallery (media store): answers any image uri with the DATA path of the picked file, if any. */
    public static class Gallery extends AppHost.QueryProvider {
        /**
         * Static so the test can set it while Robolectric owns the provider instance; null makes
         * the query return an empty cursor.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A single DATA column, the one the picked image's file path is read from.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (path != null) {
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }
    }

    private static SettingsActivity openSettings() {
        return AppHost.launch(R.id.button_settings, SettingsActivity.class);
    }

    /** Leaves a screen as the system does on back: pause (settings saves its type), stop, destroy. */
    private static void leave(Activity activity) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher shown again: it reads the background on resume. */
    private static Drawable launcherBackground() {
        // setup() runs create, start and resume, so a freshly built launcher reads the stored
        // background.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.findViewById(R.id.ll_main).getBackground();
    }

    private static ListPreference backgroundList(SettingsActivity settings) {
        // The list preference stored under the key "background" on the settings fragment.
        return ((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment)).findPreference("background");
    }

    /** The background type as settings saves it on leaving. */
    private static void type(String type) {
        // commit() writes before returning, so the type is stored before any screen built next
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("backtype", Context.MODE_PRIVATE)
                .edit().putString("type", type).commit();
    }

    private static Drawable background(Activity activity) {
        return activity.findViewById(R.id.ll_main).getBackground();
    }

    /** The colour a background shows: the presets are solid-colour PNGs, so one pixel tells them apart. */
    private static int colour(Drawable drawable) {
        // Colour backgrounds give their colour directly; anything else is taken to be a bitmap,
        // whose top-left pixel stands for the whole solid preset.
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        }
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    private static int colour(Context context, int drawableId) {
        return colour(context.getDrawable(drawableId));
    }

    /** A real PNG of the given size; its size tells it apart (the host does not decode file pixels). */
    private static File image(File file, int width, int height) throws Exception {
        // A blank ARGB image written as a real PNG of the given size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file;
    }

    private static String size(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // For example "7x3" for the image the gallery test writes.
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /**
     * Depth-first in layout order, so index 4 is the fifth panel on screen.
     */
    private static void collect(View view, List<ColorPanelView> panels) {
        if (view instanceof ColorPanelView) {
            panels.add((ColorPanelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), panels);
            }
        }
    }

    @Test
    public void presetPickedInTheListShowsAtOnceOnOtherScreensAndWhenSettingsReopen() throws Exception {
        SettingsActivity settings = openSettings();
        int previous = colour(settings, R.drawable.silk_back);
        // Each round first checks that the reopened screen still shows the previous pick, starting
        // from the silk default.
        for (CharSequence entry : backgroundList(settings).getEntryValues()) {
            String value = entry.toString();
            assertEquals("reopened before " + value, previous, colour(background(settings)));
            ListPreference list = backgroundList(settings);
            // Runs the preference's change listener as a user pick would, and stores the value
            // only if the listener accepts it.
            if (list.callChangeListener(value)) {
                list.setValue(value);
            }
            // Maps the value to its drawable name: "default" gives silk_back, and a value such as
            // "a_b" gives back_ab.
            String name = value.equals("default") ? "silk_back" : "back_" + value.replace("_", "");
            int expected = colour(settings, settings.getResources().getIdentifier(name, "drawable", settings.getPackageName()));
            assertEquals(value, expected, colour(background(settings)));
            // Leaving runs the save before the launcher is built and settings reopened.
            leave(settings);
            assertEquals("launcher " + value, expected, colour(launcherBackground()));
            previous = expected;
            settings = openSettings();
        }
        // After the loop another screen shows the last preset too.
        assertEquals(previous, colour(background(AppHost.launch(R.id.button_podcasts, PodcastsActivity.class))));
    }

    @Test
    public void colourPickedInTheDialogShowsAtOnceOnOtherScreensAndWhenSettingsReopen() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.rl_back_color).performClick();
        // Idling lets the dialog show before its panels are collected.
        shadowOf(Looper.getMainLooper()).idle();
        List<ColorPanelView> panels = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), panels);
        int picked = Color.RED; // the fifth colour of the dialog's row
        panels.get(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, colour(background(settings)));
        leave(settings);
        assertEquals(picked, colour(launcherBackground()));
        assertEquals(picked, colour(background(openSettings())));
    }

    @Test
    public void galleryImageShowsAtOnceOnOtherScreensAndWhenSettingsReopen() throws Exception {
        // Registers Gallery under the media store authority, so the app's lookup of the picked uri
        // reaches it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        SettingsActivity settings = openSettings();
        // A 7 by 3 PNG; its size identifies it later.
        Gallery.path = image(folder.newFile("back.png"), 7, 3).getPath();
        settings.findViewById(R.id.rl_back_image).performClick();
        // The click starts a pick activity for result.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Any image uri works, since Gallery answers every query with the same path.
        Intent data = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        // Delivers the gallery's answer as if the pick finished.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, data);
        assertEquals("7x3", size(background(settings)));
        // an image the gallery no longer has a row for keeps the one shown
        Gallery.path = null;
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, data);
        assertEquals("7x3", size(background(settings)));
        leave(settings);
        assertEquals("7x3", size(launcherBackground()));
        assertEquals("7x3", size(background(openSettings())));
    }

    @Test
    public void missingOrUnknownTypeAndUnknownPresetFallBackToSilk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int silk = colour(context, R.drawable.silk_back);
        // With nothing stored, the launcher shows silk.
        assertEquals(silk, colour(launcherBackground()));
        // An unknown type falls back to silk.
        type("pattern");
        assertEquals(silk, colour(launcherBackground()));
        type("drawable");
        // A known "drawable" type naming an unknown preset also falls back to silk, on the
        // launcher and in settings.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("background", "teal").commit();
        assertEquals(silk, colour(launcherBackground()));
        assertEquals(silk, colour(background(openSettings())));
    }

    @Test
    public void storedZeroColourGivesTheLastColourReadAndUndecodableImageGivesNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored colour of 0 with type "color" shows as a colour drawable of 0.
        context.getSharedPreferences("background_color", Context.MODE_PRIVATE).edit().putInt("color", 0).commit();
        type("color");
        assertEquals(0, ((ColorDrawable) launcherBackground()).getColor());
        // a picked image since deleted (the legacy host would "decode" any existing file)
        File deleted = new File(folder.getRoot(), "deleted.png");
        // The path names a file never written, and the launcher then has no background at all.
        context.getSharedPreferences("background_image", Context.MODE_PRIVATE).edit().putString("path", deleted.getPath()).commit();
        type("image");
        assertNull(launcherBackground());
    }

    @Test
    public void suggestionProviderStoresARecentQueryAndSuggestsIt() throws Exception {
        SettingsActivity settings = openSettings();
        // Saves a query under the provider's authority and mode, as a search would.
        new SearchRecentSuggestions(settings, QuerySuggestionProvider.AUTHORITY, QuerySuggestionProvider.MODE)
                .saveRecentQuery("Jazz Lounge", null);
        // The standard suggestion query path under the provider's authority.
        Uri uri = Uri.parse("content://" + QuerySuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        String[] suggestion = new String[1];
        // SearchRecentSuggestions saves on a background thread, so the query is retried until the
        // row appears.
        AppHost.waitFor(() -> {
            // The lower-case fragment "lounge" is passed as the selection argument and still finds
            // "Jazz Lounge".
            try (Cursor cursor = settings.getContentResolver().query(uri, null, null, new String[] {"lounge"}, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    suggestion[0] = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
                }
            }
            // The one-element array lets the lambda hand the text out, since it cannot assign a
            // local.
            return suggestion[0] != null;
        });
        assertEquals("Jazz Lounge", suggestion[0]);
    }
}
