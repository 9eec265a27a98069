/*
 * Shows the assessments list; a tap finishes the host activity and, half a second later, asks the
 * reader to open the tapped assessment's page. The reader activity, the adapter and the views sit
 * in static fields shared by all instances and are set to null in onDestroyView. init must run
 * after the layout is inflated, because it looks up the list and the empty-state text inside view.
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
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

public class AssessmentsListingFragment extends Fragment  implements WebServiceListener {
	public static ReaderLaunchActivity readerAct;
	public static AssessmentAdapter assessmentsListViewAdapter;
	public static ListView listViewAssessments;
	public static TextView noAssessmentsText;
	public static FrameLayout view;
	/**
	 * Set the first time the fragment is shown and never reset, so later view creations also
	 * update the reader menu.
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

		listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The reader is copied to a local, so the delayed task does not depend on the
				// static field that onDestroyView clears.
				final ReaderLaunchActivity reader = readerAct;
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						try {
							final String pageNum = reader.assessmentData.get(position).getString("pageNum");
							// pageNum is 1-based and the reader index is 0-based, so "5" opens
							// index 4; a missing key or a non-numeric value is only printed.
							final int num = Integer.parseInt(pageNum);
							reader.moveToPage(num - 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
				getActivity().finish();
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		readerAct = null;
		assessmentsListViewAdapter = null;
		listViewAssessments = null;
		noAssessmentsText = null;
		view = null;
	}

	public void init(){
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		listViewAssessments = (ListView) view.findViewById(R.id.listView_highlights);
		noAssessmentsText = (TextView) view.findViewById(R.id.textView_no_highlights);
		
		if (isVisibleFragment)
			ReaderMenuHelper.setAssessmentOption(readerAct);
		
	}

	/**
	 * All WebServiceListener callbacks have empty bodies, so any service results delivered here
	 * are ignored.
	 */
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
