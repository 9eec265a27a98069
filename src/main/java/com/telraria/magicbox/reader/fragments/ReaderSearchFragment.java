/*
 * Shows a dialog for searching text in the reader. When the view is built, the dialog loads the
 * product's search rows from the reader database, colours its search bar from the reader theme and
 * opens the keyboard. onResume restores the last query from AppConstants.readerSearchString and
 * attaches the touch, editor, click and text listeners. Submitting a query of three or more
 * characters disables input, shows the progress bar and hands filtering and on-page highlighting
 * to ReaderSearchFragmentUtility. Voice input fills the field through a speech recognizer
 * activity. Static fields hold the newest instance and its views so the static startSearch and
 * onPause can reach them, which means instances must come from newInstance.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.ReaderSearchFragmentUtility;

import java.util.ArrayList;

public class ReaderSearchFragment extends DialogFragment {
    /**
     * Request code passed to startActivityForResult for speech input and matched again in
     * onActivityResult.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 42;
    /**
     * The static view fields below are reassigned by init each time a view is built, so they
     * always point at the newest dialog's views.
     */
    public static ProgressBar mProgressBar;
    public static EditText searchTextview;
    public static TextView noSearchContentTextView;
    /**
     * Passed to the host's Callback in onDestroy.
     */
    public static int nCOUNT;
    /**
     * Set only by newInstance; startSearch, onPause and the listeners use it, so a fragment built
     * any other way leaves this null or stale.
     */
    public static ReaderSearchFragment readerSearchFragment;
    public ReaderLaunchActivity readerAct;
    /**
     * Cleared before every search; highlightSearchResultOnPageHandler reads its size.
     */
    public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<>();
    /**
     * All search rows for the product, loaded in onCreateView.
     */
    public ArrayList<SearchDATFileDataBean> searchDataArray;
    public RecyclerView searchRecyclerView;
    public Button cancelButton;
    public String searchText;
    /**
     * Current query, lowercased by the text watcher and read when a search starts.
     */
    public String searchString;
    public Activity activity;
    public ThemeItem searchBgItem;
    public String productID;
    ImageView mIvSearchIcon;
    ImageView mIvCancelIcon;
    Callback callback;
    private boolean isSpeek = false;
    private TenantReaderManager multiTenancyReaderManager;
    private ConstraintLayout searchBarLayout;
    private View rootView;
    /**
     * Kept so onResume can remove the previous watcher before adding a new one.
     */
    private TextWatcher searchTextWatcher;
    private LinearLayout searchResultLinearLayout;

    /**
     * factory method that returns new ReaderSearchFragment object
     */
    public static ReaderSearchFragment newInstance() {
        readerSearchFragment = new ReaderSearchFragment();
        return readerSearchFragment;
    }

    /**
     * init overwrites readerAct with ReaderLaunchActivity.readerLaunchActivity, so the value set
     * here is replaced once the view is built.
     */
    public void setDataFromActivity(ReaderLaunchActivity readerLaunchActivity) {
        readerAct = readerLaunchActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("first", "on create");
        // Untitled dialog using the Holo light dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.e("first", "on attach");
        if (this.activity instanceof Callback) {
            callback = (Callback) this.activity;
        } else {
            throw new RuntimeException(this.activity.getClass().getSimpleName()
                    + " must implement Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        // Only density ids "4", "5" and "6", compared as strings, get a fixed width from the
        // NOTIFICATION_WIDTH integer resource with wrap-content height; other ids keep the
        // dialog's default size. Both branches stop early when no dialog exists.
        super.onStart();
        String deviceDensityId = AppUtil.getDeviceDensityId();
        Log.d("Display :", activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH) + " Density :" + deviceDensityId);
        if (deviceDensityId.equals(String.valueOf(5)) || deviceDensityId.equals(String.valueOf(4))) {
            if (getDialog() == null) {
                return;
            }
            int width = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        } else if (deviceDensityId.equals(String.valueOf(6))) {
            if (getDialog() == null)
                return;
            int width = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reader_search_fragment, container,
                false);

        // init must run first because it assigns readerAct, which the database query below reads.
        init(rootView);

        NativeReaderDatabaseHandler nativeReaderDatabaseHandler = NativeReaderDatabaseHandler.getInstance(readerAct);
        searchDataArray = nativeReaderDatabaseHandler.getProductSearchDataAll(readerAct.productID);


        // On layouts that are not portrait-only, the dialog gets a transparent window and is
        // anchored to the top-right corner.
        if (!MagicBoxApp.appContext.getResources().getBoolean(
                R.bool.portrait_only)) {
            getDialog().getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            WindowManager.LayoutParams params = window.getAttributes();
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv,
                    true)) ;
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize,
                    tv, true)) ;
            int actionBarHeight = getResources().getDimensionPixelSize(
                    tv.resourceId);

            // With RIGHT|TOP gravity, zero offsets place the window flush against the top-right
            // edge.
            params.x = 0;
            params.y = 0;
            window.setAttributes(params);
        }
        // A tap outside the dialog dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Reports nCOUNT to the host activity as the fragment is destroyed.
        super.onDestroy();
        AppLogs.e("Notification Fragment Count :" + nCOUNT);
        callback.callBackNotificationCount(nCOUNT);
    }

    /**
     * Binds the layout's views into fields, some of them static, and hides the cancel button and
     * voice icon until onResume decides their state. The search bar takes the background colour of
     * the theme's "Header" item, and the keyboard is then forced open.
     */
    public void init(View v) {

        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        multiTenancyReaderManager = TenantReaderManager.getInstance();
        productID = readerAct.productID;
        searchTextview = (EditText) v.findViewById(R.id.search);
        searchRecyclerView = (RecyclerView) v.findViewById(R.id.searchRecyclerView);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        mIvSearchIcon = (ImageView) v.findViewById(R.id.search_icon);
        mIvCancelIcon = (ImageView) v.findViewById(R.id.cancel_icon);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        cancelButton.setVisibility(View.GONE);

        searchBarLayout = (ConstraintLayout) v.findViewById(R.id.searchBarLayout);
        mIvSearchIcon.setContentDescription(activity.getString(R.string.ACCESSIBILITY_READER_SEARCH_BY_VOICE));
        mIvCancelIcon.setContentDescription(activity.getString(R.string.ACCESSIBILITY_READER_CLEAR_TEXT));

        mIvSearchIcon.setVisibility(View.GONE);

        noSearchContentTextView = (TextView) v.findViewById(R.id.noSearchContentTextView);
        searchResultLinearLayout = (LinearLayout) v.findViewById(R.id.searchResultLinearLayout);
        ThemeItem headerBgItem = readerAct.readerThemeParser.themeDict.get("Header");
        searchBgItem = readerAct.readerThemeParser.themeDict.get("SearchBar_tint_color_Tablet");

        // A missing Header item or a colour string that Color.parseColor rejects is caught here,
        // leaving the layout's default background.
        try {
            String bgColor = headerBgItem.getBackgroundColor().getNormalColor();
            searchBarLayout.setBackground(new ColorDrawable(Color.parseColor(bgColor)));
        } catch (Exception e) {
            e.printStackTrace();
        }


        showKeyboard(getActivity().getApplicationContext());
    }

    public static void showKeyboard(Context ctx) {
        // toggleSoftInput flips the keyboard state with SHOW_FORCED, so it opens the keyboard when
        // it is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) ctx
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    @Override
    public void onPause() {

        super.onPause();
        // Hides the keyboard through the static instance's activity when the dialog pauses.
        UIUtil.hideSoftKeyboard(readerSearchFragment.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tenant setting decides only whether the voice icon shows; both branches put the same
        // search drawable on the left of the field.
        if (multiTenancyReaderManager.isReaderVoiceSearchEnable()) {
            mIvSearchIcon.setVisibility(View.VISIBLE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
        } else {
            mIvSearchIcon.setVisibility(View.GONE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
        }

        // AppConstants.readerSearchString outlives this fragment, so a non-empty query from an
        // earlier dialog is put back, the cancel icon shown and the cursor placed at the end.
        if (AppConstants.readerSearchString.length() > 0) {
            searchTextview.setText(AppConstants.readerSearchString);
            searchString = AppConstants.readerSearchString;
            if (null != searchString && searchString.length() > 0) {
                mIvCancelIcon.setVisibility(View.VISIBLE);
                mIvSearchIcon.setVisibility(View.GONE);
            } else if (null != searchString && searchString.length() == 0) {
                mIvCancelIcon.setVisibility(View.GONE);
                mIvSearchIcon.setVisibility(View.VISIBLE);
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
            }
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        } else {
            mIvCancelIcon.setVisibility(View.GONE);
        }

        // A finger lift whose raw x falls within the right compound drawable's width, measured
        // back from the field's right edge, counts as a clear tap. For example, with right = 1000
        // and a 48-wide drawable, x >= 952 clears the text and restores the voice icon.
        searchTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                try {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (searchTextview.getCompoundDrawables()[DRAWABLE_RIGHT] != null
                                && event.getRawX() >= (searchTextview.getRight() - searchTextview
                                .getCompoundDrawables()[DRAWABLE_RIGHT]
                                .getBounds().width())) {
                            if (searchTextview.getText().length() > 0) {
                                searchTextview.setText("");
                                mIvSearchIcon.setVisibility(View.VISIBLE);
                                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                            }
                            // The touch is consumed even when the field is already empty, so it
                            // never reaches the EditText.
                            return true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // A restored query is searched again at once when it is longer than two characters: "cat"
        // searches, "ca" does not, which matches the three-character minimum on submit.
        searchString = searchTextview.getText().toString().toLowerCase();
        if (null != searchString && searchString.length() > 2) {
            searchResults.clear();
            startSearch(readerSearchFragment);
        }

        if (searchTextview.getText().toString().length() == 0) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        // Fires on the IME search or done action, or on an Enter key-down; because && binds
        // tighter than ||, the key checks apply only to the Enter case.
        searchTextview.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event != null
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Shift+Enter falls through to return false, so it is passed on instead of
                    // searching.
                    if (event == null || !event.isShiftPressed()) {
                        UIUtil.hideSoftKeyboard(searchTextview);
                        searchTextview.setCursorVisible(false);
                        // The cursor and touch focus stay off until the field is clicked again;
                        // the click listener below turns them back on.
                        searchTextview.setFocusableInTouchMode(false);
                        // searchString has already been lowercased by the text watcher; three
                        // characters is the minimum query length.
                        if (searchString.length() >= 3) {
                            searchResults.clear();
                            startSearch(readerSearchFragment);
                        } else {
                            Toast toast = Toast.makeText(readerAct, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            // For a short query, the text is stored, every on-page highlight is
                            // removed and the result list is hidden.
                            AppConstants.readerSearchString = searchString;
                            ReaderSearchFragmentUtility.getInstance(readerSearchFragment).removeAllSearch(readerAct);
                            searchRecyclerView.setVisibility(View.GONE);
                        }
                        return true; // consume.
                    }
                }
                return false; // pass on to other listeners.
            }
        });
        searchTextview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Undoes the cursor and focus changes made when a query was submitted.
                searchTextview.setCursorVisible(true);
                searchTextview.setFocusableInTouchMode(true);
            }
        });
        mIvSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askSpeechInput();
            }
        });
        mIvCancelIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which swaps the icons and stores the empty
                // query. This also re-enables the field and hides the progress bar, both set by
                // startSearch.
                searchTextview.setText("");
                mIvSearchIcon.setVisibility(View.VISIBLE);
                searchTextview.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });
        // onResume runs on every resume; without this removal, each resume would add one more
        // watcher to the field.
        if (searchTextWatcher != null) {
            searchTextview.removeTextChangedListener(searchTextWatcher);
        }
        searchTextview.addTextChangedListener(searchTextWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased and saved to AppConstants so the next onResume or dialog instance can
                // restore it.
                searchString = s.toString().toLowerCase();
                AppConstants.readerSearchString = searchString;
                if (null != searchString && searchString.length() > 0) {
                    mIvCancelIcon.setVisibility(View.VISIBLE);
                    mIvSearchIcon.setVisibility(View.GONE);
                } else if (null != searchString && searchString.length() == 0) {
                    mIvCancelIcon.setVisibility(View.GONE);
                    mIvSearchIcon.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


    }


    public Handler searchResultArrayHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }

    };
    /**
     * Created at field initialisation, so it is bound to the looper of the thread that built the
     * fragment. Any message re-highlights the current query on the page and shows the result list.
     */
    public Handler highlightSearchResultOnPageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            setSearchResultsOnCurrentPage();
            int size = searchResults.size();
            searchRecyclerView.setVisibility(View.VISIBLE);
        }

    };

    /**
     * highlights the current search string on the page
     */
    public void setSearchResultsOnCurrentPage() {
        // Null or blank queries are skipped; the trimmed query is what gets highlighted.
        if (null != searchString && !searchString.trim().equalsIgnoreCase("")) {
            ReaderSearchFragmentUtility.getInstance(readerSearchFragment).showSearchOnPage(readerSearchFragment, searchString.trim());
        }
    }

    /**
     * Static so it can be called with any instance. The utility comes from the static
     * readerSearchFragment, while the query comes from the argument and is passed untrimmed. Input
     * stays disabled until the cancel icon is clicked.
     */
    public static void startSearch(ReaderSearchFragment searchFragment) {
        mProgressBar.setVisibility(View.VISIBLE);
        searchTextview.setEnabled(false);

        ReaderSearchFragmentUtility.getInstance(readerSearchFragment).filterSearchResults();
        ReaderSearchFragmentUtility.getInstance(readerSearchFragment).showSearchOnPage(readerSearchFragment, searchFragment.searchString);
    }

    private void askSpeechInput() {
        // Asks for free-form recognition in the en-IN language tag, with the prompt taken from a
        // string resource.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-IN");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                AppUtil.getStringResourceByName(R.string.text_notes_speech_listening));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(getActivity(), "Voice search is not available on this device", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Setting the recognised text fires the text watcher, which updates searchString and the
        // icons but does not start a search, so the user still has to submit it.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                // Cancelled results, a null list or an empty list leave the field unchanged; only
                // the first non-empty result is used.
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> partialResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (partialResults != null) {
                        if (partialResults.size() > 0) {

                            String result = partialResults.get(0);
                            if (!TextUtils.isEmpty(result)) {
                                searchTextview.setText(result);
                            }
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * interface for the callback from the fragment to the activity
     */
    public interface Callback {
        /**
         * Called with nCOUNT from onDestroy; the host must implement it or onAttach throws.
         */
        void callBackNotificationCount(int notificationCount);

    }
}
