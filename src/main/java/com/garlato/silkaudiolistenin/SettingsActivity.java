/*
 * Lets the user choose the background of the main layout from three sources: a named drawable in
 * the default preferences, a colour from a picker dialog, or an image picked from the gallery.
 * Each choice paints llMain, records its kind in backType and keeps its value in its own place:
 * the "background" key of the default preferences, an int in the "background_color" file, or a
 * path in the "background_image" file. onPause writes backType to the "backtype" file, and
 * onCreate reads it back to pick which restore method repaints the screen. The activity hears
 * default-preference changes from registration in setBackgroundDrawablePreferences until
 * onDestroy.
 */
package com.garlato.silkaudiolistenin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.garlato.silkaudiolistenin.color.ColorPanelView;
import com.garlato.silkaudiolistenin.color.ColorPickerDialogListener;
import com.garlato.silkaudiolistenin.color.DialogColor;
import com.garlato.silkaudiolistenin.model.MyPreferences;

public class SettingsActivity extends AppCompatActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener, ColorPickerDialogListener {

	public static final int IMAGE_GALLERY = 1;
	/**
	 * Refers to this activity; used only to build MyPreferences below.
	 */
	private Context context = SettingsActivity.this;
	private LinearLayout llMain;
	private ColorPanelView colorPanelView;
	private ImageView imageBack;
	private String imagePath;
	/**
	 * Holds "drawable", "image", "color" or null; each choice path sets it, but it reaches storage
	 * only in onPause.
	 */
	private String backType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Built for its side effects only; the instance is not kept.
		new MyPreferences(context);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setTitle(getString(R.string.settings));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();//simply finish this activity
			}
		});
		llMain = findViewById(R.id.ll_main);
		colorPanelView = findViewById(R.id.image_color);
		imageBack = findViewById(R.id.image_back);
		RelativeLayout rlColor = findViewById(R.id.rl_back_color);
		rlColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragmentManager fm = getSupportFragmentManager();
				DialogColor dialog = new DialogColor();
				dialog.show(fm, "color_dialog");
			}
		});
		RelativeLayout rlImage = findViewById(R.id.rl_back_image);
		rlImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, IMAGE_GALLERY);
			}
		});
		// Runs before the restore so the listener is registered and a drawable background is
		// painted even when no type was saved. It also sets backType to "drawable", which the read
		// below overwrites, to null when nothing has been saved yet.
		setBackgroundDrawablePreferences();//invoke this method immediately

		//restore the saved background type
		SharedPreferences prefs = getSharedPreferences("backtype", MODE_PRIVATE);
		backType = prefs.getString("type", null);

		// The image and colour restore paths leave backType as read, so the restored type is saved
		// again on the next pause.
		if (backType != null) {
			if (backType.equals("drawable")) {
				setBackgroundDrawablePreferences();
			}
			if (backType.equals("image")) {
				setBackgroundImagePreferences();
			}
			if (backType.equals("color")) {
				setBackgroundColorPreferences();
			}
		}
	}

	@Override//on activity result listener
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick is ignored and the current background stays.
		if (resultCode == RESULT_OK) {
			if (requestCode == IMAGE_GALLERY) {
				setSelectedImage(getGalleryImagePath(data));
			}
		}

	}

	/**
	 * Looks up a picked image's file path through the MediaStore DATA column. This happens only
	 * when the intent carries no type and the provider has a row with that column. Otherwise the
	 * previous imagePath field is returned, which may be null.
	 */
	private String getGalleryImagePath(Intent data) {
		Uri selectedImage = data.getData();
		String type = data.getType();

		if (type == null) {
			String[] filePathColumn = {MediaStore.Images.Media.DATA};
			Cursor cursor = getContentResolver()
					.query(selectedImage, filePathColumn, null, null, null);
			if (cursor != null) {
				try {
					// getColumnIndex gives -1 when the provider lacks the column, and moveToFirst
					// is false on an empty cursor; either way imagePath keeps its previous value.
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						imagePath = cursor.getString(columnIndex);
					}
				} finally {
					// Closed in finally so the cursor is released even if getString throws.
					cursor.close();
				}
			}
		}
		return imagePath;
	}

	/**
	 * The parameter shadows the field; it is whatever getGalleryImagePath returned.
	 */
	private void setSelectedImage(String imagePath) {
		// Each view gets its own decoded drawable; a null path gives a null drawable, which clears
		// both views.
		llMain.setBackground(Drawable.createFromPath(imagePath));
		imageBack.setImageDrawable(Drawable.createFromPath(imagePath));

		//save selected back type
		backType = "image";

		// Only the path is saved here; the switch to "image" is persisted by onPause.
		SharedPreferences settings = getSharedPreferences("background_image", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("path", imagePath);
		editor.apply();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// In the default preferences this key holds the colour as a decimal string, so "-1" parses
		// to the int -1 before it reaches the panel.
		if (key.equals("background_color")) {
			String colorString = sharedPreferences.getString("background_color", null);
			colorPanelView.setColor(Integer.parseInt(colorString));
		}
		if (key.equals("podcast_locale")) {
			sharedPreferences.getString("podcast_locale", "default");
		}
		// Any change to "background" makes the drawable the current type, replacing an earlier
		// image or colour at the next pause. This mapping repeats the one in
		// setBackgroundDrawablePreferences, so a new background must be added to both.
		if (key.equals("background")) {
			backType = "drawable";

			String value = sharedPreferences.getString("background", "default");
			// An unknown name falls to default and gets silk_back, the same as "default".
			switch (value) {
				case "default":
					llMain.setBackground(getResources().getDrawable(R.drawable.silk_back));
					break;
				case "aqua":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_aqua));
					break;
				case "black":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_black));
					break;
				case "blue":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_blue));
					break;
				case "coral":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_coral));
					break;
				case "gold":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_gold));
					break;
				case "gold_dark":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_golddark));
					break;
				case "green":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_green));
					break;
				case "grey":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_grey));
					break;
				case "pearl":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_pearl));
					break;
				case "purple":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_purple));
					break;
				case "purple_gold":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_purplegold));
					break;
				case "red":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_red));
					break;
				case "rose":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_rose));
					break;
				case "rust":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_rust));
					break;
				case "white":
					llMain.setBackground(getResources().getDrawable(R.drawable.back_white));
					break;
				default:
					llMain.setBackground(getResources().getDrawable(R.drawable.silk_back));
			}
		}
	}

	/**
	 * A missing "background" key reads as "default", so a first run shows silk_back.
	 */
	private void setBackgroundDrawablePreferences() {
		backType = "drawable";

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// This registration is what makes onSharedPreferenceChanged fire; onDestroy removes it.
		pref.registerOnSharedPreferenceChangeListener(this);

		String value = pref.getString("background", "default");
		switch (value) {
			case "default":
				llMain.setBackground(getResources().getDrawable(R.drawable.silk_back));
				break;
			case "aqua":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_aqua));
				break;
			case "black":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_black));
				break;
			case "blue":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_blue));
				break;
			case "coral":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_coral));
				break;
			case "gold":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_gold));
				break;
			case "gold_dark":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_golddark));
				break;
			case "green":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_green));
				break;
			case "grey":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_grey));
				break;
			case "pearl":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_pearl));
				break;
			case "purple":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_purple));
				break;
			case "purple_gold":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_purplegold));
				break;
			case "red":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_red));
				break;
			case "rose":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_rose));
				break;
			case "rust":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_rust));
				break;
			case "white":
				llMain.setBackground(getResources().getDrawable(R.drawable.back_white));
				break;
			default:
				llMain.setBackground(getResources().getDrawable(R.drawable.silk_back));
		}
	}

	/**
	 * Restores the colour saved by onColorSelected. A stored 0 counts as no colour: the panel
	 * shows colorTransparent and llMain keeps its current background.
	 */
	private void setBackgroundColorPreferences() {
		SharedPreferences prefs = getSharedPreferences("background_color", MODE_PRIVATE);
		int selectedColor = prefs.getInt("color", 0);
		if (selectedColor != 0) {
			colorPanelView.setColor(selectedColor);
			llMain.setBackgroundColor(selectedColor);
		} else {
			colorPanelView.setColor(getResources().getColor(R.color.colorTransparent));
		}
	}

	/**
	 * With no saved path only the preview changes, to silk_back, and llMain keeps the background
	 * set earlier in onCreate.
	 */
	private void setBackgroundImagePreferences() {
		SharedPreferences prefs = getSharedPreferences("background_image", MODE_PRIVATE);
		String imagePath = prefs.getString("path", null);
		if (imagePath != null) {
			llMain.setBackground(Drawable.createFromPath(imagePath));
			imageBack.setImageDrawable(Drawable.createFromPath(imagePath));
		} else {
			imageBack.setImageDrawable(getResources().getDrawable(R.drawable.silk_back));
		}
	}

	/**
	 * Picker callback; saves the int under "color" in "background_color", the same file and key
	 * setBackgroundColorPreferences reads.
	 */
	@Override
	public void onColorSelected(int color) {
		backType = "color";

		colorPanelView.setColor(color);
		llMain.setBackgroundColor(color);
		SharedPreferences settings = getSharedPreferences("background_color", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("color", color);
		editor.apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override//on back pressed
	public void onBackPressed() {
		// Closes directly, the same as the toolbar's navigation icon.
		finish();
	}

	@Override
	public void onDialogDismissed() {
		// unused
	}

	/**
	 * Saving here lets the next onCreate choose the right restore. Passing null to putString
	 * removes the key, so a null backType reads back as null.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences settings = getSharedPreferences("backtype", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("type", backType);
		editor.apply();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in setBackgroundDrawablePreferences.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref.unregisterOnSharedPreferenceChangeListener(this);
	}

}
