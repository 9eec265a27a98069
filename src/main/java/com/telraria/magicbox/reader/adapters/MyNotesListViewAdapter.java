/*
 * Fills the annotation list for whichever of bookmarks, highlights or notes the reader activity
 * has selected, taking each row from the activity's shared JSON annotation array. getCount and
 * getView both switch on readerAct.currentMenuOption, so the activity must keep that option and
 * annoArray consistent before the list refreshes. Each row looks up a spine label in
 * annotationsSpineHashMap using object_id minus one, and shows it as a page or chapter label
 * depending on whether the book is reflowable. modifyDate is turned into a presentable string,
 * which checkTodayDateOrNot may replace with Today or Yesterday.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class MyNotesListViewAdapter extends BaseAdapter
{

	private ReaderLaunchActivity readerAct;
	private MyNotesTabsActivity myNotesTabsActivity;

	/**
	 * This constructor leaves readerAct and every theme item unset, but getCount and getView read
	 * readerAct, so rows need the two-argument constructor.
	 */
	public MyNotesListViewAdapter()
	{
	}

	public MyNotesListViewAdapter(ReaderLaunchActivity readerAct,
			MyNotesTabsActivity myNotesTabsActivity)
	{
		super();
		this.readerAct = readerAct;
		this.myNotesTabsActivity = myNotesTabsActivity;
		// A failure part-way through leaves the later theme fields null, and getView null-checks
		// each one before use.
		try
		{
			bgItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Basic_Node_Cell");
			textItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Basic_Node_Cell");
			dateItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Basic_Node_Cell_SubDetails");
			bookmarksItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Bookmarks_Cell_Image");
			notesItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Notes_Cell_Image");
			highlightsItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Highlights_Cell_Image");
			searchBgItem = this.readerAct.readerThemeParser.themeDict
					.get("SearchBar_tint_color_Tablet");
			searchMoreItem = this.readerAct.readerThemeParser.themeDict
					.get("Search_Results_Cell_SubDetails");
			searchTextItem = this.readerAct.readerThemeParser.themeDict
					.get("Search_Results_Cell");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	ThemeItem bgItem, textItem, dateItem, bookmarksItem, highlightsItem,
			notesItem, searchBgItem, searchMoreItem, searchTextItem;

	@Override
	public int getCount()
	{
		int cnt = 0;
		AppLogs.e("Current fragment getCount::" + readerAct.currentMenuOption);
		// Every supported tab counts the same annotation array, and any other menu option yields
		// an empty list.
		switch (readerAct.currentMenuOption)
		{
		case ReaderConstants.BOOKMARKS:
			cnt = readerAct.annoArray.length();

			break;
		case ReaderConstants.HIGHLIGHTS:
			cnt = readerAct.annoArray.length();

			break;


		case ReaderConstants.NOTES:
			cnt = readerAct.annoArray.length();

			break;

		default:
			break;
		}

		return cnt;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for every position, because rows are bound by index into annoArray inside
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			// A recycled row is reused when the list supplies one, so the portrait_only resource
			// only decides the layout when a new row has to be inflated.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(readerAct);
				if (MagicBoxApp.appContext.getResources().getBoolean(
						R.bool.portrait_only))
				{
					convertView = inflater.inflate(
							R.layout.mynotes_mobile_list_row, null);
				} else
				{
					convertView = inflater.inflate(R.layout.mynotes_list_row,
							null);
				}

			}
			LinearLayout myNotesListbg = (LinearLayout) convertView
					.findViewById(R.id.other_list_bg);
			TextView annoText = (TextView) convertView
					.findViewById(R.id.annoText);
			TextView pageNumber = (TextView) convertView
					.findViewById(R.id.pageNumber);
			TextView dateText = (TextView) convertView
					.findViewById(R.id.dateText);
			ImageView iconImageView = (ImageView) convertView
					.findViewById(R.id.iconImageView);

			// Cleared first so a recycled row does not keep the previous row's icon while the
			// asynchronous load for this row runs.
			iconImageView.setImageBitmap(null);
			if (bgItem != null)
			{
				myNotesListbg.setBackgroundColor(Color.parseColor(bgItem
						.getBackgroundColor().getNormalColor()));
			}

			if (textItem != null)
			{
				annoText.setTextColor(Color.parseColor(textItem.getTextColor()
						.getNormalColor()));
			}
			if (dateItem != null)
			{
				dateText.setTextColor(Color.parseColor(dateItem.getTextColor()
						.getNormalColor()));
				pageNumber.setTextColor(Color.parseColor(dateItem
						.getTextColor().getNormalColor()));

			}

			// Text is reset before the switch because recycled rows keep their earlier values and
			// some branches leave fields unset.
			annoText.setText("");
			pageNumber.setText("");
			dateText.setText("");

			// spineMap starts as an empty string rather than null, so if the lookup in the notes
			// branch throws, the non-null branch runs and shows the label prefix followed by an
			// empty value.
			String spineMap = "";
			int spineIndex = 0;
			AppLogs.e("Current fragment ::" + readerAct.currentMenuOption);
			switch (readerAct.currentMenuOption)
			{
			case ReaderConstants.BOOKMARKS:/* bookmark Card Alignment */
			{
				iconImageView.setVisibility(View.VISIBLE);
				if (bookmarksItem != null)
				{
					UIUtil.loadBitmapAsynchronously(iconImageView, null,
							readerAct.readerThemeParser.imagesPath
									+ bookmarksItem.getElementImage()
											.getNormalImage());

				}

				JSONObject jsonObject = readerAct.annoArray.getJSONObject(position);
				// object_id is one higher than the spine map key: an object_id of "5" looks up key
				// "4". A missing id defaults to "0", which gives key "-1".
				int fileName = Integer.parseInt(jsonObject.optString(
						"object_id", "0"));
				spineMap = readerAct.annotationsSpineHashMap.get(String
						.valueOf(fileName - 1));

				// Reflowable bookmarks show the stored body text, while fixed-layout bookmarks
				// show a page label.
				if (readerAct.isReflowable)
				{
					try
					{

						annoText.setText(jsonObject.optString(
								"body_text", ""));

					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}

				} else
				{

					try
					{
						if (spineMap != null)
						{
							annoText.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + spineMap);
						} else
						{
							// With no mapped label, the page falls back to object_id minus one;
							// for example, object_id "12" shows the page string followed by 11.
							annoText.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(jsonObject.optString(
											"object_id", "")) - 1));

						}
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}
				pageNumber.setVisibility(View.GONE);
				String fileRef = jsonObject.optString("modifyDate", "");
				// An empty modifyDate leaves the date blank; otherwise the formatted date is
				// passed through checkTodayDateOrNot.
				if (fileRef.equals(""))
				{
					dateText.setText(fileRef);
				} else
				{
					dateText.setText(checkTodayDateOrNot(AppUtil
							.getPresentableDateForReaderAnno(fileRef)));
				}

				pageNumber.setText("");
			}
				break;
			case ReaderConstants.HIGHLIGHTS:/* Highlight Card Alignment */
			{
				pageNumber.setVisibility(View.VISIBLE);
				iconImageView.setVisibility(View.VISIBLE);
				if (highlightsItem != null)
				{
					AppUtil.loadBitmapAsynchronously(iconImageView, null,
							readerAct.readerThemeParser.imagesPath
									+ highlightsItem.getElementImage()
											.getNormalImage());

				}

				JSONObject jsonObject = readerAct.annoArray.getJSONObject(position);
				// Jsoup parses the highlight body and text() keeps only the visible text, dropping
				// any HTML markup.
				annoText.setText(Jsoup.parse(
						jsonObject.optString("body_text", "")).text());

				int fileName = Integer.parseInt(jsonObject.optString(
						"object_id", "0"));
				spineMap = readerAct.annotationsSpineHashMap.get(String
						.valueOf(fileName - 1));

				if (readerAct.isReflowable)
				{
					try
					{

						if (spineMap != null)
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " " + spineMap);
						} else
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " "
									+ (Integer.parseInt(jsonObject.optString(
											"object_id", "")) - 1));

						}
						// In reflowable mode the chapter label is assigned and then hidden, so
						// highlight rows show no location.
						pageNumber.setVisibility(View.GONE);
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				} else
				{

					try
					{
						if (spineMap != null)
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + spineMap);
						} else
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(jsonObject.optString(
											"object_id", "")) - 1));

						}
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}

				}
				String fileRef = jsonObject.optString("modifyDate", "");
				if (fileRef.equals(""))
				{
					dateText.setText(fileRef);
				} else
				{
					dateText.setText(checkTodayDateOrNot(AppUtil
							.getPresentableDateForReaderAnno(fileRef)));
				}
			}
				break;

			case ReaderConstants.NOTES:/* Notes Card Alignment */
			{
				pageNumber.setVisibility(View.VISIBLE);
				iconImageView.setVisibility(View.VISIBLE);
				if (notesItem != null)
				{
					AppUtil.loadBitmapAsynchronously(iconImageView, null,
							readerAct.readerThemeParser.imagesPath
									+ notesItem.getElementImage()
											.getNormalImage());
					AppLogs.e("Image Path : "
							+ readerAct.readerThemeParser.imagesPath
							+ notesItem.getElementImage().getNormalImage());
				}

				JSONObject jsonObject = readerAct.annoArray.getJSONObject(position);
				annoText.setText(jsonObject.optString("body_text", ""));
				try
				{
					// Here the parse is inside a try block, so a non-numeric object_id leaves
					// spineMap at its initial value instead of ending the row.
					int fileName = Integer.parseInt(jsonObject.optString(
									"object_id", "0"));
					spineIndex = fileName - 1;
					spineMap = readerAct.annotationsSpineHashMap.get(String
							.valueOf(spineIndex));
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				if (readerAct.isReflowable)
				{
					try
					{
						if (spineMap != null)
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " " + spineMap);
						} else
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.chapter)
									+ " "
									+ (Integer.parseInt(jsonObject.optString(
											"object_id", "")) - 1));

						}
						pageNumber.setVisibility(View.GONE);
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				} else
				{

					try
					{
						if (spineMap != null)
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " " + spineMap);
						} else
						{
							pageNumber.setText(readerAct.getResources().getString(
									R.string.page)
									+ " "
									+ (Integer.parseInt(jsonObject.optString(
											"object_id", "")) - 1));

						}
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}

				}
				String fileRef = jsonObject.optString("modifyDate", "");
				if (fileRef.equals(""))
				{
					dateText.setText(fileRef);
				} else
				{
					dateText.setText(checkTodayDateOrNot(AppUtil
							.getPresentableDateForReaderAnno(fileRef)));
				}
				break;

			}

			default:
				break;
			}
			AppLogs.e("Selected Tab : "+readerAct.currentMenuOption);

		} catch (JSONException e)
		{
			e.printStackTrace();
			// A JSON failure returns null in place of a row.
			return null;
		}

		return convertView;
	}

	private String checkTodayDateOrNot(String date)
	{
		// SimpleDateFormat uses the default locale, so a match requires the incoming string to use
		// the same day-month-year pattern and the same month abbreviations.
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		Date curDate = new Date();
		if (date.equalsIgnoreCase(dateFormat.format(curDate)))
		{
			// Today and Yesterday are fixed English strings, not string resources.
			date = "Today";
		} else if (isYesterday(curDate, date))
		{
			date = "Yesterday";

		}

		return date;
	}

	public static boolean isYesterday(Date today, String date)
	{
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		Calendar cal = new GregorianCalendar();
		cal.setTime(today);
		// Calendar.add rolls across month and year boundaries, so on the first day of a month this
		// gives the last day of the previous month.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		// True only for an exact, case-insensitive match with that formatted string.
		if (date.equalsIgnoreCase(dateFormat.format(cal.getTime())))
			return true;
		else
			return false;
	}

}
