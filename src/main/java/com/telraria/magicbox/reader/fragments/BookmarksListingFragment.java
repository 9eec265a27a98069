/*
 * Lists bookmarks and annotations through MyNotesListViewAdapter; a tap finishes the host activity
 * and, after 500 ms, moves the reader to the entry's page. For reflowable books it also passes the
 * annotation to a page script so the web view can locate it; for other books only the page
 * changes. The reader and the list views live in static fields that init fills.
 */
package com.telraria.magicbox.reader.fragments;

import android.content.res.Configuration;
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
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.adapters.MyNotesListViewAdapter;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksListingFragment extends Fragment {
	public static ReaderLaunchActivity readerAct;
	public static MyNotesListViewAdapter myNotesListViewAdapter;
	public static ListView listViewBookmarks;
	public static TextView noBookmarks;
	public FrameLayout view;
	public MyNotesTabsActivity myNotesTabsActivity;
	public boolean isVisibleFragment = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint (isVisibleToUser);
		AppLogs.e("visible BookMark" + isVisibleToUser);
		// Latches true and is never cleared; init reads it to decide whether to set the bookmarks
		// menu option.
		if (isVisibleToUser == true) {
			isVisibleFragment = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = (FrameLayout) inflater.inflate(R.layout.fragment_one, container, false);
		init();

		listViewBookmarks.setAdapter(myNotesListViewAdapter);
		listViewBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						try {
							JSONObject annoObj = readerAct.annoArray.getJSONObject(position);
							if(readerAct.isReflowable){
									// object_id holds a 1-based page number, so 3 gives index 2; a
									// missing id gives -1, because optInt defaults to 0.
									int page = annoObj.optInt("object_id")-1;
									if(readerAct.getCurrentFragment().pageIndex == page){
										// The target page is already showing, so the annotation
										// JSON is inserted as an object literal into the
										// getOffsetForAnnotation call with no page change.
										readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation("+annoObj+");");
									}
									else {
										// Stored on the reader before moving; the script then goes
										// to whichever fragment is current right after moveToPage.
										readerAct.moveToAnnoObj = annoObj;
										readerAct.moveToPage(page);
										readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation("+annoObj+");");
									}
							}
							else {
								int page = annoObj.optInt("object_id")-1;
								String transactionId = annoObj.optString("transactionId");
								readerAct.moveToPage(page);
							}
						} catch (JSONException e) {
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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public void init(){
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
		listViewBookmarks = (ListView) view.findViewById(R.id.listView_bookmarks);
		noBookmarks = (TextView) view.findViewById(R.id.textView_no_bookmarks);
		// A new adapter is built on every view creation, bound to the current reader and to
		// myNotesTabsActivity.
		myNotesListViewAdapter = new MyNotesListViewAdapter(readerAct, myNotesTabsActivity);
		if(isVisibleFragment){
			ReaderMenuHelper.setBookmarksOption(readerAct);
			// The bookmarks tab shows the shared toggle layout, while the collaborations tab hides
			// it.
			MyNotesTabsActivity.mToggleLayout.setVisibility(View.VISIBLE);
		}

	}
}
