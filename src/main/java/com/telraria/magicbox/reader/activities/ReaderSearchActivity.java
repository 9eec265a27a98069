/*
 * Lets the user type or speak a search term for the open book and passes it to the reader's search
 * utility. onCreate takes the running ReaderLaunchActivity from its static field and copies its
 * product id. It then wires the views through init and loads every search row stored for that
 * product from the local database. onResume restores the last query kept in
 * AppConstants.readerSearchString and attaches the touch, editor-action, click and text-change
 * listeners. If the restored text is longer than two characters, onResume also starts a search at
 * once. The query field and progress bar are static so that the static startSearch can reach them.
 */
package com.telraria.magicbox.reader.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.ReaderSearchUtility;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ReaderSearchActivity extends BaseActivity implements ReaderSearchFragment.Callback {

    public RecyclerView searchRecyclerView;
    /**
     * Static so the static startSearch can disable it; init reassigns it, so it always points at
     * the field of the most recently created instance.
     */
    public static EditText searchTextview;
    public TextView noSearchContentTextView;
    /**
     * Lower-cased copy of the current query, kept in step by the text watcher; both search entry
     * points need it longer than two characters.
     */
    public String searchString;
    public String productID;
    public String searchText;
    private TextView cancelButton;
    private TenantReaderManager multiTenancyReaderManager;
    public ReaderLaunchActivity readerAct;
    public Toolbar toolbar;
    ImageView mIvSearchIcon;
    ImageView mIvCancelIcon;
    /**
     * Shown by startSearch; within this class only the clear icon sets it back to invisible.
     */
    public static ProgressBar mProgressBar;
    public ArrayList<SearchDATFileDataBean> searchDataArray;
    public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<SearchDATFileDataBean>();
    private Button mDone;
    private TextWatcher searchTextWatcher;
    public Handler searchResultArrayHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Created on the thread that builds the activity, so messages run there; any message redraws
     * the highlights for the current query and reveals the result list, and its content is
     * ignored.
     */
    public Handler highlightSearchResultOnPageHandler = new Handler() {
        public void handleMessage(Message msg) {
            setSearchResultsOnCurrentPage();
            searchRecyclerView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader_search);
        setupToolbar(getResources().getString(R.string.title_activity_reader_search), true);
        // Relies on the launcher's static reference being set; if it is null the next line throws,
        // so this screen works only while a reader is open.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        productID = readerAct.productID;
        init();
        // Loads once per creation, keyed by the same product id copied above.
        searchDataArray = NativeReaderDatabaseHandler.getInstance(readerAct).getProductSearchDataAll(readerAct.productID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The voice-search icon appears only when the tenant enables it; both branches set the
        // same left-hand search drawable.
        if (multiTenancyReaderManager.isReaderVoiceSearchEnable()) {
            mIvSearchIcon.setVisibility(View.VISIBLE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
        } else {
            mIvSearchIcon.setVisibility(View.GONE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);

        }

        // Restores the query from an earlier visit; inside this branch the string is non-empty, so
        // the cancel icon is shown and the cursor moves to the end of the text.
        if (AppConstants.readerSearchString.length() > 0) {

            searchTextview.setText(AppConstants.readerSearchString);

            searchString = AppConstants.readerSearchString;
            if (searchString != null && searchString.length() > 0) {
                mIvCancelIcon.setVisibility(View.VISIBLE);
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
            } else if (searchString != null && searchString.length() == 0) {

                mIvCancelIcon.setVisibility(View.GONE);
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);

            }
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }
        // On finger lift, a touch lying within the right compound drawable's width of the field's
        // right edge clears the text, shows the voice icon and removes search highlights from the
        // reader, then consumes the event; an exception while reading the drawable is caught and
        // the touch passes on.
        searchTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    final int DRAWABLE_RIGHT = 2;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // For example, with getRight at 1000 and a 48 px wide drawable, a lift at
                        // raw x 952 or more counts as a tap on the drawable.
                        if (event.getRawX() >= (searchTextview.getRight() - searchTextview.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                            if (searchTextview.getText().length() > 0) {
                                searchTextview.setText("");
                                mIvSearchIcon.setVisibility(View.VISIBLE);
                                ReaderSearchUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                            }
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Handles only the keyboard's search action; other actions return false so the default
        // handling still runs.
        searchTextview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);
                    searchTextview.setCursorVisible(false);
                    searchTextview.setFocusableInTouchMode(false);
                    // The toast only warns; the branch below decides with searchString. For
                    // example, "ab" shows the toast, then saves the short query, clears the
                    // highlights and hides both the list and the empty message.
                    if (v.getText().length() < 3) {
                        final Toast toast = Toast.makeText(readerAct, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    if (searchString.length() > 2) {
                        searchResults.clear();
                        startSearch(ReaderSearchActivity.this);
                    } else {
                        AppConstants.readerSearchString = searchString;
                        ReaderSearchUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                        noSearchContentTextView.setVisibility(View.GONE);
                        searchRecyclerView.setVisibility(View.GONE);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping the field restores the cursor and touch focus that the search action turned off.
        searchTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTextview.setCursorVisible(true);
                searchTextview.setFocusableInTouchMode(true);

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);
                finish();
            }
        });

        mIvSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askSpeechInput();
            }
        });

        // Clearing the text fires the watcher, which swaps the icons back; this handler also hides
        // the progress bar but leaves the page highlights in place.
        mIvCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTextview.setText("");
                mIvSearchIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Searches at once when the field already holds more than two characters, for example a
        // query restored from AppConstants.
        searchString = searchTextview.getText().toString().toLowerCase();
        if (searchString != null && searchString.length() > 2) {
            searchResults.clear();
            startSearch(ReaderSearchActivity.this);
        }
        // Removes the watcher added on an earlier resume, so each resume leaves exactly one
        // watcher attached.
        if (searchTextWatcher != null) {
            searchTextview.removeTextChangedListener(searchTextWatcher);
        }
        searchTextview.addTextChangedListener(searchTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit lower-cases the query and stores it globally so it survives leaving
                // and reopening this screen; typing alone starts no search, only the search action
                // does.
                searchString = s.toString().toLowerCase();
                AppConstants.readerSearchString = searchString;
                if (searchString.length() > 0) {
                    mIvCancelIcon.setVisibility(View.VISIBLE);
                    mIvSearchIcon.setVisibility(View.GONE);
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                } else if (searchString.length() == 0) {

                    mIvCancelIcon.setVisibility(View.GONE);
                    mIvSearchIcon.setVisibility(View.VISIBLE);
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);

                }
            }
        });
    }

    /**
     * Must run after readerAct is set, because the theme colour below is read from it.
     */
    public void init() {
        multiTenancyReaderManager = TenantReaderManager.getInstance();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        searchTextview = (EditText) findViewById(R.id.search);
        noSearchContentTextView = (TextView) findViewById(R.id.noSearchContentTextView);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mIvSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mIvCancelIcon = (ImageView) findViewById(R.id.cancel_icon);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        try {
            // After one second, sends a focus accessibility event to each of the toolbar's first
            // two children that is a text view. Any of them that is an image button is labelled
            // with the back-button hint instead.
            toolbar.postDelayed(new Runnable() {

                public void run() {
                    View toolBarTitle = toolbar.getChildAt(0);
                    View toolBarSubTitle = toolbar.getChildAt(1);
                    if (toolBarTitle instanceof AppCompatTextView) {
                        toolBarTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (toolBarTitle instanceof AppCompatImageButton) {
                        toolBarTitle.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                    if (toolBarSubTitle instanceof AppCompatTextView) {
                        toolBarSubTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (toolBarSubTitle instanceof AppCompatImageButton) {
                        toolBarSubTitle.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }

                }
            }, TimeUnit.SECONDS.toMillis(1));
            mIvSearchIcon.setContentDescription(getString(R.string.ACCESSIBILITY_READER_SEARCH_BY_VOICE));
            mIvCancelIcon.setContentDescription(getString(R.string.ACCESSIBILITY_READER_CLEAR_TEXT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ReaderThemeParser readerThemeParser = readerAct.readerThemeParser;
        // The Header theme entry must exist and hold a colour string that Color.parseColor
        // accepts; a failure here is not caught.
        ThemeItem readerTheme = readerThemeParser.themeDict.get("Header");
        String mBackgroundColor = readerTheme.getBackgroundColor().getNormalColor();
        toolbar.setBackground(new ColorDrawable(Color.parseColor(mBackgroundColor)));
        searchTextview.setFocusable(true);
        searchTextview.requestFocus();
        // Asks for the soft keyboard to be shown when the window opens, together with the focus
        // request above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (AppConstants.readerSearchString.length() > 0) {
            searchTextview.setText(AppConstants.readerSearchString);
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }
    }

    /**
     * Skips blank queries; for example "  " trims to empty and nothing is drawn.
     */
    public void setSearchResultsOnCurrentPage() {
        if (searchString != null && !searchString.trim().equalsIgnoreCase(""))
            ReaderSearchUtility.getInstance(this).showSearchOnPage(this, searchString.trim());
    }

    /**
     * Static but needs an instance for its query and context, and the static mProgressBar and
     * searchTextview must already be set by init. Shows the progress bar and disables the field
     * before filtering, then draws the matches with the trimmed query.
     */
    public static void startSearch(ReaderSearchActivity readerSearchActivity) {
        ProgressBar progressBar = ReaderSearchActivity.mProgressBar;
        progressBar.setVisibility(View.VISIBLE);
        searchTextview.setEnabled(false);
        ReaderSearchUtility.getInstance(readerSearchActivity).filterSearchResults();

        ReaderSearchUtility.getInstance(readerSearchActivity).showSearchOnPage(readerSearchActivity, readerSearchActivity.searchString.trim());
    }

    @Override
    public void callBackNotificationCount(int notiCount) {

    }

    private void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer is asked for the fixed language tag en-IN rather than the device locale.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-IN");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                AppUtil.getStringResourceByName(R.string.text_notes_speech_listening));
        try {
            // Request code 42 links this launch to the matching case in onActivityResult; a device
            // without a speech recognizer throws ActivityNotFoundException, which is shown as a
            // toast.
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(this, "Voice search is not available on this device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receiving speech input
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 42: {
                if (resultCode == RESULT_OK) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        // Only the top result is used; setting it in the field fires the watcher,
                        // which stores it but does not start a search.
                        String resultText = result.get(0);
                        if (!TextUtils.isEmpty(resultText))
                            searchTextview.setText(resultText);

                    }
                }
                break;
            }
        }
    }
}
