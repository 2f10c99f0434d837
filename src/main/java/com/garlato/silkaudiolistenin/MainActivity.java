package com.garlato.silkaudiolistenin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garlato.silkaudiolistenin.model.MyPreferences;
import com.garlato.silkaudiolistenin.ui.PodcastsActivity;

/**
 * The launcher: one button for each section and one for the settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        open(R.id.button_radio, RadioActivity.class);
        open(R.id.button_podcasts, PodcastsActivity.class);
        open(R.id.button_audiobooks, AudioBookActivity.class);
        open(R.id.button_settings, SettingsActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a background chosen in the settings shows here too.
        LinearLayout mainLayout = findViewById(R.id.ll_main);
        mainLayout.setBackground(new MyPreferences(this).getBackground());
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
