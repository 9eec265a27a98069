/*
 * Lists collaboration entries from the reader's shared nuclei list; a tap finishes the host
 * activity and, half a second later, moves the reader to that entry's page. init binds the static
 * views. If the tab has been shown, init also selects the nuclei menu option and hides the shared
 * toggle layout. The web service callbacks are left empty.
 */
package com.telraria.magicbox.reader.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

public class CollaborationsListingFragment extends Fragment implements WebServiceListener {
	public static ReaderLaunchActivity readerAct;
	public static NucleiListAdapter collaborationsAdapter;
	public static ListView listViewCollaborations;
	public static TextView noCollaborations;
	public static FrameLayout view;
	/**
	 * Becomes true the first time the tab is shown and stays true, so init changes the menu only
	 * after that.
	 */
	public boolean isVisibleFragment = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint (isVisibleToUser);
		AppLogs.e("visible  CollaborationListing" + isVisibleToUser);
		if (isVisibleToUser == true) {
			isVisibleFragment = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = (FrameLayout) inflater.inflate(R.layout.fragment_two, container, false);
		init();

		listViewCollaborations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The delayed task reads readerAct and the static nucleiList when it runs, not at
				// tap time.
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						try {
							// getPageref is a 1-based page string, so "12" moves to index 11;
							// parse errors and out-of-range positions are caught and printed.
							final int pageNum = Integer.parseInt(ReaderLaunchActivity.nucleiList.get(position)
									.getPageref());
							readerAct.moveToPage(pageNum - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
				// The page change is posted before finishing, so it runs after this activity has
				// begun to finish.
				getActivity().finish();
			}
		});
		return view;

	}

	public void init(){
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		listViewCollaborations = (ListView) view.findViewById(R.id.listView_highlights);
		noCollaborations = (TextView) view.findViewById(R.id.textView_no_highlights);
		
		if (isVisibleFragment) {
			ReaderMenuHelper.setNucleiOption(readerAct);
			// GONE hides the toggle and also frees its space, unlike INVISIBLE.
			MyNotesTabsActivity.mToggleLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onValidationError(ValidationError[] validationErrors,
			int requestCode) {

	}

	@Override
	public void onServiceSuccess(MasterResponse response, int requestCode) {

	}

	@Override
	public void onServiceError(String errorMessage, int requestCode,
			int errorCode) {

	}

	@Override
	public void onServiceBegin(int requestCode) {

	}	
}
