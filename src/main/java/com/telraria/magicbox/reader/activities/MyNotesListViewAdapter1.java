/*
 * Renders one list row per annotation in the reader's bookmarks, highlights or notes view, taking
 * the items from the launch activity's annoArray and picking the row layout by the activity's
 * currentMenuOption. The constructor reads theme entries once from the activity's theme
 * dictionary, and getView applies them to each row. getView then fills the annotation text, a page
 * or chapter label and a date label. The page or chapter label comes from annotationsSpineHashMap,
 * keyed by object_id minus one, and the date label comes from checkTodayDateOrNot and isYesterday.
 * getCount and getView read the activity's current state on every call, so the list shows whatever
 * annoArray and currentMenuOption hold when it is redrawn.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MyNotesListViewAdapter1 extends BaseAdapter
{
	private MyNotesTabsActivityTemp myNotesTabsActivity;
	/**
	 * Set only by the one-argument constructor; getCount and getView dereference it on every call,
	 * so an adapter built with the no-argument constructor cannot serve a list.
	 */
	private ReaderLaunchActivity readerAct;
	/**
	 * Each stays null when its key is absent from themeDict or when the constructor's lookups stop
	 * on an exception; getView checks the ones it uses before reading colors or images.
	 */
	ThemeItem bgItem,searchBgItem,textItem,dateItem,searchTextItem, bookmarksItem,notesItem,highlightsItem,searchMoreItem;
	/**
	 * Starts true and is cleared by getView the first time it posts the focus event for row 0;
	 * nothing in this class sets it back to true.
	 */
	public boolean firstTimeSendFocus=true;
	public MyNotesListViewAdapter1() {
	}

	/**
	 * Lookups run in order inside one try, so an exception leaves the items before it assigned and
	 * the rest null; bgItem and textItem read the same theme key, one for the background and one
	 * for the text color.
	 */
	public MyNotesListViewAdapter1(ReaderLaunchActivity fragmentMyNotes) {
		this.readerAct = fragmentMyNotes;
		try {
			bgItem= readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
			textItem=readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
			dateItem=readerAct.readerThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
			 bookmarksItem=readerAct.readerThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
			 notesItem=readerAct.readerThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
			 highlightsItem=readerAct.readerThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
			 searchBgItem=readerAct.readerThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
			 searchMoreItem=readerAct.readerThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
			 searchTextItem=readerAct.readerThemeParser.themeDict.get("Search_Results_Cell");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * All three menu options count the same annoArray, which the activity is expected to have
	 * filled for the selected tab; any other option yields 0 rows.
	 */
	@Override
	public int getCount() {

		AppLogs.e("Current fragment getCount::"+readerAct.currentMenuOption);
		int size = 0;
		switch (readerAct.currentMenuOption) {
		case ReaderConstants.BOOKMARKS:
			size = readerAct.annoArray.length();
			break;
		case ReaderConstants.HIGHLIGHTS:
			size = readerAct.annoArray.length();
			break;
		case ReaderConstants.NOTES:
			size = readerAct.annoArray.length();
			break;
		}
		return size;
	}

	/**
	 * Always null, so callers that need a row's data must read annoArray at the same position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns null when an annotation cannot be read as a JSON object; NumberFormatException from
	 * the outer object_id parses and IllegalArgumentException from Color.parseColor are not caught
	 * here.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// A recycled row is reused as is, so every field it shows is reset or overwritten below;
		// the layout is chosen by the portrait_only boolean resource.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(readerAct);
			if (com.telraria.magicbox.application.MagicBoxApp.appContext
					.getResources().getBoolean(R.bool.portrait_only))
				vi = inflater.inflate(R.layout.mynotes_mobile_list_row, null);
			else
				vi = inflater.inflate(R.layout.mynotes_list_row, null);
		}

		try {

			// Variable declaration
			final LinearLayout otherListBg;
			TextView annoText, pageNumber, dateText;
			ImageView iconImageView, annoImage;

			// Variable initialization
			otherListBg = (LinearLayout) vi.findViewById(R.id.other_list_bg);
			annoText = (TextView) vi.findViewById(R.id.annoText);
			pageNumber = (TextView) vi.findViewById(R.id.pageNumber);
			dateText = (TextView) vi.findViewById(R.id.dateText);
			iconImageView = (ImageView) vi.findViewById(R.id.iconImageView);
			annoImage = (ImageView) vi.findViewById(R.id.annoImage);

			// A recycled row still holds the previous row's icon and description, so they are
			// cleared before the async image load replaces them.
			iconImageView.setImageBitmap(null);
			iconImageView.setContentDescription("");

				 // Color.parseColor takes the theme's normal-state color string; this block runs
				 // for every row regardless of tab.
				 if(bgItem!=null){
					otherListBg.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getNormalColor()));
				}
				if(textItem!=null){
					annoText.setTextColor(Color.parseColor(textItem.getTextColor().getNormalColor()));
				}
				if(dateItem!=null){
					dateText.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
					pageNumber.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
				}			
				
			// Clearing before the switch means any branch that fails to parse leaves these fields
			// blank instead of showing stale text from a recycled row.
			annoText.setText("");
			annoText.setContentDescription("");
			pageNumber.setText("");
			dateText.setText("");
			// Switching with the position of the current selected tab icon and
			// fetching the data
			
			AppLogs.e("Current fragment ::"+readerAct.currentMenuOption);
			switch (readerAct.currentMenuOption) {
			case ReaderConstants.BOOKMARKS:
				// Fills the Data
				iconImageView.setVisibility(View.VISIBLE);
				iconImageView.setContentDescription("Bookmarks");
				if(bookmarksItem!=null){
					UIUtil.loadBitmapAsynchronously(iconImageView, null,readerAct.readerThemeParser.imagesPath+bookmarksItem.getElementImage().getNormalImage());
				}
				// getJSONObject throws JSONException for a position outside annoArray or a
				// non-object entry, which ends getView with null.
				JSONObject bookmark = readerAct.annoArray.getJSONObject(position);

				// A missing object_id defaults to "0", giving page_no 0 and lookup key "-1"; a
				// non-numeric object_id throws here, outside any inner catch.
				int page_no = Integer.parseInt(bookmark.optString("object_id",
						"0"));

				String xhtmlPageNo = readerAct.annotationsSpineHashMap
						.get(String.valueOf(page_no - 1));

				// Reflowable books show the bookmark's stored body_text in place of a page label.
				if (readerAct.isReflowable) {
					try {
						annoText.setText(bookmark.optString("body_text", ""));
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					
				} else {
					try {
						// Example: object_id "12" looks up key "11"; with no mapping the text
						// becomes the page string plus " 11". With object_id absent, the fallback
						// parses "" and throws, so annoText stays blank.
						if (xhtmlPageNo != null)
						{
							annoText.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + xhtmlPageNo);
							annoText.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)+" "+ xhtmlPageNo);
						}
						
						else
						{
							annoText.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(bookmark.optString(
											"object_id", "")) - 1));
							annoText.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)+" "
									+ (Integer.parseInt(bookmark.optString(
											"object_id", ""))-1));
						}
						
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
				}
				// Bookmarks carry their page in annoText, so the separate page field is hidden.
				pageNumber.setVisibility(View.GONE);

				// An empty modifyDate is shown blank; otherwise the formatted date may be replaced
				// by "Today" or "Yesterday".
				String bmDate = bookmark.optString("modifyDate", "");
				if(bmDate.equals(""))
				{
					dateText.setText(bmDate);
				}
				else
				{
					dateText.setText(checkTodayDateOrNot(AppUtil.getPresentableDateForReaderAnno(bmDate)));
				}
				pageNumber.setText("");

				break;

			case ReaderConstants.HIGHLIGHTS:
				// Fills the Data
				if (readerAct.isReflowable) {
					pageNumber.setVisibility(View.GONE);
				} else {
					pageNumber.setVisibility(View.VISIBLE);
				}
				iconImageView.setVisibility(View.VISIBLE);
				if(highlightsItem!=null ){
					AppUtil.loadBitmapAsynchronously(iconImageView, null,readerAct.readerThemeParser.imagesPath+highlightsItem.getElementImage().getNormalImage());
				}
				
				JSONObject highlight = readerAct.annoArray.getJSONObject(position);
				// Jsoup strips the stored markup so only readable text is shown, for example
				// "<b>Hi</b> there" becomes "Hi there".
				Document highlightHtml = Jsoup.parse(highlight.optString(
						"body_text", ""));
				annoText.setText(highlightHtml.text());
				annoText.setContentDescription("Highlights\n"+ highlightHtml.text());

				// Same key rule as bookmarks: object_id minus one, with a missing id giving key
				// "-1".
				int highlightPageNo = Integer.parseInt(highlight.optString("object_id",
						"0"));

				String highlightPageLabel = readerAct.annotationsSpineHashMap
						.get(String.valueOf(highlightPageNo - 1));

				// Reflowable books label by chapter and fixed-layout books by page; only the page
				// branch also sets an accessibility description.
				if (readerAct.isReflowable) {
					try {
						if (highlightPageLabel != null)
							pageNumber.setText(readerAct.getResources()
									.getString(R.string.chapter)
									+ " " + highlightPageLabel);
						else
							pageNumber
									.setText(readerAct.getResources()
											.getString(
													R.string.chapter)
											+ " "
											+ (Integer.parseInt(highlight
													.optString(
															"object_id",
															"")) - 1));
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					
				} else {
					try {
						// A mapped label is shown as given; otherwise the fallback shows object_id
						// minus one, and a missing id makes that parse throw and leaves the field
						// blank.
						if (highlightPageLabel != null)
						{
							pageNumber
							.setText(readerAct.getResources()
									.getString(R.string.page)
									+ " " + highlightPageLabel);
							pageNumber.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)+" "+ highlightPageLabel);
						}
							
						else
						{
							pageNumber
							.setText(readerAct.getResources()
									.getString(R.string.page)
									+ " "
									+ (Integer.parseInt(highlight
											.optString("object_id", "")) - 1));
							pageNumber.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)+" "
									+ (Integer.parseInt(highlight
											.optString("object_id", ""))-1));
						}
							
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
				}

				String hlDate = highlight.optString("modifyDate", "");
				if(hlDate.equals(""))
				{
					dateText.setText(hlDate);
				}
				else
				{
					dateText.setText(checkTodayDateOrNot(AppUtil.getPresentableDateForReaderAnno(hlDate)));
				}
				break;

			case ReaderConstants.NOTES:
				// Fills the Data
				if (readerAct.isReflowable) {
					pageNumber.setVisibility(View.GONE);
				} else {
					pageNumber.setVisibility(View.VISIBLE);
				}
				iconImageView.setVisibility(View.VISIBLE);
				if(notesItem!=null ){
					AppUtil.loadBitmapAsynchronously(iconImageView, null,readerAct.readerThemeParser.imagesPath+notesItem.getElementImage().getNormalImage());
					AppLogs.e("Image Path : "+readerAct.readerThemeParser.imagesPath+notesItem.getElementImage().getNormalImage());
				}
				
				// Note bodies are shown as stored, without the markup stripping used for
				// highlights.
				JSONObject note = readerAct.annoArray.getJSONObject(position);
				annoText.setText(note.optString("body_text", ""));
				annoText.setContentDescription("Notes\n" + note.optString("body_text", ""));

				// These defaults hold if the parse below throws.
				int notePageNo = 0;
				String notePageLabel = "";
				// If parsing or lookup fails here, notePageLabel keeps "". Because that value is not
				// null, the branches below take the mapped-label path.
				try {
					notePageNo = Integer.parseInt(note.optString("object_id", "0"));
					notePageLabel = readerAct.annotationsSpineHashMap
							.get(String.valueOf(notePageNo - 1));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The chapter-versus-page choice matches the highlights branch.
				if (readerAct.isReflowable) {
					try {
						if (notePageLabel != null)
							pageNumber.setText(readerAct.getResources()
									.getString(R.string.chapter)
									+ " " + notePageLabel);
						else
							pageNumber
									.setText(readerAct.getResources()
											.getString(
													R.string.chapter)
											+ " "
											+ (Integer.parseInt(note
													.optString(
															"object_id",
															"")) - 1));
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					
				} else {
					try {
						// A null label only happens when the lookup succeeded but had no entry for
						// the key.
						if (notePageLabel != null)
						{
							pageNumber
							.setText(readerAct.getResources()
									.getString(R.string.page)
									+ " " + notePageLabel);
							pageNumber
							.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)+" "+notePageLabel);
						}							
						else
						{
							pageNumber
							.setText(readerAct.getResources()
									.getString(R.string.page)
									+ " "
									+ (Integer.parseInt(note.optString(
											"object_id", "")) - 1));
							pageNumber
							.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_PAGE_NO_HINT)+" "
									+ (Integer.parseInt(note.optString(
											"object_id", ""))-1));
						}						
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
				}

				// Same empty-or-formatted date handling as the other tabs.
				String nDate = note.optString("modifyDate", "");
				if(nDate.equals(""))
				{
					dateText.setText(nDate);
				}
				else
				{
					dateText.setText(checkTodayDateOrNot(AppUtil.getPresentableDateForReaderAnno(nDate)));
				}
				break;
			}
			AppLogs.e("Selected Tab : "+readerAct.currentMenuOption);
			
			// Sending the Focus to the list row
			AppLogs.e("Accessibility Event: FromMenu:"
					+ MyNotesTabsActivityTemp.isClickableFromHeaderTab
					+ " firstTimeSendFocus: "
					+ firstTimeSendFocus);
			// The focus event is sent at most once per adapter, only for row 0 and only while the
			// tabs activity's static header-tab flag is set; the flag is cleared before posting so
			// a rebind of row 0 does not queue a second event.
			if (MyNotesTabsActivityTemp.isClickableFromHeaderTab
					&& firstTimeSendFocus && position == 0) {
				firstTimeSendFocus = false;
				
				final Runnable runTask = new Runnable() {

					@Override
					public void run() {
						otherListBg.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);					
					}
				};
				// postDelayed runs the event on the row view's UI thread half a second later;
				// otherListBg is final so the Runnable can capture it.
				otherListBg.postDelayed(runTask, 500);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return vi;
	}
	
	/**
	 * This method is used to check whether bookMark is added today or yesterday
	 */
	private String checkTodayDateOrNot(String pDate)
	{
		// The match is a case-insensitive string comparison, so it works only when pDate uses this
		// same dd-MMM-yyyy pattern with default-locale month names; any other string is returned
		// unchanged.
		DateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
		Date today = new Date();

		// Today is checked first, so a string equal to today's date never reaches the yesterday
		// check.
		if (pDate.equalsIgnoreCase(df.format(today)))
		{
			pDate = "Today";
		}

		else if (isYesterday(today, pDate))
		{
			pDate = "Yesterday";
		}
		return pDate;
	}
	/**
	 * This method is used to check whether the bookmark date is the day before the given date
	 */
	public static boolean isYesterday(Date date, String bookedDate)
	{
		// A new formatter is built per call, matching the pattern used by checkTodayDateOrNot.
		DateFormat dateFormatDDMMYYYY = new SimpleDateFormat("dd-MMM-yyyy");
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		// Calendar handles month and year rollover, so the first day of a month steps back to the
		// last day of the month before.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		if (bookedDate.equalsIgnoreCase(dateFormatDDMMYYYY.format(cal
				.getTime())))
		{
			return true;
		} else
		{
			return false;
		}
	}
}
