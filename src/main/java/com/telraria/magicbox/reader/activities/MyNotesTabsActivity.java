/*
 * Shows a user's bookmarks, highlights and notes, plus collaborations when the portrait_only
 * resource is false, as tabs over a pager, with two toggle buttons that choose a sort order.
 * onCreate colours the toolbar from the theme dictionary, then calls init, which binds the views
 * and fills the pager, then links the tabs to the pager and attaches the listeners. The toggles
 * write the static sorting field and call ReaderMenuHelper for the visible tab. Page selection
 * restyles every tab and updates currentMenuOption. All theme and menu calls go through the
 * ReaderLaunchActivity instance that init reads from a static field.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.fragments.BookmarksListingFragment;
import com.telraria.magicbox.reader.fragments.CollaborationsListingFragment;
import com.telraria.magicbox.reader.fragments.HighlightsListingFragment;
import com.telraria.magicbox.reader.fragments.NotesListingFragment;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.CustomViewPager;
import com.telraria.magicbox.reader.utils.ReaderMenuHelper;

import com.telraria.magicbox.reader.utils.ReaderSortingUtils;
import java.util.ArrayList;
import java.util.List;

public class MyNotesTabsActivity extends BaseActivity {

	private TabLayout tabLayout;
	private CustomViewPager viewPager;
	public ViewPagerAdapter adapter;
	public static boolean isFragmentActive =false;

	public ToggleButton mDateToggleButton;
	public ToggleButton mPageNumberToggleButton;
	/**
	 * Static, so it outlives this activity's views; onDestroy clears it only when it still holds
	 * this instance's layout.
	 */
	public static RelativeLayout mToggleLayout;

	/**
	 * This is static, so the last chosen order is shared by every instance of this activity in the
	 * process. Date checked gives DATE_LAST_TO_FIRST, date unchecked DATE_FIRST_TO_LAST, page
	 * checked PAGE_LAST_TO_FIRST and page unchecked PAGE_FIRST_TO_LAST. The default
	 * DATE_LAST_TO_FIRST matches the date toggle being on.
	 */
	public static int sorting = ReaderSortingUtils.DATE_LAST_TO_FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrollable_tabs);

		setupToolbar(getResources().getString(R.string.title_activity_my_notes), true);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

		// If the theme has no "Header" entry, headerItem is null and the next line throws inside
		// the try; an unparseable colour string makes Color.parseColor throw too. Either way the
		// catch applies the temporarytheme colour instead.
		ThemeItem headerItem = ReaderThemeParser.themeDict.get("Header");
		String backgroundColor = null;
		try {
			backgroundColor = headerItem.getBackgroundColor().getNormalColor();
			toolbar.setBackground(new ColorDrawable(Color.parseColor(backgroundColor)));

		} catch (Exception e) {
			e.printStackTrace();
			toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
		}

		// init assigns tabLayout, viewPager, readerAct and both toggles, so it must run before any
		// of the code below uses them.
		init();

		// setup custom tabbar
		if(getResources().getBoolean(R.bool.portrait_only)) {
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}else{
			tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		}

		// The tabs are built from the adapter's page titles, so this depends on init having set
		// the adapter first, and the tab count equals the number of fragments added.
		tabLayout.setupWithViewPager(viewPager);

		// Initial first Tab active images
		readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 0,
				1, true);

		// These calls mirror onPageSelected case 0. Each takes a tab index and that index plus
		// one, and its last argument is true only for tab 0, the tab shown at start.
		readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 1,
				2, false);

		readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 2,
				3, false);
		// The fourth tab exists only under the same condition that adds the collaborations
		// fragment in setupViewPager.
		if(!getResources().getBoolean(R.bool.portrait_only)) {
			readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 3,
					4, false);
		}

		//		toggle button click listener
		mDateToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clicking also flips the checked state, which runs the checked-change listener
				// below. This handler only moves the indicator drawable onto the date button and
				// clears it from the page button.
				mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
				mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name1_toggle, 0, 0, 0);

			}
		});

		//		toggle button click listener
		mPageNumberToggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The page-number indicator gets the drawable and the date toggle loses it, the
				// reverse of the date click handler.
				mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_name1_toggle, 0, 0, 0);

				mDateToggleButton.setCompoundDrawables(null, null, null, null);

			}
		});

		mDateToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//				if the button is checked i.e. ON
				AppLogs.e("PAGE "+viewPager.getCurrentItem());
				// Example: the date toggle is switched on while tab 1 is shown. sorting becomes
				// DATE_LAST_TO_FIRST, then only setHighlightOption runs. Tab 3 gets no helper call
				// in either branch.
				if(isChecked){
					sorting = ReaderSortingUtils.DATE_LAST_TO_FIRST;

					if(viewPager.getCurrentItem()==0){
						ReaderMenuHelper.setBookmarksOption(readerAct);
					}
					if(viewPager.getCurrentItem()==1){
						ReaderMenuHelper.setHighlightOption(readerAct);
					}

					if(viewPager.getCurrentItem()==2){
						ReaderMenuHelper.setNotesOption(readerAct);
					}

					mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
					mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
				}
				//				if the button is unchecked i.e. OFF
				else {
					sorting = ReaderSortingUtils.DATE_FIRST_TO_LAST;

					if(viewPager.getCurrentItem()==0){
						ReaderMenuHelper.setBookmarksOption(readerAct);
					}
					if(viewPager.getCurrentItem()==1){
						ReaderMenuHelper.setHighlightOption(readerAct);
					}
					if(viewPager.getCurrentItem()==2){
						ReaderMenuHelper.setNotesOption(readerAct);
					}


					// Both branches show the date background as on, because either checked state
					// of this toggle selects a date order.
					mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
					mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
				}
			}
		});

		mPageNumberToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//				if the button is checked i.e. ON
				if(isChecked){
					// Same pattern as the date toggle, but with PAGE_LAST_TO_FIRST and
					// PAGE_FIRST_TO_LAST and the page-number background shown as on.
					sorting = ReaderSortingUtils.PAGE_LAST_TO_FIRST;

					if(viewPager.getCurrentItem()==0){
						ReaderMenuHelper.setBookmarksOption(readerAct);
					}
					if(viewPager.getCurrentItem()==1){
						ReaderMenuHelper.setHighlightOption(readerAct);
					}
					if(viewPager.getCurrentItem()==2){
						ReaderMenuHelper.setNotesOption(readerAct);
					}

					// Both page branches show the page background as on and the date background as
					// off, so the backgrounds mark which key is active and the checked state marks
					// the direction.
					mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
					mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
				}
				//				if the button is unchecked i.e. OFF
				else {
					sorting = ReaderSortingUtils.PAGE_FIRST_TO_LAST;

					if(viewPager.getCurrentItem()==0){
						ReaderMenuHelper.setBookmarksOption(readerAct);
					}
					if(viewPager.getCurrentItem()==1){
						ReaderMenuHelper.setHighlightOption(readerAct);
					}

					if(viewPager.getCurrentItem()==2){
						ReaderMenuHelper.setNotesOption(readerAct);
					}


					mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
					mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
				}
			}
		});

		/***************
		 * This setOnPageChangeListener added for highlighting the Selected tab and deselecting others
		 ****************/
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				AppLogs.e("Tab selection on TabActivity :" + position);
				// Example: selecting position 1 marks only tab 1 selected, sets currentMenuOption
				// to HIGHLIGHTS and calls setHighlightOption. Each case restyles all four tab
				// indices, not just the old and new tabs.
				switch (position) {
					case 0:
						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 0,
								1, true);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 1,
								2, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 2,
								3, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 3,
								4, false);
						// currentMenuOption is BOOKMARKS, HIGHLIGHTS or NOTES for the first three
						// tabs. Case 3 leaves it unchanged and falls through to default, which only
						// breaks.
						readerAct.currentMenuOption = ReaderConstants.BOOKMARKS;
						ReaderMenuHelper.setBookmarksOption(readerAct);
						break;

					case 1:
						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 0,
								1, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 1,
								2, true);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 2,
								3, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 3,
								4, false);

						readerAct.currentMenuOption = ReaderConstants.HIGHLIGHTS;
						ReaderMenuHelper.setHighlightOption(readerAct);
						break;

					case 2:
						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 0,
								1, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 1,
								2, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 2,
								3, true);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 3,
								4, false);
						readerAct.currentMenuOption = ReaderConstants.NOTES;
						ReaderMenuHelper.setNotesOption(readerAct);
						break;

					case 3:
						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 0,
								1, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 1,
								2, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 2,
								3, false);

						readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, tabLayout, 3,
								4, true);

						// Unlike the other cases, this one does not set currentMenuOption.
						ReaderMenuHelper.setNucleiOption(readerAct);

					default:
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				AppLogs.e("onPageScrollStateChanged :" + state);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mToggleLayout != null && mToggleLayout.getContext() == this) {
			mToggleLayout = null;
		}
	}

	private void setupViewPager(CustomViewPager viewPager) {
		// The order of the addFrag calls fixes the pager positions 0 to 3 that every
		// getCurrentItem check and switch case relies on. The strings become the tab labels
		// through getPageTitle.
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		/**
		 * The addFrag method takes a fragment object as first parameter and
		 * its title as second parameter as String
		 */
		adapter.addFrag(new BookmarksListingFragment(), "Bookmarks");
		adapter.addFrag(new HighlightsListingFragment(), "Highlights");
		adapter.addFrag(new NotesListingFragment(), "Notes");
		// Collaborations is added only when portrait_only is false, so the portrait-only layout
		// has three pages.
		if(!getResources().getBoolean(R.bool.portrait_only)) {
			adapter.addFrag(new CollaborationsListingFragment(), "Collaborations");
		}
		viewPager.setAdapter(adapter);
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0);
		viewPager.beginFakeDrag();

		viewPager.setPagingEnabled(false);
	}

	/**
	 * initialize all components
	 */
	private ReaderLaunchActivity readerAct;
	/**
	 * Binds the views and builds the pager. onCreate must call it before using tabLayout or the
	 * toggles.
	 */
	public void init() {

		// Read from a static field of ReaderLaunchActivity. If it is null, onCreate throws on its
		// first readerThemeParser call, so that activity must have set it before this one starts.
		readerAct = ReaderLaunchActivity.readerLaunchActivity;

		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);


		tabLayout = (TabLayout) findViewById(R.id.tabs);

		/**************Toggle button*************/

		mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);

		mDateToggleButton = (ToggleButton) findViewById(R.id.toggleButton_date);
		mPageNumberToggleButton = (ToggleButton) findViewById(R.id.toggleButton_pageNumber);
		// The page toggle starts without the indicator drawable, which matches the default
		// date-based sorting value.
		mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
	}



	/**
	 * Keeps fragments and titles in two parallel lists. addFrag appends to both, so index n always
	 * gives a matching fragment and title. A position at or beyond getCount makes getItem or
	 * getPageTitle throw IndexOutOfBoundsException.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
}
