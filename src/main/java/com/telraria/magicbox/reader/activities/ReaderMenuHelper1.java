/*
 * Static helpers that fill the reader's side screens from ReaderLaunchActivity state. They cover
 * the table of contents, the assessment, link and text resource lists, the bookmark, note,
 * highlight and collaboration lists, go-to-page, page layout and colours. Each option method
 * records its tab in readerAct.currentMenuOption. The asynchronous collaboration reply and the
 * delayed list-click handler later read that value back to decide what to do. Views are reached
 * through static fields of TOCActivity, ResourcesTabsActivityTemp and MyNotesTabsActivityTemp, so
 * those screens must have built their views before these helpers are called. The shown list
 * screens take their rows from the shared readerAct.annoArray and ReaderLaunchActivity.nucleiList.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.database.UserSettingDbHandler;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ExternalLinksAdapter;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.adapters.ReaderFragmentAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.nuclei.NucleiBean;
import com.telraria.magicbox.reader.utils.ReaderSortingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All shown behaviour lives in static methods and static fields, so state such as skipcount is
 * shared by every caller. The instance field bookInfoData is not read by any static method; book
 * data always comes from readerAct.bookInfoData.
 */
public class ReaderMenuHelper1 {
    /**
     * Set only by setSelectedViewForButton; every other method here receives the activity as a
     * parameter instead of reading this field.
     */
    public static ReaderLaunchActivity readerAct1;
    private  static boolean loading = true;
    private static int previousTotal = 0;
    private static int visibleThreshold = 5;
    private static int threshold = 1;
    private static boolean userScrolled = false;
    public static boolean isFirstClick;
    public static JSONArray nucleiArray;
    /**
     * Incremented once each time a collaboration request body is built, in getParams,
     * getNucleiUserData and getNucleiUserDataPage. The bodies themselves always send skip 1 and
     * limit 0 whatever this count holds.
     */
    private static int skipcount;
    BookInfoDataBean bookInfoData;

    /**
     * Only the reader activity is kept, in readerAct1; the button and the tabs activity passed in
     * are not read by this body.
     */
    public static void setSelectedViewForButton(Button button, ReaderLaunchActivity readerActivity, MyNotesTabsActivity activity) {
        readerAct1 = readerActivity;


    }
    /**
     * Replacing annoArray with a fresh empty array means any list later built from it shows no
     * rows until an option method refills it.
     */
    public static void hideAllViews(ReaderLaunchActivity readerAct) {

        readerAct.annoArray = new JSONArray();
    }

    public static void setPageViewOption(ReaderLaunchActivity readerAct, BookInfoDataBean bookInfoData) {

    }

    /**
     * TOCActivity.expandableListView is a static field, so this only works while a TOCActivity has
     * created that view; tocActivity itself supplies the data fields and the empty-state text
     * view.
     */
    public static void setTOCOption(ReaderLaunchActivity readerAct, TOCActivity tocActivity) {
        TOCActivity.expandableListView.setVisibility(View.VISIBLE);




        // Plain assignment shares the activity's TOC map and group array with the TOC screen
        // rather than copying them, so the adapter sees the same objects the reader holds.
        tocActivity.expandableDict = readerAct.tocDict;
        tocActivity.expandableGroupArray = readerAct.tocJSONArray;

        // With no top-level TOC entries the localized empty-TOC message is shown; otherwise the
        // text is cleared and removed from layout with GONE so it takes no space.
        if(tocActivity.expandableGroupArray.length() == 0){
            tocActivity.textViewNoToc.setText(readerAct.getString(R.string.native_reader_empty_toc));
           tocActivity.textViewNoToc.setVisibility(View.VISIBLE);
        }else{
            tocActivity.textViewNoToc.setText("");
            tocActivity.textViewNoToc.setVisibility(View.GONE);
        }

        // The adapter is refreshed last, after the data fields were swapped, so it redraws against
        // the new group array.
        tocActivity.expandableListViewAdapter.notifyDataSetChanged();
    }
    /**
     * Installs click handlers on the static TOC list; setTOCOption should have run first so the
     * adapter holds the reader's TOC data.
     */
    public static void setTOCSelect(final ReaderLaunchActivity readerAct, final TOCActivity tocActivity){
        TOCActivity.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Children are the JSONObject entries stored under a group in tocDict; the cast
                // relies on the adapter returning those objects.
                JSONObject tocChildDict = (JSONObject) TOCActivity.expandableListViewAdapter.getChild(groupPosition, childPosition);
                String link =  tocChildDict.optString("HREF");
                // The entry's HREF is resolved by the reader activity to a page index, which is
                // then adjusted below for two-page and right-to-left layouts.
                final int itemPageIndex = readerAct.getContentInfoForFileName(link);
                int pageNumber = itemPageIndex;

                // In two-page view a spread starts on an odd index, page 0 standing alone.
                // Example: index 4 becomes 3 so the spread 3 and 4 opens; index 5 stays 5; index 0
                // stays 0.
                if (HTMLPageCreator.isTwoPageView(readerAct)) {
                    // Left side page calculation
                    if (pageNumber == 0) {
                        pageNumber = 0;
                    } else {
                        if (pageNumber % 2 == 0) {
                            pageNumber = pageNumber - 1;
                        }
                    }
                }
                // Right-to-left books store pages in reverse, so the index is mirrored. Example:
                // 10 spine entries and page 3 gives (10 - 1) - 3 = 6.
                if (readerAct.bookNavigationDirectionType.equals("rtl")) {
                    int actualPageNo = (readerAct.spineArrayList.size() - 1) - pageNumber;
                    readerAct.moveToPage(actualPageNo);
                } else {
                    readerAct.moveToPage(pageNumber);
                }
                // The TOC screen closes after any child click; returning false reports the click
                // as not consumed by this handler.
                tocActivity.finish();
                return false;
            }
        } );
        TOCActivity.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Groups are JSONObject keys of readerAct.tocDict, so the lookup on the next lines
                // only finds sub entries when the adapter hands back the same object instance used
                // as the key.
                JSONObject tocGroupDict = (JSONObject) TOCActivity.expandableListViewAdapter.getGroup(groupPosition);

                // Only groups without sub entries navigate directly
                if (readerAct.tocDict.get(tocGroupDict).length() == 0) {
                    String link1 =   tocGroupDict.optString("HREF");
                    int itemPageIndex1 = readerAct.getContentInfoForFileName(link1);
                    int pageNumber = itemPageIndex1;
                    // Same left-page rule as for child clicks: in two-page view an even non-zero
                    // index moves back one, e.g. 8 becomes 7.
                    if (HTMLPageCreator.isTwoPageView(readerAct)) {
                        // Left side page calculation
                        if (pageNumber == 0) {
                            pageNumber = 0;
                        } else {
                            if (pageNumber % 2 == 0) {
                                pageNumber = pageNumber - 1;
                            }
                        }
                    }
                    if (readerAct.bookNavigationDirectionType.equals("rtl")) {
                        int actualPageNo = (readerAct.spineArrayList.size() - 1) - pageNumber;
                        readerAct.moveToPage(actualPageNo);
                    } else {
                        readerAct.moveToPage(pageNumber);
                    }
                    // Reflowable chapters are scrolled horizontally inside one web view, so the
                    // view is reset to x 0 to open the chapter at its first column.
                    if (readerAct.isReflowable) {
                        readerAct.getCurrentFragment().readerWebView.scrollTo(0, 0);
                    }
                    // The screen is closed only when the adapter also reports no children for this
                    // group; returning false leaves the list's own expand and collapse behaviour
                    // in place.
                    if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) == 0)
                        tocActivity.finish();

                }
                return false;
            }
        });
    }

    /**
     * Switches the resources tab to assessments and copies assessmentDict into assessDict before
     * the list is built.
     */
    public static void setAssessmentOption(ReaderLaunchActivity readerAct) {
        readerAct.currentMenuOption = ReaderConstants.ASSESSMENTS;
        readerAct.assessDict = readerAct.assessmentDict;

        // When assessmentData is null the emptiness check is skipped entirely and the list is
        // still shown and given a new adapter below.
        if (readerAct.assessmentData != null) {
            if (readerAct.assessmentData.size() > 0) {
                ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.GONE);
                ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);
            } else {
                ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.GONE);
                ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);

                ResourcesTabsActivityTemp.noAssessmentsText.setText(AppUtil.getStringResourceByName(R.string.native_reader_empty_assessments));
                return;
            }
        }
        // Reached for a non-empty or null assessmentData; an empty list has already returned after
        // showing the localized empty message.
        ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);

        // A new AssessmentAdapter is built from the activity each time, replacing whatever adapter
        // the shared list view held before.
        ResourcesTabsActivityTemp.assessmentsListViewAdapter = new AssessmentAdapter(readerAct);

        ResourcesTabsActivityTemp.listViewAssessments.setAdapter(ResourcesTabsActivityTemp.assessmentsListViewAdapter);
        ResourcesTabsActivityTemp.assessmentsListViewAdapter.notifyDataSetChanged();

    }

    /**
     * Reads the link menu from the cached server response in PersistenceManager, not from the
     * network.
     */
    public static void setExternalLinksOption(ReaderLaunchActivity readerAct) {
        readerAct.currentMenuOption = ReaderConstants.EXTERNAL_LINK;

        // A null or empty cache skips parsing and goes straight to notifying the existing
        // externalLinksAdapter.
        String cachedLinks = PersistenceManager.getExternalLinks();
        if (cachedLinks != null && !cachedLinks.equals("")) {
            ExternalLinksResponse urlLinkSrvRes = new Gson().fromJson(cachedLinks, ExternalLinksResponse.class);
            // The response code is a boxed number compared as a float, so a code of 200 in any
            // numeric form passes; any other code skips the list rebuild.
            if (urlLinkSrvRes.userTypeUrlLinkSrvRes.code.floatValue() == 200.0F) {
                // An empty menu list shows the empty-resources message and returns before an
                // adapter is created.
                if (urlLinkSrvRes.userTypeUrlLinkSrvRes.menuNameAndUrl.size() > 0) {
                    ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.GONE);
                    ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);
                } else {
                    ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.GONE);
                    ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);
                    ResourcesTabsActivityTemp.noAssessmentsText.setText(AppUtil.getStringResourceByName(R.string.native_reader_empty_assessments));
                    return;
                }
                // The adapter is bound to the listViewAssessments view, which the resources screen
                // reuses for assessments, links and text resources alike.
                ResourcesTabsActivityTemp.externalLinksAdapter = new ExternalLinksAdapter(readerAct, urlLinkSrvRes.userTypeUrlLinkSrvRes.menuNameAndUrl);
                ResourcesTabsActivityTemp.listViewAssessments.setAdapter(ResourcesTabsActivityTemp.externalLinksAdapter);
            }
        }
        // Runs on every path that does not return early, including a missing cache or a non-200
        // code, and then refreshes whatever adapter externalLinksAdapter already held.
        ResourcesTabsActivityTemp.externalLinksAdapter.notifyDataSetChanged();
    }

    public static void setSearchOption(ReaderLaunchActivity readerAct) {

    }

    public static void startSearch(ReaderLaunchActivity readerAct) {

    }

    /**
     * resources_option becomes currentMenuOption; subHeading is the key for the child map, and the
     * two flags pick which map to read from.
     */
    public static void setTextDataOption(ReaderLaunchActivity readerAct, int resources_option, String subHeading, boolean isTeacherTest, boolean isDigitalResource) {
        readerAct.currentMenuOption = resources_option;

        // The emptiness check looks at listDataChild in every case, even when the list comes from
        // teacherListDataChild.
        if (readerAct.listDataChild.size() > 0) {
            ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.GONE);
        } else {
            ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);
            ResourcesTabsActivityTemp.noAssessmentsText.setText(AppUtil.getStringResourceByName(R.string.native_reader_empty_assessments));
            return;
        }

        // Teacher tests and plain texts both read listDataChild; only digital resources read
        // teacherListDataChild. isTeacherTest wins if both flags are true.
        List<TeacherResourcesData> array;
        if (isTeacherTest) {
            array = readerAct.listDataChild.get(subHeading);
        } else if (isDigitalResource) {
            array = readerAct.teacherListDataChild.get(subHeading);
        } else {
            array = readerAct.listDataChild.get(subHeading);
        }
        // A subheading missing from the chosen map yields null, which shows the same empty message
        // as an empty map.
        if (array != null) {
            ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.VISIBLE);

            // The adapter also receives the option and both flags, so rows can behave differently
            // per resource kind.
            ResourcesTabsActivityTemp.textsListViewAdapter = new ReaderTextAdapter(readerAct, array, subHeading, resources_option, isTeacherTest, isDigitalResource);
            ResourcesTabsActivityTemp.textsListViewAdapter.notifyDataSetChanged();
            ResourcesTabsActivityTemp.listViewAssessments.setAdapter(ResourcesTabsActivityTemp.textsListViewAdapter);

        } else {

            ResourcesTabsActivityTemp.listViewAssessments.setVisibility(View.GONE);
            ResourcesTabsActivityTemp.noAssessmentsText.setVisibility(View.VISIBLE);

            ResourcesTabsActivityTemp.noAssessmentsText.setText(AppUtil.getStringResourceByName(R.string.native_reader_empty_assessments));

        }

    }

    public static void setResourcesOption(ReaderLaunchActivity readerAct) {

    }

    public static void setTeacherResourcesOption(ReaderLaunchActivity readerAct) {

    }
    /**
     * Points the help screen at the bundled HTML page under the app's assets folder; toLoadOnLeft
     * is false.
     */
    public static void setHelpOption(ReaderLaunchActivity readerAct) {

        loadLinkInFragment("file:///android_asset/ReaderHelp/blue/index.html", readerAct, false);
    }

    /**
     * Empty body: the link is not loaded anywhere by the shown code.
     */
    public static void loadLinkInFragment(String link, ReaderLaunchActivity readerHomeActivity, boolean toLoadOnLeft) {

    }
    /**
     * Rebuilds the bookmark list from the in-memory bookmarksDict rather than from the database,
     * as notes and highlights do.
     */
    public static void setBookmarksOption(ReaderLaunchActivity readerAct) {
        // The underlined "old to new" string is built with link colour #006666 but is not attached
        // to any view in this method.
        Resources res = readerAct.getResources();
        String text = res.getString(R.string.native_reader_sort_date_old_to_new);
        SpannableString content = new SpannableString(text);
        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = Color.parseColor("#006666");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        underlineSpan.updateDrawState(textPaint);
        content.setSpan(underlineSpan, 0, content.length(), 0);

        readerAct.currentMenuOption = ReaderConstants.BOOKMARKS;
        // annoArray is emptied before refilling so no notes or highlights from a previous tab
        // remain.
        readerAct.annoArray = new JSONArray();

        // Values are appended in the map's iteration order; the sort on the next step fixes the
        // displayed order.
        for (JSONObject dict : readerAct.bookmarksDict.values()) {
            readerAct.annoArray.put(dict);
        }

        // Sorted by the order chosen on the notes screen (MyNotesTabsActivityTemp.sorting).
        // onMenuItemSelect indexes annoArray by list position, so this sorted array is what the
        // rows must mirror.
        readerAct.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivityTemp.sorting, readerAct.annoArray));
        if (readerAct.annoArray.length() == 0) {
            MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
            MyNotesTabsActivityTemp.listView.setVisibility(View.GONE);

            MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Bookmarks"), TextView.BufferType.SPANNABLE);
            MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
        } else {
            MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);

            MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
        }
        // The adapter is rebuilt only when one already exists; with none yet, the method stops
        // after setting visibility and leaves the list view without an adapter.
        if (MyNotesTabsActivityTemp.myNotesListViewAdapter == null) {
            return;
        }
        // A fresh MyNotesListViewAdapter1 reads readerAct.annoArray, so it must be created after
        // the array is sorted.
        MyNotesTabsActivityTemp.myNotesListViewAdapter = new MyNotesListViewAdapter1(readerAct);

        MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);
        MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();

    }

    /**
     * Same flow as bookmarks, but annotations come from the offline database for this product and
     * the logged-in user.
     */
    public static void setNotesOption(ReaderLaunchActivity readerAct) {
        Resources res = readerAct.getResources();
        String text = res.getString(R.string.native_reader_sort_date_old_to_new);
        SpannableString content = new SpannableString(text);
        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = Color.parseColor("#006666");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        underlineSpan.updateDrawState(textPaint);
        content.setSpan(underlineSpan, 0, content.length(), 0);

        readerAct.currentMenuOption = ReaderConstants.NOTES;

        // The final argument 2 is passed through unchanged to the database handler; its meaning is
        // defined there.
        readerAct.annoArray = readerAct.mreadOfflineDBHandler.getNotesDataForProduct(readerAct.productID, MagicBoxApp.loginDetails.getUserName(), 2);
        readerAct.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivityTemp.sorting, readerAct.annoArray));
        if (readerAct.annoArray.length() == 0) {
            MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
            MyNotesTabsActivityTemp.listView.setVisibility(View.GONE);
            MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Notes"), TextView.BufferType.SPANNABLE);
            MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
        } else {
            MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);

            MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
        }
        if (MyNotesTabsActivityTemp.myNotesListViewAdapter == null) {
            return;
        }

        MyNotesTabsActivityTemp.myNotesListViewAdapter = new MyNotesListViewAdapter1(readerAct);
        MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);


        MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as notes, reading highlights from the offline database and showing the
     * "Highlights" empty message.
     */
    public static void setHighlightOption(ReaderLaunchActivity readerAct) {
        Resources res = readerAct.getResources();
        String text = res.getString(R.string.native_reader_sort_date_old_to_new);
        SpannableString content = new SpannableString(text);
        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = Color.parseColor("#006666");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        underlineSpan.updateDrawState(textPaint);
        content.setSpan(underlineSpan, 0, content.length(), 0);
        readerAct.currentMenuOption = ReaderConstants.HIGHLIGHTS;
        // Uses the product ID and user name, as notes do, so only this user's highlights for this
        // book are listed.
        readerAct.annoArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProduct(readerAct.productID, MagicBoxApp.loginDetails.getUserName(), 2);
        readerAct.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivityTemp.sorting, readerAct.annoArray));
        if (readerAct.annoArray.length() == 0) {
            MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
            MyNotesTabsActivityTemp.listView.setVisibility(View.GONE);
            MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Highlights"), TextView.BufferType.SPANNABLE);
            MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
        } else {
            MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);
            MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
        }
        if (MyNotesTabsActivityTemp.myNotesListViewAdapter == null) {
            return;
        }
        MyNotesTabsActivityTemp.myNotesListViewAdapter = new MyNotesListViewAdapter1(readerAct);

        MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.myNotesListViewAdapter);
        MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing nucleiList first keeps the collaboration tab from showing rows of an earlier load
     * while the request is in flight.
     */
    public static void setNucleiOption(ReaderLaunchActivity readerAct) {
        ReaderLaunchActivity.nucleiList.clear();
        readerAct.currentMenuOption = ReaderConstants.NUCLEI;
        getNucleiData(readerAct);
    }

    /**
     * Posts the collaboration query to the tenant's nuclei service; the reply is handled
     * asynchronously in jsonResponse.
     */
    public static void getNucleiData(final ReaderLaunchActivity readerAct){
        ReaderLaunchActivity.nucleiList.clear();
        String nucleiDomain = "";
        try {

            // The base URL comes from the tenant details under the key nucleiDomain, and the
            // access token is the nucleiDataBean's id, appended as a query parameter.
            nucleiDomain = PersistenceManager.getTenantDetails("nucleiDomain");
            String url = nucleiDomain + "/api/Nucleus/getNucleusWithFilter?access_token=" + readerAct.nucleiDataBean.getId();
            // Builds a JSON body string and increments skipcount; the request below sends its own
            // form parameter from getParams instead of this string.
            String bodyObject = getNucleiUserData(readerAct.bookInfoData.getProductID(), readerAct.nucleiDataBean.getUserId());

            // With no connection no request is made and the network alert text is shown at once.
            if (AppUtil.isInternetAvailableOnDevice()) {
                // Volley delivers both listeners on the main thread, so they can touch the list
                // views directly.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                AppLogs.e("Response", response);
                                jsonResponse(response,readerAct);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Errors only show the network message if the user is still on the
                                // collaboration tab; on another tab the failure is silent.
                                if (readerAct.currentMenuOption == ReaderConstants.NUCLEI) {
                                    MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
                                    MyNotesTabsActivityTemp.textView.setText(R.string.alert_check_network);
                                }
                            }
                        }) {


                    // Volley calls this when encoding a POST body, sending params as a form field
                    // named data whose value is the JSON object text.
                    @Override
                    protected Map<String, String> getParams() {

                        JSONObject bodyObject = new JSONObject();
                        Map<String, String> params = new HashMap<String, String>();

                        skipcount = skipcount + 1;

                        try {

                            bodyObject.put("userId", readerAct.nucleiDataBean.getUserId());
                            bodyObject.put("contextRef", readerAct.bookInfoData.getProductID());
                            // skip 1 and limit 0 are sent as fixed values, and results are asked
                            // for in date order.
                            bodyObject.put("skip", 1);
                            bodyObject.put("limit", 0);
                            bodyObject.put("order", "date");
                        } catch (Exception e) {
                        }

                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody.put("data", bodyObject);
                            // Only bodyObject goes into the form parameter; the wrapping jsonBody
                            // is not part of what is sent.
                            params.put("data",bodyObject.toString());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return params;
                    }
                };
                // The app's one request queue is used.
                RequestQueue requestQueue = NetworkHandler.getInstance(readerAct).getRequestQueue();

                // 20 second timeout, one retry, and a backoff multiplier of 1, which in Volley's
                // default policy doubles the timeout for the retry.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                requestQueue.add(stringRequest);
            } else {
               // The offline case shows the network alert regardless of the current tab, since
               // this runs synchronously from the option method.
               MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
                MyNotesTabsActivityTemp.textView.setText(R.string.alert_check_network);
            }
        }
        catch (Exception e){
            // Any exception while setting up, such as a null nucleiDataBean or bookInfoData, falls
            // back to the same empty "Collaborations" message used for an empty reply.
            e.printStackTrace();
            MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
            MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Collaborations"), TextView.BufferType.SPANNABLE);
            MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
         }
    }

    /**
     * Handles the raw reply string from the collaboration request; any exception during parsing or
     * view updates shows the empty message if the tab is still current.
     */
    private static void jsonResponse(String body,ReaderLaunchActivity readerAct) {

        try {
        // An exact string match catches the compact empty-list reply. A reply formatted
        // differently still reaches the parse branch, which yields no entries and shows the same
        // empty message.
        if (body.equals("{\"nucleuslist\":[]}")) {

            // The response arrives asynchronously. Only act on it while the nuclei tab
            // (ReaderConstants.NUCLEI) is still the current one, so a late reply does not overwrite
            // another tab's list.
            if (readerAct.currentMenuOption == ReaderConstants.NUCLEI) {
               MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
                MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Collaborations"), TextView.BufferType.SPANNABLE);
                MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
            }
        } else {
            if (readerAct.currentMenuOption == ReaderConstants.NUCLEI) {
                // Cleared again right before parsing, because parseNucleiServiceResponse2 appends
                // to nucleiList rather than replacing it.
                ReaderLaunchActivity.nucleiList.clear();

                // The reply is parsed into JSONObject here; a malformed body throws and lands in
                // the outer catch.
                parseNucleiServiceResponse2(new JSONObject(body),readerAct);

                // The message is hidden only when at least one entry was parsed.
                if (!ReaderLaunchActivity.nucleiList.isEmpty()) {
                   MyNotesTabsActivityTemp.textView.setVisibility(View.GONE);
                } else {
                   MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
                    MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Collaborations"), TextView.BufferType.SPANNABLE);
                    MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
                }
                // The list stays visible even when empty, with the message text shown alongside
                // it.
                MyNotesTabsActivityTemp.listView.setVisibility(View.VISIBLE);

                // NucleiListAdapter reads ReaderLaunchActivity.nucleiList, which onMenuItemSelect
                // indexes by the same row position for NUCLEI.
                MyNotesTabsActivityTemp.nucleiViewAdapter = new NucleiListAdapter(readerAct);
                MyNotesTabsActivityTemp.listView.setAdapter(MyNotesTabsActivityTemp.nucleiViewAdapter);
                MyNotesTabsActivityTemp.nucleiViewAdapter.notifyDataSetChanged();
                         MyNotesTabsActivityTemp.myNotesListViewAdapter.notifyDataSetChanged();
            }



        }
    } catch (Exception e) {
        e.printStackTrace();
        if (readerAct.currentMenuOption == ReaderConstants.NUCLEI) {
            MyNotesTabsActivityTemp.textView.setVisibility(View.VISIBLE);
            MyNotesTabsActivityTemp.textView.setText(readerAct.addImageToTextString("Collaborations"), TextView.BufferType.SPANNABLE);
            MyNotesTabsActivityTemp.textView.setTextColor(readerAct.getResources().getColor(android.R.color.black));
        }
    }
    }
    /**
     * Builds the date-ordered collaboration body wrapped under a data key and returns it as text;
     * it also advances skipcount.
     */
    private static String getNucleiUserData(String productId, String userId) {
        JSONObject bodyObject = new JSONObject();
        BookInfoDataBean infoDataBean = new BookInfoDataBean();

        skipcount = skipcount + 1;

        try {

            bodyObject.put("userId", userId);
            bodyObject.put("contextRef", productId);
            bodyObject.put("skip", 1);
            bodyObject.put("limit", 0);
            bodyObject.put("order", "date");
        } catch (Exception e) {
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("data", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody.toString();
    }
    /**
     * Same body as getNucleiUserData except the results are ordered by page instead of date.
     */
    private static String getNucleiUserDataPage(String productId, String userId) {
        JSONObject bodyObject = new JSONObject();
        BookInfoDataBean infoDataBean = new BookInfoDataBean();

        skipcount = skipcount + 1;

        try {

            bodyObject.put("userId", userId);
            bodyObject.put("contextRef", productId);
            bodyObject.put("skip", 1);
            bodyObject.put("limit", 0);
            bodyObject.put("order", "page");
        } catch (Exception e) {
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("data", bodyObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody.toString();
    }

    /**
     * Appends one NucleiBean per nucleuslist entry to the shared nucleiList and returns that same
     * list, not a new one.
     */
    public static ArrayList<NucleiBean> parseNucleiServiceResponse2(JSONObject response, ReaderLaunchActivity readerAct) {
        try {
            // The object is turned back into text and parsed again, giving a separate JSONObject
            // to read from.
            JSONObject object = new JSONObject(String.valueOf(response));
                JSONArray jsonArray = object.getJSONArray("nucleuslist");
                for (int i = 0; i < jsonArray.length(); i++) {

                    NucleiBean bean = new NucleiBean();
                    JSONObject nucleusEntry = jsonArray.getJSONObject(i);

                    String nucleusId = nucleusEntry.optString("nucleusId");
                    String moderated = nucleusEntry.optString("moderated");
                    String statusID = nucleusEntry.optString("statusId");

                    bean.setNucleusId(nucleusId);
                    bean.setModerated(moderated);
                    bean.setStatusId(statusID);


                    // nucleus, sourceRef, context and creator are read with getJSONObject, which
                    // throws if absent. The catch sits outside the loop, so entries parsed before
                    // a bad one stay in the list and the rest are dropped.
                    JSONObject nucleus = nucleusEntry.getJSONObject("nucleus");

                    JSONObject sourceRef = nucleus.getJSONObject("sourceRef");
                    String pageref = sourceRef.optString("pageRef");
                    bean.setPageref(pageref);

                    JSONObject context = nucleus.getJSONObject("context");
                    String Title = context.optString("title");
                    bean.setTitle(Title);
                    JSONObject creator = nucleus.getJSONObject("creator");

                    String fname = creator.optString("firstName");
                    String lname = creator.optString("lastName");
                    // optString gives an empty string for a missing name, so a creator with only a
                    // first name yields "Ann " with a trailing space.
                    bean.setUserName(fname + " " + lname);

                        // The bean is added only after every field above was read, so a throwing
                        // entry leaves no partial bean in the list.
                        ReaderLaunchActivity.nucleiList.add(bean);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returned even after a JSONException, holding whatever was appended before it.
            return ReaderLaunchActivity.nucleiList;
        }

    /**
     * stored_goTo is the typed page label used for the lookup; on an invalid page the input field
     * is reset from readerAct.stored_goTo instead.
     */
    public static void setGoToOption(final ReaderLaunchActivity readerAct, final String stored_goTo) {
        // A Handler made on the calling thread runs the check 300 ms later on that thread's
        // looper.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                if (readerAct.isReflowable) {
                    // A chapter with no counted pages rejects any page number before the database
                    // is queried.
                    if (readerAct.chapterPageCount == 0) {
                        UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),
                                false);
                        readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
                    } else {
                        // The database maps the label to a page number string for this product;
                        // Integer.parseInt then throws on a non-numeric result.
                        String pageResults = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumber(readerAct.productID, stored_goTo);
                        int pageNumber = Integer.parseInt(pageResults);
                        // Reflowable: negatives and values past the chapter's last page
                        // (chapterPageCount pages, 0-based) are invalid.
                        if ((pageNumber < 0) || (pageNumber >= readerAct.chapterPageCount)) {
                            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num_chapter), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),
                                    false);

                        readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
                    } else {

                            // Example: pageNumber 2 in a web view 1080 pixels wide scrolls to x
                            // 2160, the third column of the chapter.
                            readerAct.chapterPageIndex = pageNumber;
                        readerAct.getCurrentFragment().readerWebView
                                    .scrollTo((pageNumber * (readerAct.getCurrentFragment().readerWebView.getWidth())), 0);

                       }

                    }

                } else {
                    try {

                        // Fixed layout looks the label up the same way, but here a non-numeric
                        // result is caught below and reported as an invalid page.
                        String pageResults = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumber(readerAct.productID, stored_goTo);
                        int pageNumber = Integer.parseInt(pageResults);
                        // Fixed layout accepts spine indexes from 0 to the spine size - 1.
                        if ((pageNumber < 0) || (pageNumber >= readerAct.spineArrayList.size())) {

                            UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),
                                    false);

                            readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
                        } else {


                            // Two-page view opens the spread's left page. Example: 6 becomes 5; 7
                            // stays 7; 0 stays 0. Unlike the TOC handlers, no right-to-left
                            // mirroring is applied here.
                            if (HTMLPageCreator.isTwoPageView(readerAct)) {
                                // Left side page calculation
                                if (pageNumber == 0) {
                                    pageNumber = 0;
                                } else {
                                    if (pageNumber % 2 == 0) {
                                        pageNumber = pageNumber - 1;
                                    }
                                }
                            }
                            readerAct.moveToPage(pageNumber);

                        }

                    } catch (NumberFormatException e) {
                        // A non-numeric page string gets the same invalid-page alert and input
                        // reset as an out-of-range number.
                        UIUtil.showAlertDialog(readerAct, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok),
                                false);

                        readerAct.mGoPageNumber.setText(readerAct.stored_goTo);
                    }


                }
            }
        };
            handler.postDelayed(r, 300);
        }

    /**
     * viewType is either 0, meaning derive the mode from the book's pageViewType, or the id of the
     * one-page or two-page toggle button.
     */
    public static void changePageView(final ReaderLaunchActivity readerAct, int viewType) {
        // pageViewMode 1 is one page and 2 is two pages; none gives 1, portrait, landscape and
        // both give 2, auto gives 0, and any other text leaves 0.
        if (viewType == 0) {
            readerAct.pageViewMode = 0;
            if (readerAct.pageViewType.equalsIgnoreCase("none")) {
                readerAct.pageViewMode = 1;
            } else if (readerAct.pageViewType.equalsIgnoreCase("portrait")) {
                readerAct.pageViewMode = 2;
            } else if (readerAct.pageViewType.equalsIgnoreCase("landscape")) {
                readerAct.pageViewMode = 2;
            } else if (readerAct.pageViewType.equalsIgnoreCase("both")) {
                readerAct.pageViewMode = 2;


            } else if (readerAct.pageViewType.equalsIgnoreCase("auto")) {

                readerAct.pageViewMode = 0;
            }
        } else if (viewType == R.id.toggleButton_one_page) {
            // Toggle ids are checked after the 0 case, so a toggle id equal to 0 would never be
            // reached.
            readerAct.pageViewMode = 1;
        } else if (viewType == R.id.toggleButton_two_page) {
            readerAct.pageViewMode = 2;
        }
        // The seek bar range and the pager adapter are refreshed right away, because the page
        // count can differ between one-page and two-page modes.
        readerAct.setSeekBarRange();
        readerAct.adapter.notifyDataSetChanged();
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                readerAct.setPageMode();
            }
        };
        // setPageMode runs 300 ms later on the calling thread's looper, after the adapter refresh
        // has been posted.
        handler.postDelayed(r, 300);

    }

    /**
     * selectedIndex must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException on the
     * colour table. The adapter parameter is not read.
     */
    public static void changeBackgroundTextColor(final ReaderLaunchActivity readerAct, final ReaderFragmentAdapter adapter, int selectedIndex) {
        // Index 0 white, 1 black, 2 sepia, 3 blue, 4 grey background, with the text colours the
        // text-settings preview shows (TextSettingsFragment.setBgAndTextColorPreview).
        int[][] colorIds = {{R.color.white, R.color.black}, {R.color.black, R.color.white}, {R.color.colorSepia, R.color.black}, {R.color.colorBlue, R.color.white}, {R.color.colorGrey, R.color.white}};
        // The colour's alpha byte is masked off and the remaining 24 bits are printed as six hex
        // digits. Example: opaque black 0xFF000000 becomes "#000000".
        String bgColorWithoutPound = String.format("#%06x", ContextCompat.getColor(readerAct, colorIds[selectedIndex][0]) & 0x00ffffff), textColorWithoutPound = String.format("#%06x", ContextCompat.getColor(readerAct, colorIds[selectedIndex][1]) & 0x00ffffff);
        Log.d("check", "selected bgColor :" + bgColorWithoutPound + "and textColor :" + textColorWithoutPound);

        // Both colors are stored in memory and in the settings database for this user and product.
        readerAct.userSettingInfo.setBGColor(bgColorWithoutPound);
        readerAct.userSettingInfo.setTextColor(textColorWithoutPound);
        // Saved per user name and product ID, so each book keeps its own colour pair.
        UserSettingDbHandler.getInstance(readerAct).insertOrUpdateBgAndTextColor(MagicBoxApp.loginDetails.getUserName(), readerAct.bookInfoData.getProductID(), bgColorWithoutPound, textColorWithoutPound);
    }

    /**
     * Navigates to the item tapped in the notes screen, then finishes that screen immediately; the
     * navigation itself runs 500 ms later.
     */
    public static void onMenuItemSelect(final ReaderLaunchActivity readerAct, final int position) {
        // position indexes annoArray for BOOKMARKS, HIGHLIGHTS and NOTES, and the nuclei list for
        // NUCLEI. Both must still match the order the list showed.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                try {
                    JSONObject annoObj;
                    // Only the four annotation and nuclei tabs are handled; any other
                    // currentMenuOption does nothing but still closes the screen.
                    switch (readerAct.currentMenuOption) {
                        case ReaderConstants.BOOKMARKS:
                            // getJSONObject throws for a position past the array end, which is
                            // caught below and skips navigation.
                            annoObj = readerAct.annoArray.getJSONObject(position);

                            if (readerAct.isReflowable) {

                                // object_id is 1-based, so object_id 3 means page index 2. A
                                // missing object_id gives optInt 0 and so index -1.
                                int objectId = annoObj.optInt("object_id") - 1;
                                // On the current page the offset lookup runs at once; otherwise
                                // the annotation is saved in moveToAnnoObj before moving, and the
                                // same script call is also issued on the current fragment.
                                if (readerAct.getCurrentFragment().pageIndex == objectId) {
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + annoObj + ");");
                                } else {
                                    readerAct.moveToAnnoObj = annoObj;
                                    readerAct.moveToPage(objectId);
                                    // The annotation JSON is inlined into the JavaScript call, so
                                    // its text becomes a script literal passed to
                                    // getOffsetForAnnotation in the page.
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + annoObj + ");");
                                }
                            } else {
                                int objectId = annoObj.optInt("object_id") - 1;
                                // The transactionId is read but fixed-layout bookmarks navigate by
                                // object_id alone.
                                String fileName = annoObj.optString("transactionId");

                                readerAct.moveToPage(objectId);

                            }

                            break;
                        case ReaderConstants.HIGHLIGHTS:
                            annoObj = readerAct.annoArray.getJSONObject(position);
                            if (readerAct.isReflowable) {
                                int objectId = annoObj.optInt("object_id") - 1;
                                if (readerAct.getCurrentFragment().pageIndex == objectId) {
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + annoObj + ");");
                                } else {
                                    readerAct.moveToAnnoObj = annoObj;
                                    readerAct.moveToPage(objectId);
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + annoObj + ");");
                                }
                            } else {
                                int objectId = annoObj.optInt("object_id") - 1;
                                readerAct.moveToPage(objectId);
                            }
                            break;

                        case ReaderConstants.NOTES:
                            annoObj = readerAct.annoArray.getJSONObject(position);
                            // transactionId and type_id are passed to openNote after navigation to
                            // find the matching note in the current fragment's arrays.
                            String transactionId = annoObj.optString("transactionId");
                            String clipType = annoObj.optString("type_id");
                            if (readerAct.isReflowable) {
                                int objectId = annoObj.optInt("object_id") - 1;
                                if (readerAct.getCurrentFragment().pageIndex == objectId) {

                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + annoObj + ");");
                                } else {
                                    readerAct.moveToAnnoObj = annoObj;

                                    readerAct.moveToPage(objectId);
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + annoObj + ");");
                                }
                            } else {
                                int objectId = annoObj.optInt("object_id") - 1;
                                readerAct.moveToPage(objectId);
                            }
                            // Runs after the move, so getCurrentFragment is the fragment of the
                            // page just moved to, or the same one if no move happened.
                            openNote(transactionId, clipType, readerAct);
                            break;
                        case ReaderConstants.NUCLEI:
                           // pageRef is a 1-based page number string. Example: "12" moves to index
                           // 11; a non-numeric value throws NumberFormatException, which is caught
                           // and logged.
                           String pageRef = ReaderLaunchActivity.nucleiList.get(position).getPageref();
                            int pageNumber = Integer.parseInt(pageRef);
                           readerAct.moveToPage(pageNumber-1);

                            break;



                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(r, 500);

        // MyNotesTabsActivityTemp.activity must still be set when this runs; the screen is closed
        // before the delayed navigation starts.
        MyNotesTabsActivityTemp.activity.finish();
    }

    /**
     * Finds the note object with the given transactionId among the current fragment's note arrays
     * and, when found, opens it in the note editor.
     */
    public static void openNote(final String transactionId, String clipType, ReaderLaunchActivity readerAct) {
        ReaderFragment readerFragment = readerAct.getCurrentFragment();
        // With an empty id no search runs and toUpdateNoteObj is not reset here, so whatever value
        // it already held decides whether the editor opens.
        if (!transactionId.equals("")) {
            // Reset before searching so a match from an earlier call cannot open the wrong note.
            readerAct.toUpdateNoteObj = null;
            // When contentInfo2 is set the fragment holds a second content part, so a second array
            // is searched when the first yields no match.
            if (readerFragment.contentInfo2 != null) {
                // Clip type "12" searches onTapNotesArray and then onTapNotes2Array; clip type "3"
                // searches notes2Array first and then notesArray. Any other type searches nothing.
                if (clipType.equals("12")) {

                    for (int i = 0; i < readerFragment.onTapNotesArray.length(); i++) {
                        try {
                            JSONObject annotationObject = readerFragment.onTapNotesArray.getJSONObject(i);
                            // getString throws when an entry lacks transactionId; that entry is
                            // skipped and the scan goes on. The first match wins and ends the
                            // loop.
                            String tId = annotationObject.getString("transactionId");
                            if (tId.equals(transactionId)) {
                                readerAct.toUpdateNoteObj = annotationObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (readerAct.toUpdateNoteObj == null) {

                        for (int i = 0; i < readerFragment.onTapNotes2Array.length(); i++) {
                            try {
                                JSONObject annotationObject = readerFragment.onTapNotes2Array.getJSONObject(i);
                                String tId = annotationObject.getString("transactionId");
                                if (tId.equals(transactionId)) {
                                    readerAct.toUpdateNoteObj = annotationObject;
                                    break;

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } else if (clipType.equals("3")) {

                    for (int i = 0; i < readerFragment.notes2Array.length(); i++) {
                        try {
                            JSONObject annotationObject = readerFragment.notes2Array.getJSONObject(i);
                            String tId = annotationObject.getString("transactionId");
                            if (tId.equals(transactionId)) {
                                readerAct.toUpdateNoteObj = annotationObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (readerAct.toUpdateNoteObj == null) {
                        for (int i = 0; i < readerFragment.notesArray.length(); i++) {
                            try {
                                JSONObject annotationObject = readerFragment.notesArray.getJSONObject(i);
                                String tId = annotationObject.getString("transactionId");
                                if (tId.equals(transactionId)) {
                                    readerAct.toUpdateNoteObj = annotationObject;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }


            } else {
                // Without contentInfo2 only one array per clip type is searched: onTapNotesArray
                // for "12", notesArray for "3".
                if (clipType.equals("12")) {


                    for (int i = 0; i < readerFragment.onTapNotesArray.length(); i++) {
                        try {
                            JSONObject annotationObject = readerFragment.onTapNotesArray.getJSONObject(i);
                            String tId = annotationObject.getString("transactionId");
                            if (tId.equals(transactionId)) {
                                readerAct.toUpdateNoteObj = annotationObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (clipType.equals("3")) {

                    for (int i = 0; i < readerFragment.notesArray.length(); i++) {
                        try {
                            JSONObject annotationObject = readerFragment.notesArray.getJSONObject(i);
                            String tId = annotationObject.getString("transactionId");
                            if (tId.equals(transactionId)) {
                                readerAct.toUpdateNoteObj = annotationObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }


        }

        // The editor opens only for a found note; with no match it stays closed and no message is
        // shown.
        if (readerAct.toUpdateNoteObj != null) {
            readerAct.updateNoteEditor();
        }
    }


}
