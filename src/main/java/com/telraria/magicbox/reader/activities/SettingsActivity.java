/*
 * Hosts SettingsFragment under a toolbar tinted with the theme's Header colour. It keeps the three
 * reader toggles that the fragment reports through callBackSettingCount.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.fragments.SettingsFragment;
import com.telraria.magicbox.reader.interfaces.CallBackSetting;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

public class SettingsActivity extends BaseActivity implements CallBackSetting {

    private boolean isTurnPageAutoSMIL;
    private boolean isHighlightWordSMIL;
    private boolean isShowHotspots = false;

    private Button mDone;
    Intent in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getResources().getString(R.string.title_activity_settings), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // themeDict is read statically; a missing Header entry or a bad colour string ends in the
        // catch, which falls back to a fixed colour resource.
        ThemeItem readerTheme = ReaderThemeParser.themeDict.get("Header");

        try {
            String mBackgroundColor = readerTheme.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(mBackgroundColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        in = getIntent();
        init();


        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replace rather than add, so the frame holds a single fragment, tagged "Settings".
        transaction.replace(R.id.fragment_frame, new SettingsFragment(), "Settings");
        transaction.commit();


    }

    @Override
    public void finish() {
        // Every exit that goes through finish, including back, returns result code 3 with the
        // launching intent.
        setResult(3, in);
        super.finish();
    }

    public void init() {
        mDone = (Button) findViewById(R.id.button_done);
        // The shared layout's done button is hidden on this screen.
        mDone.setVisibility(View.GONE);
    }

    @Override
    public void callBackSettingCount(boolean turnPageAuto, boolean highlightWordSMIL, boolean showHotSpots) {
        // Keeps the fragment's latest toggle values in this activity and logs them; they are not
        // added to the result intent.
        isTurnPageAutoSMIL = turnPageAuto;
        isHighlightWordSMIL = highlightWordSMIL;
        isShowHotspots = showHotSpots;
        AppLogs.e("Setting Activity isTurnPageAutoSMIL :" +turnPageAuto + ", isHighlightWordSMIL :" + highlightWordSMIL + ", isShowHotspots :" + showHotSpots);
    }
}
