package com.telraria.magicbox.library.filters.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.model.FilterResponse;

import java.util.ArrayList;

/**
 * Lists the filter titles and reports the chosen title to the host activity through Callbacks.
 */
public class FilterListFragment extends ListFragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;

    private int resourceCount = 0;
    ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;
    ArrayList<String> filterTitleList;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        void onItemSelected(String title);
    }

    /**
     * A dummy implementation of the {@link Callbacks} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String item) {
        }
    };

    int mCurCheckPosition = 0;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FilterListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        filterTitleList = new ArrayList<>();

        FilterResponse filterResponse = AppUtil.getDataFromJSON();
        if (!AppUtil.isObjectEmpty(filterResponse)) {
            contentFiltersList = filterResponse.innerObjects.contentFilterList;
            // "Display" is always at index 0, but only when the response is not empty. Otherwise
            // the list stays empty.
            filterTitleList.add("Display");
            if (contentFiltersList != null) {
                for (int i = 0; i < contentFiltersList.size(); i++) {
                    // Students and individual learners do not see "Resource Type", so list
                    // positions may not match indices in contentFiltersList.
                    if (contentFiltersList.get(i).title.equals("Resource Type")
                            && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner())) {
                        continue;
                    }

                    filterTitleList.add(contentFiltersList.get(i).title);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This relies on filterTitleList having been filled in onCreate.
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R
                .layout.simple_list_item_activated_1, android.R.id.text1, filterTitleList));
        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION, 0);
        }
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With the default of 0, the first entry starts highlighted.
        getListView().setItemChecked(mCurCheckPosition, true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState.getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            // This fails fast, because every click is forwarded to the activity as Callbacks.
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Set the item as checked to be highlighted
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);

        if (position == 0) {
            // Position 0 is always the fixed "Display" entry.
            mCallbacks.onItemSelected("Display");
        } else {
            // Shown titles may skip entries, so take the title from the displayed list
            mCallbacks.onItemSelected(filterTitleList.get(position));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written until an activated position has been set.
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(STATE_ACTIVATED_POSITION, mCurCheckPosition);
        }
    }

    /**
     * Turns on activate-on-click mode. When this mode is on, list items will be
     * given the 'activated' state when touched.
     */
    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // INVALID_POSITION clears the highlight on the previously activated item.
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }

}
