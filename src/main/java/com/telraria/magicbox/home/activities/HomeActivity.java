/*
 * Runs the home screen: a toolbar with sync, search and an account menu, a bottom bar that
 * switches tabs, and a container that keeps one library fragment and at most one assignment
 * fragment. onCreate finds the views, creates both presenters, restores the saved tab, applies the
 * tenant settings, adds the library fragment if the fragment manager has none, and loads the
 * catalogue on a fresh start only. The presenters report back through showProgress, updateProgress
 * and hideProgress, which post their work to the UI thread. Static fields let other classes reach
 * this instance, its presenters, the search view and the sync button; homeActivity is cleared on
 * destroy only while it still points here.
 */
package com.telraria.magicbox.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.home.presenter.SyncPresenter;
import com.telraria.magicbox.homework.activities.AssignmentFragment;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.notification.activity.NotificationActivity;
import com.telraria.magicbox.notification.fragment.NotificationFragment;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.reader.utils.ReaderWorkerTimer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * The home screen. It hosts the library, the homework and assessment pages and the notifications
 * behind a bottom navigation, with the sync button, the search box and the account menu in the
 * toolbar. It starts the library load (HomePresenter) and the manual sync (SyncPresenter).
 */
public class HomeActivity extends BaseActivity implements HomeContract.View, NotificationFragment.Callback,
        BottomNavigationView.OnNavigationItemSelectedListener {

    /** Tab indexes of the bottom navigation, as checkClick takes them. */
    public static final int TAB_LIBRARY = 0;
    public static final int TAB_HOMEWORK = 1;
    public static final int TAB_NOTIFICATIONS = 2;
    public static final int TAB_ASSESSMENTS = 3;
    /**
     * Holds the bottom bar item ids by tab index, so their order must match the TAB_ constants:
     * checkClick reads an id by index, and onNavigationItemSelected finds the index of an id. For
     * example, TAB_ASSESSMENTS (3) maps to navigation_assessments.
     */
    private static final int[] TAB_ITEM_IDS = {R.id.navigation_library, R.id.navigation_homework,
            R.id.navigation_notifications, R.id.navigation_assessments};
    /**
     * Fragment tags let showTab and onCreate find the fragments the manager restored after
     * recreation, instead of keeping references that go stale.
     */
    private static final String TAG_LIBRARY = "library";
    private static final String TAG_ASSIGNMENT = "assignment";

    /**
     * These statics are shared with other classes and are replaced on every onCreate. A newer
     * instance therefore takes them over from an older one.
     */
    public static HomePresenter homePresenter;
    public static SyncPresenter syncPresenter;
    /**
     * Set in onCreate and onResume and cleared in onDestroy, but only while it is this instance.
     * An older instance being destroyed cannot null out a newer one. syncAnnotations does nothing
     * while it is null.
     */
    public static HomeActivity homeActivity;
    public static ImageButton syncImageButton;
    public static MaterialSearchView searchView;
    /**
     * True while the search query is non-empty; it is reset when the search box closes or is set
     * up again.
     */
    public static boolean isTextAvailableOnSearch;
    /** True while the bottom navigation is shown (more than the library tab is enabled). */
    public static boolean visibleBottomMenu;

    /** Reader themes queued for download, by theme id (ProductManager). */
    public HashMap<Integer, BookData> readerThemeInfoData = new HashMap<Integer, BookData>();
    public int currentThemeDownloadingID = -1;

    private BottomNavigationView bottomNavigationView;
    private TextView notificationCountTextView;
    private ImageButton searchImageButton;
    private LoaderAnimation loaderAnimation;
    /**
     * Never holds TAB_NOTIFICATIONS, because showTab returns before storing it. Notifications open
     * over the tab that stays selected.
     */
    private int selectedTab = TAB_LIBRARY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Set first, so that code reaching the activity through the static sees this instance from
        // the start.
        homeActivity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden; textviewTitle shows the app name instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.textviewTitle)).setText(R.string.app_name);

        homePresenter = new HomePresenter(this);
        syncPresenter = new SyncPresenter(this);

        syncImageButton = (ImageButton) findViewById(R.id.syncImageButton);
        syncImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });
        searchImageButton = (ImageButton) findViewById(R.id.searchImageButton);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.showSearch();
            }
        });
        notificationCountTextView = (TextView) findViewById(R.id.textview_notification_count);
        initSearchView();
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Only the tab index is restored here; the fragments come back through the fragment
        // manager under their tags.
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("selectedTab", TAB_LIBRARY);
        }

        // refreshUIElements reads syncImageButton, searchImageButton, bottomNavigationView and
        // selectedTab. It must therefore run after all of them are found and the saved tab is
        // restored, or the search button would show on a non-library tab.
        refreshUIElements();
        // Resets every filter selection to its default each time the screen is created.
        initializeFilterListData();

        // After recreation the manager restores the tagged library fragment itself; this check
        // stops a second copy being added over it.
        if (getSupportFragmentManager().findFragmentByTag(TAG_LIBRARY) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_container, LibraryFragment.newInstance(1), TAG_LIBRARY).commit();
        }

        // The licence server gave no products (code 781): the user is told so on arrival.
        if (getIntent().getBooleanExtra("Show781ErrorAtHomePage", false)) {
            // Type 3 falls through to AppUtil.getErrorMessage(781) in showDialogMessage. With
            // logout false, this is a plain OK dialog.
            showDialogMessage(3, 781, false);
        }
        // The catalogue is fetched only on a fresh start, not when the activity is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            homePresenter.callProductCatalogueWebService();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate reopen the same tab after recreation.
        outState.putInt("selectedTab", selectedTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken back on resume, since another instance may have set the static or cleared it in
        // its onDestroy in the meantime.
        homeActivity = this;
        // The badge is redrawn from the stored count data on every resume.
        updateNotificationCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader dialog is dismissed so it is not left attached to a destroyed window; the
        // null keeps showProgress able to create a new one.
        if (loaderAnimation != null) {
            loaderAnimation.dismiss();
            loaderAnimation = null;
        }
        if (homeActivity == this) {
            homeActivity = null;
        }
    }

    private void initSearchView() {
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        // A new search view starts with no query, and the library filter is reset to match.
        isTextAvailableOnSearch = false;
        AppConstants.searchText = "";
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only hides the keyboard, because the list is already filtered on
                // every change.
                UIUtil.hideSoftKeyboard(HomeActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters the library immediately.
                isTextAvailableOnSearch = newText.length() > 0;
                searchLibrary(newText);
                return true;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                searchView.setFocusableInTouchMode(true);
            }

            @Override
            public void onSearchViewClosed() {
                isTextAvailableOnSearch = false;
                // Closing clears the filter. If the text was already empty, searchLibrary returns
                // at once and nothing is reloaded.
                searchLibrary("");
            }
        });
    }

    /**
     * The library shows the assigned products whose title, author, description, keywords or ISBN
     * hold the text (SqliteHandler.getSearchQueryString); "" shows them all.
     */
    private void searchLibrary(String text) {
        // Skips a repeat query for the same text, for example a close after the box was already
        // cleared.
        if (text.equals(AppConstants.searchText)) {
            return;
        }
        AppConstants.searchText = text;
        // searchText is stored before the displayed ids are fetched again. They are then sorted by
        // the user's order, or by the default when SORTING is 0, and the grid is redrawn.
        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
        SortingUtils.sortBooks(AppConstants.SORTING != 0 ? AppConstants.SORTING : SortingUtils.getDefaultSortFilter());
        refreshAdapter();
    }

    /**
     * Builds the filter selections from the filter data of the last sign-in or sync (WS 11): every
     * value of every group unchecked, and the Display group (0 = downloaded, 1 = pending, 2 = show
     * titles) at its defaults.
     */
    public static void initializeFilterListData() {
        // Cleared first so that groups from an earlier response do not linger.
        AppConstants.selectedFiltersList.clear();
        FilterResponse filterResponse = AppUtil.getDataFromJSON();
        // With no stored response or no groups, the selections stay empty but the Display defaults
        // below are still set.
        if (!AppUtil.isObjectEmpty(filterResponse) && filterResponse.innerObjects.contentFilterList != null) {
            // Group index i maps to value index j mapped to false. For groups of 3 and 0 values
            // the result is {0:{0,1,2 → false}, 1:{}}. A group with null values still gets an
            // empty map, so group indexes stay aligned.
            for (int i = 0; i < filterResponse.innerObjects.contentFilterList.size(); i++) {
                HashMap<Integer, Boolean> values = new HashMap<Integer, Boolean>();
                if (filterResponse.innerObjects.contentFilterList.get(i).filterLists != null) {
                    for (int j = 0; j < filterResponse.innerObjects.contentFilterList.get(i).filterLists.size(); j++) {
                        values.put(j, false);
                    }
                }
                AppConstants.selectedFiltersList.put(i, values);
            }
        }
        // Display key 2 mirrors showTitle, which is reset to defaultTitle; keys 0 and 1 start
        // unchecked.
        AppConstants.showTitle = AppConstants.defaultTitle;
        AppConstants.displayMainDataMap.put(0, false);
        AppConstants.displayMainDataMap.put(1, false);
        AppConstants.displayMainDataMap.put(2, AppConstants.showTitle);
    }

    /**
     * Sends the annotations made offline and fetches the server's copy for every downloaded
     * product (ReaderWorkerTimer), then the stored usage statements (WS 19).
     */
    public static void syncAnnotations() {
        // Nothing happens without a live home activity, which the workers get as their context, or
        // without internet.
        if (homeActivity == null || !AppUtil.isInternetAvailableOnDevice()) {
            return;
        }
        // Iterates over a copy, so the dictionary changing during the workers' runs cannot break
        // the loop.
        for (BookData bookData : new ArrayList<BookData>(AppConstants.bookDataDictionary.values())) {
            // Only products with a local path, meaning downloaded ones, have annotations to sync.
            if (bookData.productLocalPath != null) {
                // run() is called directly on the calling thread, once per downloaded product.
                new ReaderWorkerTimer(homeActivity, bookData.bookID).run();
            }
        }
        syncTinCanStatements();
    }

    private static void syncTinCanStatements() {
        final ReadOfflineDatabaseHandler db = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // Returns without a request when the database flags the statements as already synced.
        if (db.isTinCanSynced()) {
            return;
        }
        final JSONArray statements = db.getTinCanData();
        // An empty store sends nothing.
        if (statements.length() == 0) {
            return;
        }
        // statements is captured so the success handler deletes exactly what was sent. On an error
        // or validation failure nothing is deleted, and the same statements are sent on the next
        // sync.
        WebManager.getService(StaticWebConstants.WS_CODE_TINCAN_SERVICE, new WebServiceListener() {
            @Override
            public void onServiceBegin(int taskCode) {
            }

            @Override
            public void onServiceSuccess(MasterResponse response, int taskCode) {
                // Only what was sent is removed; statements stored meanwhile go with the next sync.
                for (int i = 0; i < statements.length(); i++) {
                    // Each sent statement is deleted by its "id" field.
                    db.deleteTinCanData(statements.optJSONObject(i).optString("id"));
                }
            }

            @Override
            public void onServiceError(String message, int taskCode, int code) {
            }

            @Override
            public void onValidationError(ValidationError[] errors, int taskCode) {
            }
        }).getData(statements);
    }

    private void startSync() {
        // Offline, only the network alert (type 1) is shown; the button does not spin and nothing
        // is sent.
        if (!AppUtil.isInternetAvailableOnDevice()) {
            showDialogMessage(1, 0, false);
            return;
        }
        Animation aniRotate = AnimationUtils.loadAnimation(this, R.anim.button_rotate);
        // Spins until hideProgress clears the animation at the end of the sync.
        aniRotate.setRepeatCount(Animation.INFINITE);
        syncImageButton.startAnimation(aniRotate);
        // Uses the stored credentials; the annotation and statement sync is started right after
        // the sync request.
        syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"),
                PersistenceManager.getUserLoginDetails("password"));
        syncAnnotations();
    }

    /** Redraws the library grid (ProductManager calls this after downloads and archives). */
    public void refreshAdapter() {
        // The library fragment's static reference may be null before it exists or after it is
        // gone, so the redraw is skipped then.
        if (LibraryFragment.fragment != null) {
            LibraryFragment.fragment.refreshAdapter();
        }
    }

    /**
     * Opens the tab at tabIndex (0 library, 1 homework, 2 notifications, 3 assessments); id is the
     * assignment the homework page opens at.
     */
    public void checkClick(int tabIndex, int id) {
        // tabIndex must be 0–3, since it indexes TAB_ITEM_IDS. The item is marked checked, then
        // the tab is opened directly by showTab.
        bottomNavigationView.getMenu().findItem(TAB_ITEM_IDS[tabIndex]).setChecked(true);
        showTab(tabIndex, id);
    }

    /** The custom library bar names its entries by label instead of tab index. */
    public void checkCustomBarClick(String label, int id) {
        // The label is compared with localized strings; any other label, including the library's,
        // opens the library.
        if (label.equals(getString(R.string.KEY_ASSESSMENT))) {
            checkClick(TAB_ASSESSMENTS, id);
        } else if (label.equals(getString(R.string.KEY_ASSIGNMENT))) {
            checkClick(TAB_HOMEWORK, id);
        } else {
            checkClick(TAB_LIBRARY, id);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Maps the tapped id back to its tab index. Taps from the bar always pass assignment 0.
        for (int tab = 0; tab < TAB_ITEM_IDS.length; tab++) {
            if (TAB_ITEM_IDS[tab] == item.getItemId()) {
                showTab(tab, 0);
                // The notifications open over the current tab, which stays selected.
                return tab != TAB_NOTIFICATIONS;
            }
        }
        // An id outside TAB_ITEM_IDS is not selected.
        return false;
    }

    private void showTab(int tabIndex, int id) {
        // Notifications change neither selectedTab nor the fragments.
        if (tabIndex == TAB_NOTIFICATIONS) {
            showNotifications();
            return;
        }
        // An open search is closed on a tab switch; its close listener also clears the library
        // filter.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        }
        selectedTab = tabIndex;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment library = getSupportFragmentManager().findFragmentByTag(TAG_LIBRARY);
        Fragment assignment = getSupportFragmentManager().findFragmentByTag(TAG_ASSIGNMENT);
        // At most one assignment fragment exists. It is removed on every switch, so even homework
        // to homework gets a fresh instance.
        if (assignment != null) {
            transaction.remove(assignment);
        }
        // The library is hidden rather than removed, so its state survives a trip to another tab.
        if (tabIndex == TAB_LIBRARY) {
            if (library != null) {
                transaction.show(library);
            }
        } else {
            if (library != null) {
                transaction.hide(library);
            }
            AssignmentFragment assignmentFragment = AssignmentFragment.newInstance(tabIndex);
            Bundle arguments = new Bundle();
            // The assignment page gets its title, bookID "0" and the assignment to open. For
            // example, checkClick(1, 42) gives "ASSIGNMENT" and "42".
            arguments.putString("title", tabIndex == TAB_HOMEWORK ? "ASSIGNMENT" : "ASSESSMENT");
            arguments.putString("bookID", "0");
            arguments.putString("selectedAssignment", String.valueOf(id));
            assignmentFragment.setArguments(arguments);
            transaction.add(R.id.home_container, assignmentFragment, TAG_ASSIGNMENT);
        }
        transaction.commit();
        // The search button shows only on the library tab, and only when the tenant allows search.
        searchImageButton.setVisibility(tabIndex == TAB_LIBRARY && TenantSettingsManager.getInstance().isSearchVisible()
                ? View.VISIBLE : View.GONE);
    }

    /** Tablets show the notifications as a popup here; phones open them full screen. */
    private void showNotifications() {
        // When the portrait_only resource is true, notifications open as their own activity;
        // otherwise they open as a dialog fragment over this screen.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            startActivity(new Intent(this, NotificationActivity.class));
        } else {
            NotificationFragment.newInstance().show(getSupportFragmentManager(), "notifications");
        }
    }

    @Override
    public void callBackNotificationCount(int notificationCountData) {
        // NotificationFragment reports a new unread count through this callback.
        setNotificationCount(notificationCountData);
    }

    private void updateNotificationCount() {
        // The stored JSON is parsed with Gson. With no data, or no inner object, the badge falls
        // back to 0.
        String countData = PersistenceManager.getNotificationCountData();
        if (countData != null) {
            NotificationCountResponse countResponse = new Gson().fromJson(countData, NotificationCountResponse.class);
            if (countResponse != null && countResponse.innerObjects != null) {
                setNotificationCount(countResponse.innerObjects.notificationcount);
                return;
            }
        }
        setNotificationCount(0);
    }

    private void setNotificationCount(int count) {
        notificationCountTextView.setText(String.valueOf(count));
        // The badge hides for a zero count, or when the user's role may not see notifications.
        notificationCountTextView.setVisibility(count > 0 && isNotificationsVisible() ? View.VISIBLE : View.GONE);
    }

    private boolean isNotificationsVisible() {
        // Teachers and individual teachers follow the teacher notification setting; all other
        // users follow the general one.
        if (LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()) {
            return TenantSettingsManager.getInstance().isTeacherNotificationsVisible();
        }
        return TenantSettingsManager.getInstance().isNotificationsVisible();
    }

    private boolean isAdminUser() {
        return LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()
                || LoginDetailsManager.isDistrictAdmin() || LoginDetailsManager.isSchoolAdmin();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        TenantSettingsManager settings = TenantSettingsManager.getInstance();
        menu.findItem(R.id.menu_about).setVisible(settings.isAboutVisible());
        menu.findItem(R.id.menu_about_us).setVisible(settings.isAboutUsVisible());
        menu.findItem(R.id.menu_privacy_policy).setVisible(settings.isPrivacyPolicyVisible());
        menu.findItem(R.id.menu_admin).setVisible(settings.isGotoAdminVisible());
        menu.findItem(R.id.menu_change_language).setVisible(settings.isMultiLanguageVisible());
        menu.findItem(R.id.menu_logout).setVisible(settings.isLogoutVisible());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.menu_about_us) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.menu_privacy_policy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        } else if (id == R.id.menu_copyright) {
            startActivity(new Intent(this, CopyrightActivity.class));
        } else if (id == R.id.menu_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == R.id.menu_admin) {
            // Teachers and admins are signed in to the admin site; others get its sign-in page.
            Intent intent = new Intent(this, AccountActivity.class);
            // True for teachers, individual teachers, district admins and school admins.
            intent.putExtra("Admin", isAdminUser());
            startActivity(intent);
        } else if (id == R.id.menu_change_language) {
            startActivity(new Intent(this, ChangeLanguageActivity.class));
        } else if (id == R.id.menu_logout) {
            signOut();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Forgets the signed-in user (as LoginActivity does for a refused licence) and goes to sign-in. */
    private void signOut() {
        // The user name is read before the login details are removed, so it can still be passed to
        // the sign-in screen.
        String userName = PersistenceManager.getUserLoginDetails("userName");
        AppConstants.isLoginDetailsPresent = false;
        AppConstants.LICENSE_KEYCODE = 0;
        PersistenceManager.removeLoginDetails(MagicBoxApp.appContext);
        PersistenceManager.resetAESEncryptionKey(MagicBoxApp.appContext);
        PersistenceManager.resetNotificationsData(MagicBoxApp.appContext);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("FROM_LOGOUT", true);
        intent.putExtra("userName", userName);
        // Clearing the task leaves sign-in as the only screen, so back cannot return to the home
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the search first, then returns to the library from any other tab, and only
        // then leaves.
        if (searchView.isOpen()) {
            searchView.closeSearch();
        } else if (selectedTab != TAB_LIBRARY) {
            checkClick(TAB_LIBRARY, 0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one loader is shown at a time, and none once the activity is finishing.
                // Posting to the UI thread lets the presenter call this from any thread.
                if (loaderAnimation == null && !isFinishing()) {
                    loaderAnimation = new LoaderAnimation(HomeActivity.this, getString(R.string.text_library_populate));
                    loaderAnimation.setCancelable(false);
                    loaderAnimation.show();
                }
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loaderAnimation != null) {
                    loaderAnimation.dismiss();
                    loaderAnimation = null;
                }
                // Stops the sync button's spin whether a sync or a plain load has ended.
                syncImageButton.clearAnimation();
                // A load or sync has ended: the unread count it fetched (WS 17) is shown.
                updateNotificationCount();
            }
        });
    }

    @Override
    public void updateProgress(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text is updated only while a loader with a message view is showing;
                // otherwise the message is dropped.
                if (loaderAnimation != null && loaderAnimation.textMessage != null) {
                    loaderAnimation.updateText(message);
                }
            }
        });
    }

    @Override
    public void showError(String message) {
        UIUtil.showAlertDialog(this, -1, getString(R.string.app_name), message, null, null, null, null, null,
                getString(R.string.text_ok), false);
    }

    @Override
    public void showDialogMessage(int type, int code, final boolean logout) {
        // Message by type: 1 for no network, 4 for login from the browser, 8 for saved provider
        // info, and any other type for the error text of code.
        String message;
        if (type == 1) {
            message = getString(R.string.alert_check_network);
        } else if (type == 4) {
            message = getString(R.string.login_from_browser_message);
        } else if (type == 8) {
            message = getString(R.string.text_provider_info_saved);
        } else {
            message = AppUtil.getErrorMessage(code);
        }
        // Only type 6 with logout set makes OK sign the user out; every other case is a plain OK
        // dialog.
        if (type == 6 && logout) {
            UIUtil.showAlertDialog(this, -1, getString(R.string.app_name), message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIUtil.dismissDialog();
                    signOut();
                }
            }, getString(R.string.text_ok), null, null, null, null, false);
        } else {
            UIUtil.showAlertDialog(this, -1, getString(R.string.app_name), message, null, null, null, null, null,
                    getString(R.string.text_ok), false);
        }
    }

    /** Shows or hides the toolbar buttons and tabs by the tenant's settings. */
    @Override
    public void refreshUIElements() {
        TenantSettingsManager settings = TenantSettingsManager.getInstance();
        syncImageButton.setVisibility(settings.isAppSyncVisible() ? View.VISIBLE : View.GONE);
        searchImageButton.setVisibility(settings.isSearchVisible() && selectedTab == TAB_LIBRARY ? View.VISIBLE : View.GONE);
        Menu menu = bottomNavigationView.getMenu();
        menu.findItem(R.id.navigation_homework).setVisible(settings.isAssignmentViewVisible());
        menu.findItem(R.id.navigation_notifications).setVisible(isNotificationsVisible());
        menu.findItem(R.id.navigation_assessments).setVisible(settings.isAssessmentVisible());
        // The bar shows only when at least one of homework, notifications or assessments is
        // enabled. With none enabled, only the library is reachable.
        visibleBottomMenu = settings.isAssignmentViewVisible() || isNotificationsVisible() || settings.isAssessmentVisible();
        bottomNavigationView.setVisibility(visibleBottomMenu ? View.VISIBLE : View.GONE);
        // Makes onPrepareOptionsMenu run again, so the account menu also follows the refreshed
        // settings.
        invalidateOptionsMenu();
    }
}
