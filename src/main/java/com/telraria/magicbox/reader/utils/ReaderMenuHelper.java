/*
 * Static helpers that drive the reader's side menu: table of contents, bookmarks, notes,
 * highlights, assessments, collaborations (nuclei), go-to-page, page-view mode and colour themes.
 * Every helper works through the ReaderLaunchActivity passed in and through static views and
 * adapters held by the listing fragments and TOCActivity, so those screens must have built their
 * views before a helper runs. An option setter records currentMenuOption and, for annotations,
 * fills annoArray; onMenuItemSelect later indexes that same array with the tapped row position.
 * Navigation, go-to-page and page-mode work is deferred with Handler.postDelayed, and the nuclei
 * list is fetched asynchronously with Volley.
 */
package com.telraria.magicbox.reader.utils;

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
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.UserSettingDbHandler;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.adapters.ReaderFragmentAdapter;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.AssessmentsListingFragment;
import com.telraria.magicbox.reader.fragments.BookmarksListingFragment;
import com.telraria.magicbox.reader.fragments.CollaborationsListingFragment;
import com.telraria.magicbox.reader.fragments.HighlightsListingFragment;
import com.telraria.magicbox.reader.fragments.NotesListingFragment;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.nuclei.NucleiBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReaderMenuHelper {

   public static boolean isFirstClick;
   /**
    * Read by openNote in place of a parameter; in this class only setSelectedViewForButton assigns
    * it, so that call has to come before openNote.
    */
   public static ReaderLaunchActivity readerAct1;

    private static boolean loading = true;
    private static int previousTotal;
    private static int threshold = 1;
    private static int visibleThreshold = 5;
    private static boolean userScrolled;
    private static int skipcount;
    BookInfoDataBean bookInfoData;
    public static JSONArray nucleiArray;


    /**
     * Only the activity argument is used; it is stored in the static readerAct1 that openNote
     * reads. The button and sort arguments are ignored.
     */
    public static void setSelectedViewForButton(Button item, ReaderLaunchActivity readerAct1, MyNotesTabsActivity sort1) {
        ReaderMenuHelper.readerAct1 = readerAct1;
    }

    /**
     * Only replaces annoArray with an empty array. A later onMenuItemSelect for bookmarks,
     * highlights or notes then throws JSONException on getJSONObject, which that method catches,
     * so the tap does nothing.
     */
    public static void hideAllViews(ReaderLaunchActivity readerAct1) {
        readerAct1.annoArray = new JSONArray();
    }


    public static void setSearchOption(ReaderLaunchActivity readerAct1) {

    }

    public static void setPageViewOption(final ReaderLaunchActivity readerAct1, BookInfoDataBean itm) {

    }

    public static void setResourcesOption(final ReaderLaunchActivity readerAct1) {
    }



    public static void setTeacherResourcesOption(final ReaderLaunchActivity readerAct1) {
    }

    /**
     * Gives TOCActivity the activity's own tocDict and tocJSONArray objects, so both screens read
     * the same data. An empty group array shows the empty-TOC message; otherwise the message is
     * cleared and hidden before the adapter is refreshed.
     */
    public static void setTOCOption(final ReaderLaunchActivity readerAct1, final TOCActivity tocActivity) {
        TOCActivity.expandableListView.setVisibility(View.VISIBLE);
        tocActivity.expandableDict = readerAct1.tocDict;
        tocActivity.expandableGroupArray = readerAct1.tocJSONArray;
        if (tocActivity.expandableGroupArray.length() == 0) {
            TOCActivity.textViewNoToc.setText(readerAct1.getString(R.string.native_reader_empty_toc));
            TOCActivity.textViewNoToc.setVisibility(View.VISIBLE);
        } else {
            TOCActivity.textViewNoToc.setText("");
            TOCActivity.textViewNoToc.setVisibility(View.GONE);
        }
        TOCActivity.expandableListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the TOC list's child and group taps. Each tap resolves the entry's HREF to a spine
     * index and moves the reader there. The two-page adjustment comes first and the right-to-left
     * mirroring second, so a mirrored index always starts from the left page of a spread.
     */
    public static void setTOCSelect(final ReaderLaunchActivity readerAct1, final TOCActivity tocActivity) {
        TOCActivity.expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, final int groupPosition, final int childPosition, long l) {
                // The move runs 500 ms later on the handler's looper, while tocActivity.finish()
                // below is requested at once. The runnable holds readerAct1 and the child
                // positions as final captures.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject child = (JSONObject) TOCActivity.expandableListViewAdapter.getChild(groupPosition, childPosition);
                        String target = child.optString("HREF");
                        // The HREF is the file name of the chapter; getContentInfoForFileName
                        // turns it into the spine index that moveToPage expects.
                        int index = readerAct1.getContentInfoForFileName(target);
                        // In two-page view, even indexes move back to the left page of the spread
                        if (HTMLPageCreator.isTwoPageView(readerAct1)) {
                            // Index 0 is left alone. Example: index 4 becomes 3, while an odd
                            // index such as 5 is kept.
                            if (index == 0) {

                            } else if (index % 2 == 0) {
                                index = index - 1;
                            }
                        }

                        // Right-to-left books count pages from the end. Example: with 10 spine
                        // items, index 3 becomes 10 - 1 - 3 = 6.
                        if (readerAct1.bookNavigationDirectionType.equals("rtl")) {
                            int pageIndexToMoveForReverse = readerAct1.spineArrayList.size() - 1 - index;
                            readerAct1.moveToPage(pageIndexToMoveForReverse);
                        } else {
                            readerAct1.moveToPage(index);
                        }


                    }
                }, 500);
                tocActivity.finish();
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });

        TOCActivity.expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        JSONObject child = (JSONObject) TOCActivity.expandableListViewAdapter.getGroup(groupPosition);
                        // The group's JSONObject is the key into tocDict; its value lists the
                        // group's children.
                        JSONArray jsonArray = readerAct1.tocDict.get(child);
                        // Only a group without children navigates, using the same two-page and rtl
                        // rules as a child tap. A group that has children only expands or
                        // collapses through the default handling.
                        if (jsonArray.length() == 0) {
                            String target = child.optString("HREF");
                            int index = readerAct1.getContentInfoForFileName(target);

                            if (HTMLPageCreator.isTwoPageView(readerAct1)) {
                                if (index == 0) {

                                } else if (index % 2 == 0) {
                                    index = index - 1;
                                }
                            }

                            if (readerAct1.bookNavigationDirectionType.equals("rtl")) {
                                int pageIndexToMoveForReverse = readerAct1.spineArrayList.size() - 1 - index;
                                readerAct1.moveToPage(pageIndexToMoveForReverse);
                            } else {
                                readerAct1.moveToPage(index);
                            }

                            // Reflowable content scrolls horizontally inside one web view, so the
                            // view is reset to its first column after the move.
                            if (readerAct1.isReflowable) {
                                readerAct1.getCurrentFragment().readerWebView.scrollTo(0, 0);
                            }
                            // The TOC closes only when the adapter also reports no children for
                            // this group.
                            if (parent.getExpandableListAdapter().getChildrenCount(groupPosition) == 0) {
                                tocActivity.finish();
                            }
                        }
                    }
                }, 500);
                // False lets ExpandableListView run its default expand or collapse for the group.
                return false;
            }
        });
    }



    /**
     * Sets ReaderConstants.ASSESSMENTS and always builds a new AssessmentAdapter when there is
     * data.
     */
    public static void setAssessmentOption(ReaderLaunchActivity readerAct1) {
        readerAct1.currentMenuOption = ReaderConstants.ASSESSMENTS;

        // assessDict is set to the same map object as assessmentDict, not a copy.
        readerAct1.assessDict = readerAct1.assessmentDict;
        if (readerAct1.assessmentData.size() > 0) {
            AssessmentsListingFragment.noAssessmentsText.setVisibility(View.GONE);
            AssessmentsListingFragment.listViewAssessments.setVisibility(View.VISIBLE);
            AssessmentsListingFragment.assessmentsListViewAdapter = new AssessmentAdapter(readerAct1);
            AssessmentsListingFragment.listViewAssessments.setAdapter(AssessmentsListingFragment.assessmentsListViewAdapter);
            AssessmentsListingFragment.assessmentsListViewAdapter.notifyDataSetChanged();
        } else {
            AssessmentsListingFragment.noAssessmentsText.setVisibility(View.VISIBLE);
            AssessmentsListingFragment.noAssessmentsText.setText(AppUtil.getStringResourceByName(R.string.native_reader_empty_assessments));
        }
    }

    public static void setHelpOption(ReaderLaunchActivity readerAct1) {
        String filePath = "file:///android_asset/ReaderHelp/blue/index.html";
        loadLinkInFragment(filePath, readerAct1, false);
    }

    /**
     * Rebuilds annoArray from the bookmarksDict values, sorts it with the current
     * MyNotesTabsActivity.sorting order and refreshes the bookmarks list. onMenuItemSelect later
     * reads rows from this sorted array by position.
     */
    public static void setBookmarksOption(ReaderLaunchActivity readerAct1) {
        Resources res = readerAct1.getResources();
        String text = res.getString(R.string.native_reader_sort_date_old_to_new);
        SpannableString content = new SpannableString(text);

        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = Color.parseColor("#006666");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        underlineSpan.updateDrawState(textPaint);
        content.setSpan(underlineSpan, 0, content.length(), 0);

        readerAct1.currentMenuOption = ReaderConstants.BOOKMARKS;

        readerAct1.annoArray = new JSONArray();

        for (JSONObject obj : readerAct1.bookmarksDict.values()) {
            readerAct1.annoArray.put(obj);
        }
        // sortAnnotations returns what is wrapped into a new JSONArray, so the list adapter and
        // onMenuItemSelect see the sorted order.
        readerAct1.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivity.sorting, readerAct1.annoArray));

        // When the bookmarks fragment has no adapter yet, the method stops here; currentMenuOption
        // and annoArray have already been updated.
        if(BookmarksListingFragment.myNotesListViewAdapter == null){
            return;
        }
        if (readerAct1.annoArray.length() == 0) {
            BookmarksListingFragment.noBookmarks.setVisibility(View.VISIBLE);
            BookmarksListingFragment.listViewBookmarks.setVisibility(View.GONE);
            // addImageToTextString builds the spannable empty-state text for the given section
            // name; BufferType.SPANNABLE keeps its spans.
            BookmarksListingFragment.noBookmarks.setText(readerAct1.addImageToTextString("Bookmarks"),TextView.BufferType.SPANNABLE);

            BookmarksListingFragment.noBookmarks.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
        } else {
            BookmarksListingFragment.listViewBookmarks.setVisibility(View.VISIBLE);
            BookmarksListingFragment.noBookmarks.setVisibility(View.GONE);

        }

        BookmarksListingFragment.myNotesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as setBookmarksOption, except the notes come from the offline database for the
     * current product and logged-in user name rather than from an in-memory map.
     */
    public static void setNotesOption(ReaderLaunchActivity readerAct1) {
        Resources res = readerAct1.getResources();
        String text = res.getString(R.string.native_reader_sort_date_old_to_new);
        SpannableString content = new SpannableString(text);

        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = Color.parseColor("#006666");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        underlineSpan.updateDrawState(textPaint);
        content.setSpan(underlineSpan, 0, content.length(), 0);

        // NOTES makes onMenuItemSelect treat taps as positions in this notes array.
        readerAct1.currentMenuOption = ReaderConstants.NOTES;
        readerAct1.annoArray = readerAct1.mreadOfflineDBHandler.getNotesDataForProduct(readerAct1.productID, MagicBoxApp.loginDetails.getUserName(), 2);

        readerAct1.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivity.sorting, readerAct1.annoArray));

        // With no adapter, the fresh, sorted annoArray is kept but no views change.
        if(NotesListingFragment.myNotesListViewAdapter == null){
            return;
        }
        if (readerAct1.annoArray.length() == 0) {
            NotesListingFragment.noNotes.setVisibility(View.VISIBLE);
            NotesListingFragment.listViewNotes.setVisibility(View.GONE);
            NotesListingFragment.noNotes.setText(readerAct1.addImageToTextString("Notes"),TextView.BufferType.SPANNABLE);


            NotesListingFragment.noNotes.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
        } else {
            NotesListingFragment.listViewNotes.setVisibility(View.VISIBLE);
            NotesListingFragment.noNotes.setVisibility(View.GONE);

        }
        NotesListingFragment.myNotesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Same flow as setNotesOption, loading the user's highlights for the product from the offline
     * database and showing them in HighlightsListingFragment.
     */
    public static void setHighlightOption(ReaderLaunchActivity readerAct1) {
        Resources res = readerAct1.getResources();
        String text = res.getString(R.string.native_reader_sort_date_old_to_new);
        SpannableString content = new SpannableString(text);

        TextPaint textPaint = new TextPaint();
        textPaint.linkColor = Color.parseColor("#006666");
        UnderlineSpan underlineSpan = new UnderlineSpan();
        underlineSpan.updateDrawState(textPaint);
        content.setSpan(underlineSpan, 0, content.length(), 0);

        // HIGHLIGHTS makes onMenuItemSelect treat taps as positions in this highlights array.
        readerAct1.currentMenuOption = ReaderConstants.HIGHLIGHTS;
        // The array is replaced on each call, so the list shows whatever the database returns now.
        readerAct1.annoArray = readerAct1.mreadOfflineDBHandler.getHighlightsDataForProduct(readerAct1.productID, MagicBoxApp.loginDetails.getUserName(), 2);

        readerAct1.annoArray = new JSONArray(ReaderSortingUtils.sortAnnotations(MyNotesTabsActivity.sorting, readerAct1.annoArray));

        if(HighlightsListingFragment.myNotesListViewAdapter == null){
            return;
        }
        if (readerAct1.annoArray.length() == 0) {
            HighlightsListingFragment.noHighlights.setVisibility(View.VISIBLE);
            HighlightsListingFragment.listViewHighlights.setVisibility(View.GONE);
            HighlightsListingFragment.noHighlights.setText(readerAct1.addImageToTextString("Highlights"),TextView.BufferType.SPANNABLE);

            HighlightsListingFragment.noHighlights.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
        } else {
            HighlightsListingFragment.listViewHighlights.setVisibility(View.VISIBLE);
            HighlightsListingFragment.noHighlights.setVisibility(View.GONE);

        }
        HighlightsListingFragment.myNotesListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Sets ReaderConstants.NUCLEI before the request is sent. A response that arrives after the user
     * has switched to another option is then ignored.
     */
    public static void setNucleiOption(final ReaderLaunchActivity readerAct1) {
        ReaderLaunchActivity.nucleiList.clear();

        readerAct1.currentMenuOption = ReaderConstants.NUCLEI;

        getNucleiData(readerAct1);

    }

    /**
     * Clears the shared nucleiList and POSTs a filter query to the tenant's nuclei service. The
     * Volley callbacks run later and hand the body to jsonResponse or show the empty state. Every
     * branch writes to CollaborationsListingFragment's static views, which must exist before this
     * runs.
     */
    public static void getNucleiData(final ReaderLaunchActivity readerAct1) {
        ReaderLaunchActivity.nucleiList.clear();
        try {
            // The host comes from the persisted tenant setting and the access token is the nuclei
            // bean's id, sent as a query parameter.
            String postURLString = PersistenceManager.getTenantDetails("nucleiDomain") + "/api/Nucleus/getNucleusWithFilter?access_token=" + readerAct1.nucleiDataBean.getId();

            // The JSON string this builds is not kept; the request body is produced in getParams.
            getNucleiUserData(readerAct1.bookInfoData.getProductID(), readerAct1.nucleiDataBean.getUserId());

            // When the device has no connection, no request is queued and only the network alert
            // text is shown, whatever the current menu option is.
            if (AppUtil.isInternetAvailableOnDevice()) {
                StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, postURLString, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogs.e("Response", response);
                        jsonResponse(response, readerAct1);
                    }
                }, new Response.ErrorListener() { //create an error listener to listen for errors
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed or timed-out request shows the empty state only while the
                        // collaborations option is still selected.
                        if (readerAct1.currentMenuOption == ReaderConstants.NUCLEI) {
                            CollaborationsListingFragment.listViewCollaborations.setVisibility(View.GONE);
                            CollaborationsListingFragment.noCollaborations.setVisibility(View.VISIBLE);
                            CollaborationsListingFragment.noCollaborations.setText(readerAct1.addImageToTextString("Collaborations"),TextView.BufferType.SPANNABLE);
                            CollaborationsListingFragment.noCollaborations.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        JSONObject jsonparams = new JSONObject();
                        Map<String, String> params = new HashMap<String, String>();
                        skipcount = skipcount + 1;
                        try {
                            jsonparams.put("userId", readerAct1.nucleiDataBean.getUserId());
                            jsonparams.put("contextRef", readerAct1.bookInfoData.getProductID());
                            jsonparams.put("skip", 1);
                            jsonparams.put("limit", 0);
                            jsonparams.put("order", "date");

                        } catch (Exception e) {
                        }
                        JSONObject requestBody = new JSONObject();
                        try {
                            requestBody.put("data",jsonparams);
                            params.put("data", jsonparams.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return params;
                    }
                };

                // The app's one request queue is used.
                RequestQueue requestQueue = NetworkHandler.getInstance(readerAct1).getRequestQueue();
                // Volley's DefaultRetryPolicy arguments are the initial timeout (20000 ms), the
                // retry count (1) and the backoff multiplier (1.0). The single retry therefore
                // waits 20000 + 20000 × 1.0 = 40000 ms.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
                requestQueue.add(jsonObjectRequest);
            } else {

                CollaborationsListingFragment.noCollaborations.setVisibility(View.VISIBLE);
                CollaborationsListingFragment.noCollaborations.setText(R.string.alert_check_network);

            }
        } catch (Exception e) {
            // Any exception while building or queuing the request, such as a missing nuclei bean,
            // ends up showing the collaborations empty state.
            e.printStackTrace();

            CollaborationsListingFragment.noCollaborations.setVisibility(View.VISIBLE);
            CollaborationsListingFragment.noCollaborations.setText(readerAct1.addImageToTextString("Collaborations"),TextView.BufferType.SPANNABLE);


            CollaborationsListingFragment.noCollaborations.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Turns the service's response body into nucleiList entries and rebuilds the collaborations
     * list. Each branch acts only while currentMenuOption is still NUCLEI.
     */
    private static void jsonResponse(String result, ReaderLaunchActivity readerAct1) {


        try {
            // This is an exact string match. An empty list sent with other spacing falls through
            // to parsing, finds no entries and shows the same empty state.
            if (result.equals("{\"nucleuslist\":[]}")) {
                if (readerAct1.currentMenuOption == ReaderConstants.NUCLEI) {
                    CollaborationsListingFragment.noCollaborations.setVisibility(View.VISIBLE);
                    CollaborationsListingFragment.noCollaborations.setText(readerAct1.addImageToTextString("Collaborations"),TextView.BufferType.SPANNABLE);
                    CollaborationsListingFragment.noCollaborations.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
                }

            } else {
                if (readerAct1.currentMenuOption == ReaderConstants.NUCLEI) {
                    // The list is cleared again because parseNucleiServiceResponse2 only appends
                    // to it.
                    ReaderLaunchActivity.nucleiList.clear();
                    JSONObject parseNucleiServiceResponceJsonObj = new JSONObject(result);
                    parseNucleiServiceResponse2(parseNucleiServiceResponceJsonObj, readerAct1);
                    if (!ReaderLaunchActivity.nucleiList.isEmpty()) {
                        CollaborationsListingFragment.noCollaborations.setVisibility(View.GONE);
                    } else {
                        CollaborationsListingFragment.noCollaborations.setVisibility(View.VISIBLE);
                        CollaborationsListingFragment.noCollaborations.setText(readerAct1.addImageToTextString("Collaborations"), TextView.BufferType.SPANNABLE);
                        CollaborationsListingFragment.noCollaborations.setTextColor(readerAct1.getResources().getColor(android.R.color.black));
                    }
                    // The list view is made visible even when nothing was parsed, behind the
                    // empty-state text.
                    CollaborationsListingFragment.listViewCollaborations.setVisibility(View.VISIBLE);
                    // A new NucleiListAdapter is built and attached on each response.
                    CollaborationsListingFragment.collaborationsAdapter = new NucleiListAdapter(readerAct1);
                    CollaborationsListingFragment.listViewCollaborations.setAdapter(CollaborationsListingFragment.collaborationsAdapter);
                    CollaborationsListingFragment.collaborationsAdapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the JSON text {"data":{userId, contextRef, skip 1, limit 0, order "date"}}. A failed
     * put is ignored, so the object keeps the fields added before it.
     */
    private static String getNucleiUserData(String productID, String userId) {

        JSONObject jsonparams = new JSONObject();
        BookInfoDataBean booInfoData = new BookInfoDataBean();
        skipcount = skipcount + 1;
        try {
            jsonparams.put("userId", userId);
            jsonparams.put("contextRef", productID);
            jsonparams.put("skip", 1);
            jsonparams.put("limit", 0);
            jsonparams.put("order", "date");
        } catch (Exception e) {
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("data",jsonparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody.toString();
    }



    /**
     * Builds the same request text as getNucleiUserData, except that order is "page" instead of
     * "date".
     */
    private static String getNucleiUserDataPage(String productID, String userId) {

        JSONObject jsonparams = new JSONObject();
        BookInfoDataBean booInfoData = new BookInfoDataBean();
        skipcount = skipcount + 1;
        try {
            jsonparams.put("userId",userId);
            jsonparams.put("contextRef",productID);
            jsonparams.put("skip", 1);
            jsonparams.put("limit",0);
            jsonparams.put("order","page");
        } catch (Exception e) {
        }
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("data",jsonparams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody.toString();
    }


    /**
     * Appends one NucleiBean per nucleuslist entry to the static ReaderLaunchActivity.nucleiList
     * and returns that same list, not a new one. The caller has to clear it first.
     */
    public static ArrayList<NucleiBean> parseNucleiServiceResponse2(JSONObject response, ReaderLaunchActivity readerAct1) {
        JSONObject nucleuslistJsonObj;
        try {

            // Rebuilds the object from its string form, so parsing works on a separate copy of the
            // response.
            JSONObject responseJson = new JSONObject(String.valueOf(response));
            JSONArray nucleiListResponse = responseJson.getJSONArray("nucleuslist");


            for (int i = 0; i < nucleiListResponse.length(); i++) {
                NucleiBean nucleiBean = new NucleiBean();
                JSONObject nucleusEntry = nucleiListResponse.getJSONObject(i);
                // optString gives "" for a missing top-level field, so those fields never stop the
                // parse.
                String moderated = nucleusEntry.optString("moderated");
                String statusId = nucleusEntry.optString("statusId");
                String nucleusId = nucleusEntry.optString("nucleusId");
                nucleiBean.setNucleusId(nucleusId);
                nucleiBean.setModerated(moderated);
                nucleiBean.setStatusId(statusId);
                // getJSONObject throws when nucleus, sourceRef, context or creator is missing. The
                // loop then ends, keeping the beans added before that entry.
                nucleuslistJsonObj = nucleusEntry.getJSONObject("nucleus");
                JSONObject nucleuslistJsonObjSourceRef = nucleuslistJsonObj.getJSONObject("sourceRef");
                String pageRef = nucleuslistJsonObjSourceRef.optString("pageRef");
                nucleiBean.setPageref(pageRef);
                JSONObject nucleuslistJsonObjContext = nucleuslistJsonObj.getJSONObject("context");
                String title = nucleuslistJsonObjContext.optString("title");
                nucleiBean.setTitle(title);
                JSONObject creatorJsonObj = nucleuslistJsonObj.getJSONObject("creator");
                String firstName = creatorJsonObj.optString("firstName");
                String lastName = creatorJsonObj.optString("lastName");
                // A missing name part becomes "". For example, firstName absent and lastName Smith
                // gives " Smith".
                nucleiBean.setUserName(firstName + " " + lastName);
                ReaderLaunchActivity.nucleiList.add(nucleiBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ReaderLaunchActivity.nucleiList;
    }

    /**
     * After 300 ms, looks up the page number stored in the reader database for currentPage and
     * moves there. Any invalid result shows an alert and restores mGoPageNumber to stored_goTo.
     */
    public static void setGoToOption(final ReaderLaunchActivity readerAct1, final String currentPage) {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (readerAct1.isReflowable) {
                    int goTOPage = 0;
                    // A reflowable chapter with no counted pages cannot be targeted, so it is
                    // rejected before any database lookup.
                    if (readerAct1.chapterPageCount == 0) {
                        goTOPage = 0;
                        UIUtil.showAlertDialog(readerAct1, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num), null, null,
                                null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        readerAct1.mGoPageNumber.setText(readerAct1.stored_goTo);
                    } else {
                        String page = NativeReaderDatabaseHandler.getInstance(readerAct1).getPageNumber(readerAct1.productID, currentPage);
                        try {
                            goTOPage = Integer.parseInt(page);
                        } catch (NumberFormatException e) {
                            // Any unparsable result, including null, becomes -1 so the range check
                            // below rejects it.
                            goTOPage = -1;
                        }

                        // goTOPage >= 0 is checked first, so page.trim() is reached only for a
                        // value that parsed. A null page fails at -1 and never reaches trim. The
                        // range here includes chapterPageCount itself.
                        if (goTOPage >= 0 && page.trim().length() > 0 && goTOPage <= readerAct1.chapterPageCount) {
                            int moveToPage1 = goTOPage;
                            // displaying page chapter wise
                            readerAct1.chapterPageIndex = moveToPage1;
                            // Each chapter page is one web-view width. Example: page 3 in a
                            // 1080-pixel-wide view scrolls to x = 3240.
                            readerAct1.getCurrentFragment().readerWebView.scrollTo(moveToPage1 * readerAct1.getCurrentFragment().readerWebView.getWidth(), 0);
                        } else {
                            UIUtil.showAlertDialog(readerAct1, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num_chapter), null, null,
                                    null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                            readerAct1.mGoPageNumber.setText(readerAct1.stored_goTo);
                        }
                    }
                } else {
                    try {

                        String page = NativeReaderDatabaseHandler.getInstance(readerAct1).getPageNumber(readerAct1.productID, currentPage);
                        // An unparsable value throws NumberFormatException and is handled by the
                        // catch below with the same alert.
                        int goTOPage = Integer.parseInt(page);


                        // Accepts values from 0 up to, but not including, the spine size.
                        if (goTOPage >= 0 && goTOPage < readerAct1.spineArrayList.size()) {
                            int pageIndex = goTOPage;
                            // Same spread rule as the TOC: page 0 is kept, even pages step back by
                            // one, for example 6 becomes 5.
                            if (HTMLPageCreator.isTwoPageView(readerAct1)) {
                                if (goTOPage == 0) {

                                } else if (pageIndex % 2 == 0) {
                                    pageIndex = pageIndex - 1;
                                }

                            }

                            readerAct1.moveToPage(pageIndex);
                        } else {
                            UIUtil.showAlertDialog(readerAct1, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num), null, null,
                                    null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                            readerAct1.mGoPageNumber.setText(readerAct1.stored_goTo);
                        }
                    } catch (NumberFormatException e) {
                        UIUtil.showAlertDialog(readerAct1, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.native_reader_invalid_page_num), null, null,
                                null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        readerAct1.mGoPageNumber.setText(readerAct1.stored_goTo);
                    }
                }

            }
        }, 300);
    }

    public static void startSearch(ReaderLaunchActivity readerAct1) {
    }

    public static void loadLinkInFragment(String url1, ReaderLaunchActivity readerAct1, boolean showBack) {
    }

    /**
     * pageViewId 0 takes the mode from the book's pageViewType. The two toggle-button ids force
     * one-page (1) or two-page (2). Any other id leaves pageViewMode as it was, and the seek bar
     * and adapter are still refreshed.
     */
    public static void changePageView(final ReaderLaunchActivity readerAct1, int pageViewId) {
        switch (pageViewId) {
            case 0:
                readerAct1.pageViewMode = 0;

              
                // The comparison ignores case. "none" gives 1; "portrait", "landscape" or "both"
                // give 2; "auto" or any other value keeps the 0 set above.
                if (readerAct1.pageViewType.equalsIgnoreCase("none")) {
                    readerAct1.pageViewMode = 1;
                } else if (readerAct1.pageViewType.equalsIgnoreCase("portrait") ||
                        readerAct1.pageViewType.equalsIgnoreCase("landscape")
                        || readerAct1.pageViewType.equalsIgnoreCase("both")) {
                    readerAct1.pageViewMode = 2;

                } else if (readerAct1.pageViewType.equalsIgnoreCase("auto")) {
                    readerAct1.pageViewMode = 0;
                }

                break;

            case R.id.toggleButton_one_page:

                readerAct1.pageViewMode = 1;

                break;
            case R.id.toggleButton_two_page:

                readerAct1.pageViewMode = 2;
        }
        // The seek-bar range and adapter are refreshed at once, while setPageMode runs 300 ms
        // later.
        readerAct1.setSeekBarRange();
        readerAct1.adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readerAct1.setPageMode();
            }
        },300);

    }


    public static void changeBackgroundTextColor(final ReaderLaunchActivity readerAct1, ReaderFragmentAdapter fragmentAdapter, int selectedItemsPosition) {
        // Position 0 white, 1 black, 2 sepia, 3 blue, 4 grey background, with the text colours the
        // text-settings preview shows (TextSettingsFragment.setBgAndTextColorPreview).
        int[][] colorIds = {{R.color.white, R.color.black}, {R.color.black, R.color.white}, {R.color.colorSepia, R.color.black}, {R.color.colorBlue, R.color.white}, {R.color.colorGrey, R.color.white}};
        // ContextCompat.getColor returns an ARGB int. Masking with 0x00ffffff drops alpha, and
        // %06x pads to six lowercase hex digits, so opaque black becomes "#000000". A position
        // outside 0–4 throws ArrayIndexOutOfBoundsException.
        String bgColor = String.format("#%06x", ContextCompat.getColor(readerAct1, colorIds[selectedItemsPosition][0]) & 0x00ffffff), textColor = String.format("#%06x", ContextCompat.getColor(readerAct1, colorIds[selectedItemsPosition][1]) & 0x00ffffff);

        Log.d("check", "selected bgColor :" + bgColor + "and textColor :" + textColor);

        readerAct1.userSettingInfo.setBGColor(bgColor);
        readerAct1.userSettingInfo.setTextColor(textColor);
        // The colours are stored on the in-memory user settings and persisted per user name and
        // product, so the choice applies to this book only.
        UserSettingDbHandler.getInstance(readerAct1).insertOrUpdateBgAndTextColor(MagicBoxApp.loginDetails.getUserName(), readerAct1.bookInfoData.getProductID(), bgColor, textColor);



    }


    /**
     * Acts on the tapped row 500 ms later. For bookmarks, highlights and notes, position indexes
     * the annoArray filled by the matching setter, so the tap must come from the list built from
     * that array.
     */
    public static void onMenuItemSelect(final ReaderLaunchActivity readerAct1, final int position) {


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                try {
                    int index = 0;


                    // Only BOOKMARKS, HIGHLIGHTS and NOTES index annoArray here.
                    switch (readerAct1.currentMenuOption) {

                        case ReaderConstants.ASSESSMENTS:
                            break;
                        case ReaderConstants.BOOKMARKS:
                        case ReaderConstants.HIGHLIGHTS:
                        case ReaderConstants.NOTES:

                            // An out-of-range position throws JSONException, which the catch below
                            // absorbs.
                            JSONObject annoDict = readerAct1.annoArray.getJSONObject(position);


                            if (readerAct1.isReflowable) {
                                // object_id is treated as a 1-based page, so object_id 5 selects
                                // page index 4.
                                int pageIndexToSelect = annoDict.optInt("object_id") - 1;
                                // When the annotation is on the current page, the JavaScript
                                // getOffsetForAnnotation is called directly with the annotation
                                // object as a JSON literal argument.
                                if (readerAct1.getCurrentFragment().pageIndex == pageIndexToSelect) {
                                    // get offset for annotations
                                    readerAct1.getCurrentFragment().readerWebView.
                                            loadUrl("javascript:getOffsetForAnnotation(" + annoDict + ");");
                                } else {
                                    // moveToAnnoObj keeps the target annotation for the page the
                                    // reader is moving to. The JavaScript call below goes to
                                    // whatever fragment getCurrentFragment returns after
                                    // moveToPage.
                                    readerAct1.moveToAnnoObj = annoDict;
                                    index = pageIndexToSelect;
                                    readerAct1.moveToPage(index);
                                    readerAct1.getCurrentFragment().readerWebView.
                                            loadUrl("javascript:getOffsetForAnnotation(" + annoDict + ");");
                                }

                            } else {
                                // Fixed-layout books jump to the page and then open the note in
                                // the editor (ReaderMenuHelper1.openNote; this file's openNote needs
                                // the static readerAct1 that nothing sets).
                                int page = annoDict.optInt("object_id") - 1;
                                // The transactionId and type_id are passed on to
                                // ReaderMenuHelper1.openNote, which is given the activity
                                // explicitly.
                                String transactionId = annoDict.optString("transactionId");
                                readerAct1.moveToPage(page);
                                ReaderMenuHelper1.openNote(transactionId, annoDict.optString("type_id"), readerAct1);
                            }

                            break;

                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 500);


    }

    /**
     * Finds the current page's note whose transactionId matches and stores it in
     * readerAct1.toUpdateNoteObj, or leaves it null. Type "12" and type "3" search different
     * arrays; any other type finds nothing. An empty transactionId leaves toUpdateNoteObj
     * untouched.
     */
    public static void openNote(String transactionId, String type) {
        ReaderFragment readerFragment = readerAct1.getCurrentFragment();
        // Only a non-empty id resets the previous result, so each search starts with
        // toUpdateNoteObj set to null.
        if (!transactionId.equals("")) {
            readerAct1.toUpdateNoteObj = null;
            if (readerFragment.contentInfo2 != null) {
                // With contentInfo2 present, the page has a second set of arrays. Type "12"
                // searches onTapNotesArray and then onTapNotes2Array; the first match wins.
                if (type.equals("12")) {
                    JSONObject jsonObject;
                    for (int i = 0; i < readerFragment.onTapNotesArray.length(); i++) {
                        try {
                            jsonObject = readerFragment.onTapNotesArray.getJSONObject(i);
                            // An entry without transactionId throws JSONException; it is logged
                            // and the loop moves on to the next entry.
                            if (jsonObject.getString("transactionId").equals(transactionId)) {
                                readerAct1.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (readerAct1.toUpdateNoteObj == null) {
                        for (int i = 0; i < readerFragment.onTapNotes2Array.length(); i++) {
                            try {
                                jsonObject = readerFragment.onTapNotes2Array.getJSONObject(i);
                                if (jsonObject.getString("transactionId").equals(transactionId)) {
                                    readerAct1.toUpdateNoteObj = jsonObject;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else if (type.equals("3")) {
                    // For type "3", notes2Array is searched before notesArray, the reverse of the
                    // type "12" order.
                    JSONObject jsonObject;
                    for (int i = 0; i < readerFragment.notes2Array.length(); i++) {
                        try {
                            jsonObject = readerFragment.notes2Array.getJSONObject(i);
                            if (jsonObject.getString("transactionId").equals(transactionId)) {
                                readerAct1.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (readerAct1.toUpdateNoteObj == null) {
                        for (int i = 0; i < readerFragment.notesArray.length(); i++) {
                            try {
                                jsonObject = readerFragment.notesArray.getJSONObject(i);
                                if (jsonObject.getString("transactionId").equals(transactionId)) {
                                    readerAct1.toUpdateNoteObj = jsonObject;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Without contentInfo2, only onTapNotesArray (type "12") or notesArray (type "3")
                // is searched.
                if (type.equals("12")) {
                    JSONObject jsonObject;
                    for (int i = 0; i < readerFragment.onTapNotesArray.length(); i++) {
                        try {
                            jsonObject = readerFragment.onTapNotesArray.getJSONObject(i);
                            if (jsonObject.getString("transactionId").equals(transactionId)) {
                                readerAct1.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if (type.equals("3")) {
                    JSONObject jsonObject;
                    for (int i = 0; i < readerFragment.notesArray.length(); i++) {
                        try {
                            jsonObject = readerFragment.notesArray.getJSONObject(i);
                            if (jsonObject.getString("transactionId").equals(transactionId)) {
                                readerAct1.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }

}
