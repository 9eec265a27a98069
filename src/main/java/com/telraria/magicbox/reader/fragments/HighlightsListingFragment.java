/*
 * Shows the Highlights tab's list, inflating the shared layout and wiring a shared adapter built
 * from the reader activity. The list is filled only when a visible hint has arrived before the
 * view is built. A tap hands the row's position to ReaderMenuHelper.onMenuItemSelect for the
 * reader activity and then closes the tabs screen.
 */
package com.telraria.magicbox.reader.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.adapters.MyNotesListViewAdapter;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

/**
 * Highlights tab of MyNotesTabsActivity, the same shape as BookmarksListingFragment: the list is filled
 * by ReaderMenuHelper.setHighlightOption from readerAct.annoArray, and a tap opens the entry on its page.
 */
public class HighlightsListingFragment extends Fragment {
	/**
	 * These are static, so each new instance's init overwrites them for every other user of this
	 * class.
	 */
	public static ReaderLaunchActivity readerAct;
	public static MyNotesListViewAdapter myNotesListViewAdapter;
	public static ListView listViewHighlights;
	public static TextView noHighlights;
	public FrameLayout view;
	public MyNotesTabsActivity myNotesTabsActivity;
	/**
	 * Set once the tab has been shown and never cleared; init reads it to decide whether to fill
	 * the list.
	 */
	public boolean isVisibleFragment = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisibleFragment = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is cast straight to FrameLayout, so its root must stay a FrameLayout.
		view = (FrameLayout) inflater.inflate(R.layout.fragment_two, container, false);
		init();

		listViewHighlights.setAdapter(myNotesListViewAdapter);
		listViewHighlights.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The raw list position is passed on, so the adapter's row order must match the
				// order onMenuItemSelect expects.
				ReaderMenuHelper.onMenuItemSelect(readerAct, position);
				getActivity().finish();
			}
		});
		return view;
	}

	/**
	 * Must run after view is inflated, since it looks up the list and empty-text views inside it.
	 */
	public void init() {
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		listViewHighlights = (ListView) view.findViewById(R.id.listView_highlights);
		noHighlights = (TextView) view.findViewById(R.id.textView_no_highlights);
		// The adapter gets myNotesTabsActivity exactly as it stands when init runs.
		myNotesListViewAdapter = new MyNotesListViewAdapter(readerAct, myNotesTabsActivity);
		if (isVisibleFragment) {
			ReaderMenuHelper.setHighlightOption(readerAct);
		}
	}
}
