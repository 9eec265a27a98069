/*
 * Shows the reader's table of contents in an expandable list, themes the toolbar from the parsed
 * "Header" theme, and relabels the toolbar's back control for TalkBack. onCreate calls init first,
 * which stores this instance, the list, the empty-state text view and a new adapter in static
 * fields. Only after that does it hand the activity to ReaderMenuHelper1, so those statics are
 * already set when that helper runs. An expand listener collapses the previously opened group, and
 * onDestroy clears the statics only while they still point at this instance.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.reader.adapters.TOCExpandableListAdapter;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class TOCActivity extends BaseActivity {

    public JSONArray expandableGroupArray = new JSONArray();
    /**
     * Keyed by JSONObject, which in org.json does not override equals or hashCode, so a lookup
     * succeeds only with the very same key instance.
     */
    public HashMap<JSONObject,JSONArray> expandableDict = new HashMap<JSONObject, JSONArray>();
    /**
     * These statics are shared by every instance; init sets them and onDestroy clears them only
     * for the instance that set them last.
     */
    public static ExpandableListView expandableListView;
    public static TextView textViewNoToc;
    public static TOCActivity activity;
    /**
     * -1 means no group has been expanded yet; being static, it is not reset when a new instance
     * is created.
     */
    public static int lastExpandedPosition = -1;
    public static TOCExpandableListAdapter expandableListViewAdapter;
    public ReaderLaunchActivity readerLaunchActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toc);

        setupToolbar(getResources().getString(R.string.title_activity_toc), true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

// This code change the back button Content Description | For (TalkBack)
        try {
            View view = toolbar.getChildAt(1);
            // Index 0 is taken as the back button; if the toolbar has no child there, getChildAt
            // returns null and the resulting NullPointerException is caught below.
            view = toolbar.getChildAt(0);
            // A final copy is needed because view is reassigned above and so cannot be captured by
            // the anonymous Runnable.
            final View view1 = view;
            view.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_GO_BACK_CONTENT_PAGE));
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    view1.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            // The focus event waits one second on a background scheduler and is then posted to the
            // UI thread, where view events must be sent; shutdown still lets the already scheduled
            // delayed task run before the thread ends.
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            worker.schedule(() -> runOnUiThread(r), 1, TimeUnit.SECONDS);
            worker.shutdown();
        }catch (Exception e){
            e.printStackTrace();
        }


        // With no "Header" theme, headerTheme is null and the NullPointerException, like a bad
        // color string from Color.parseColor, falls through to the fixed fallback color.
        ThemeItem headerTheme = ReaderThemeParser.themeDict.get("Header");
        try {
            String backColor = headerTheme.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(backColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }


        // init must run before the helper calls and the listener below, since it sets
        // readerLaunchActivity and expandableListView.
        init();
        ReaderMenuHelper1.setTOCSelect(readerLaunchActivity,TOCActivity.this);
        ReaderMenuHelper1.setTOCOption(readerLaunchActivity,TOCActivity.this);

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 2 open, expanding group 5 collapses 2 and records 5;
                // expanding the group already recorded collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Clearing only when this is still the stored instance keeps an older screen that finishes
        // late from wiping a newer screen's views.
        if (activity == this) {
            activity = null;
            expandableListView = null;
            textViewNoToc = null;
            expandableListViewAdapter = null;
        }
        super.onDestroy();
    }

    public void init(){

        // Read from the launch activity's static field; whatever it holds, including null, is
        // passed as is to the adapter and the helpers.
        readerLaunchActivity = ReaderLaunchActivity.readerLaunchActivity;
        activity = this;
        expandableListView = (ExpandableListView)findViewById(R.id.expandableListView);
        textViewNoToc = (TextView) findViewById(R.id.textView_no_toc);
        // A null group indicator hides the list's default expand arrow.
        expandableListView.setGroupIndicator(null);
        expandableListViewAdapter = new TOCExpandableListAdapter(this,readerLaunchActivity);
        expandableListView.setAdapter(TOCActivity.expandableListViewAdapter);
    }
}
