/*
 * Shows book search hits as RecyclerView rows, highlighting every literal occurrence of the static
 * AppConstants.readerSearchString in each hit's body text and labelling the row with its bookmark
 * id. The constructor reads three theme items once from the launch activity's theme dictionary,
 * and binding applies them to rows when present. Tapping a row hides the keyboard and closes the
 * hosting search activity and/or dialog fragment at once. It then posts two main-thread tasks.
 * After 100 ms, every cached reader page highlights the term through JavaScript. After 200 ms, the
 * search index is stored on the launch activity and the reader moves to the hit's spine index.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderSearchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Either host may be null. On click, each non-null host is closed. If both are set, the fragment's
 * page map replaces the activity's for highlighting.
 */
public class SearchRecyclerViewAdapter extends RecyclerView.Adapter<SearchRecyclerViewAdapter.MyViewHolder> {

    private List<SearchDATFileDataBean> searchDataList;
    public ReaderLaunchActivity readerLaunchActivity;
    public ReaderSearchFragment fragment;
    public ReaderSearchActivity activity;
    /**
     * Holds only the most recently inflated row. Each holder keeps its own view.
     */
    private View itemView;
    /**
     * Each stays null when the theme has no such key or the lookup throws, and binding then keeps
     * the layout's own colours.
     */
    ThemeItem searchBgItem;
    ThemeItem searchTextItem;
    ThemeItem searchMoreItem;

    /**
     * Caches the row's result text, page label and clickable background container so binding
     * avoids repeated lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView searchText;
        public TextView pageNumberTextview;
        public LinearLayout searchListBg;

        public MyViewHolder(View view) {
            super(view);
            searchText = (TextView) view.findViewById(R.id.searchText);
            pageNumberTextview = (TextView) view.findViewById(R.id.pageNumber);
             searchListBg = (LinearLayout) view.findViewById(R.id.search_list_bg);

        }

    }


    public SearchRecyclerViewAdapter(ReaderLaunchActivity readerLaunchActivity, List<SearchDATFileDataBean> searchDataList, ReaderSearchFragment fragment, ReaderSearchActivity activity) {
        this.searchDataList = searchDataList;
        this.readerLaunchActivity = readerLaunchActivity;
        this.fragment = fragment;
        this.activity = activity;
        // If the launch activity's theme parser or its dictionary is missing, the exception is
        // printed and all three items stay null.
        try {
            searchBgItem = readerLaunchActivity.readerThemeParser.themeDict.get("Search_Results_Panel");
            searchMoreItem = readerLaunchActivity.readerThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
            searchTextItem = readerLaunchActivity.readerThemeParser.themeDict.get("Search_Results_Cell");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SearchRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reader_search_list_row, parent, false);

        return new SearchRecyclerViewAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SearchRecyclerViewAdapter.MyViewHolder holder, final int position) {
        final SearchDATFileDataBean searchDATFileDataBean = searchDataList.get(position);
        if (searchBgItem != null) {
            // Color.parseColor throws IllegalArgumentException on an unparseable theme string, and
            // nothing here catches it.
            holder.searchListBg.setBackgroundColor(Color.parseColor(searchBgItem.getBackgroundColor().getNormalColor()));
        }
        if (searchTextItem != null) {
            holder.searchText.setTextColor(Color.parseColor(searchTextItem.getTextColor().getNormalColor()));
        }


        String textString = searchDATFileDataBean.getBodyText();
        Spannable highlighted = new SpannableString(textString);
        // The search term is matched literally, not as a regular expression
        Pattern p = Pattern.compile(Pattern.quote(AppConstants.readerSearchString));
        Matcher m = p.matcher(textString);
        // find() continues after the previous match, so matches never overlap. For example, "aa"
        // in "aaaa" gives spans 0–2 and 2–4. Matching is case-sensitive because the pattern has no
        // flags.
        while (m.find()) {
            // Exclusive–exclusive spans do not grow when text is inserted at their edges.
            highlighted.setSpan(new BackgroundColorSpan(AppUtil.getColor(R.color.reader_search_color)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.searchText.setText(highlighted);


        holder.pageNumberTextview.setText(searchDATFileDataBean.getBookMarkId());
        holder.pageNumberTextview.setContentDescription("\n\n Page Number " + searchDATFileDataBean.getBookMarkId());

        // Only the first row schedules a focused accessibility event. It fires one second after
        // binding, posted to the row's view so it runs on the main thread.
        if (position == 0) {
            try {
                Runnable focusTask = new Runnable() {
                    @Override
                    public void run() {
                        holder.searchText = (TextView) holder.itemView.findViewById(R.id.searchText);
                        holder.searchListBg.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                // View.postDelayed runs the task on the UI thread one second later. The task
                // refers to this holder, which may already be rebound to another item by then.
                holder.searchListBg.postDelayed(focusTask, TimeUnit.SECONDS.toMillis(1));
            }catch (Exception e)
            {e.printStackTrace();}
        }



        holder.searchListBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The handler binds to the click's thread, the main looper. This 200 ms task runs
                // after the 100 ms highlight task, and both run after the finish or dismiss calls
                // below.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // The spine index string is parsed inside the try. A NumberFormatException
                        // there is printed, and the reader does not move.
                        int pageNumber = 0;
                        try {

                            // Both branches take the page from the spine index. The reflowable
                            // branch also stores the search index and flag, which the lines after
                            // it store for every book type.
                            if (readerLaunchActivity.isReflowable) {
                                pageNumber = Integer.parseInt(searchDATFileDataBean.getSpineIndex());
                                new ReaderWebInterface(readerLaunchActivity.getCurrentFragment()).setSearchIndex(Integer.parseInt(searchDATFileDataBean.getTag()));
                                readerLaunchActivity.searchIndex = Integer.parseInt(searchDATFileDataBean.getTag());
                                ReaderLaunchActivity.isSearchedInReflowable = true;

                            } else {
                                pageNumber = Integer.parseInt(searchDATFileDataBean.getSpineIndex());
                            }

                            new ReaderWebInterface(readerLaunchActivity.getCurrentFragment()).setSearchIndex(Integer.parseInt(searchDATFileDataBean.getTag()));
                            readerLaunchActivity.searchIndex = Integer.parseInt(searchDATFileDataBean.getTag());
                            ReaderLaunchActivity.isSearchedInReflowable = true;

                            // Navigation is the last step, so a failed parse of the spine index or
                            // tag skips it.
                            readerLaunchActivity.moveToPage(pageNumber);
                            AppLogs.e("Move on Page "+pageNumber);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Collection values = null;

                        if (activity != null) {
                            values = activity.readerAct.adapter.pageReferenceMap.values();
                        }

                        if (fragment != null) {
                            values = fragment.readerAct.adapter.pageReferenceMap.values();

                        }
                        AppLogs.e("HighLights text");

                        // Pages are highlighted only for terms of three or more characters. For
                        // example, "ab" is still highlighted in this list but not in the pages.
                        if (AppConstants.readerSearchString.length() > 2) {
                            // Escape the term so it stays inside the JavaScript string literal
                            String escapedSearchString = AppConstants.readerSearchString
                                    .replace("\\", "\\\\").replace("'", "\\'");
                            // Every value in the page reference map must be a ReaderFragment. Each
                            // receives a 1-based page number, so pageIndex 0 is passed as 1.
                            for (Object tempFragment : values) {
                                ReaderFragment fragment = (ReaderFragment) tempFragment;
                                fragment.readerWebView.loadUrl("javascript:highlightAllOccurencesOfString('" + escapedSearchString + "'," + (fragment.pageIndex + 1) + ");");
                            }
                        }
                    }
                }, 100);

                // This runs synchronously on click, before either posted task. The tasks use only
                // the launch activity and the page maps, not the closing screen's views.
                if (activity != null) {
                    UIUtil.hideSoftKeyboard(activity);
                    activity.finish();
                }
                if (fragment != null) {
                    UIUtil.hideSoftKeyboard(fragment.getActivity());
                    fragment.dismiss();
                }

            }
        });


    }

    @Override
    public int getItemCount() {
        // The adapter holds the caller's list, not a copy. Changes to that list reach the view
        // only after a notify call.
        return searchDataList.size();
    }
}
