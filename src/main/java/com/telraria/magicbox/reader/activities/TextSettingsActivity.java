/*
 * Hosts the text settings screen. It themes the toolbar from the parsed "Header" theme, hides the
 * layout's done button, and places a TextSettingsFragment in the fragment frame under the tag
 * "TextSettings". When the screen finishes, it returns result code 3 together with the intent it
 * was started with.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.fragments.TextSettingsFragment;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

public class TextSettingsActivity extends BaseActivity {
    private Button mDone;


    private boolean isHighlightWordSMIL;
    private boolean isShowHotspots = false;
    private boolean isTurnPageAutoSMIL;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_settings);

        setupToolbar(getResources().getString(R.string.title_activity_settings), true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // A missing "Header" theme or an unparsable color throws inside the try, and the toolbar
        // falls back to the fixed temporary theme color.
        ThemeItem headerTheme = ReaderThemeParser.themeDict.get("Header");
        try {
            String backColor = headerTheme.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(backColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        // Kept so that finish can hand the launching intent back as the result data.
        intent = getIntent();

        init();

        // replace swaps out whatever fragment the frame holds, including one restored after
        // recreation, for a new instance.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, new TextSettingsFragment(), "TextSettings").commit();
    }

    @Override
    public void finish() {
        // The result must be set before super.finish for the caller to receive it; the caller gets
        // code 3 with the original intent and its extras.
        setResult(3,intent);
        super.finish();
    }

    public void init() {
        mDone = (Button) findViewById(R.id.button_done);
        // The layout's done button is hidden on this screen.
        mDone.setVisibility(View.GONE);

    }

}
