/*
 * Fills the reader's help list with one row per ReaderHelpModel, showing its title, description
 * and an image. getView reuses rows through a HelpGridItem holder kept as the view tag, decodes
 * the image from the app assets under readerHelp/images/, falls back to the default book drawable
 * when decoding yields nothing, and then lets the reader's theme parser set the image. The reader
 * activity comes from the static ReaderLaunchActivity.readerLaunchActivity at construction, so
 * that activity must exist before the adapter is built.
 */
package com.telraria.magicbox.reader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.model.ReaderHelpModel;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.InputStream;
import java.util.ArrayList;

public class ReaderHelpAdapter extends BaseAdapter {
	private Activity mActivity;
	private ReaderLaunchActivity readerAct;
	private ArrayList<ReaderHelpModel> items;
	private static LayoutInflater inflater = null;
	private AssetManager assetManager;
	private ThemeItem highlightsItem;
	private ThemeItem notesItem;
	private ThemeItem bookmarksItem;
	private ThemeItem readItem;
	private ThemeItem defineItem;
	private ThemeItem googleItem;
	private ThemeItem wikipediaItem;
	public ReaderThemeParser readerThemeParser;
	private Bitmap bmp;

	public ReaderHelpAdapter(Activity activity, ArrayList<ReaderHelpModel> helpItems) {
		mActivity = activity;
		items = helpItems;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		assetManager = mActivity.getAssets();
		// getView reads this activity's theme ID and parser for every row.
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
	}

	/**
	 * Looks up the three drawer images by key in the reader's theme dictionary; any exception is
	 * printed and leaves the remaining fields unset.
	 */
	private void getImageNameFromThemeMapping() {

		try {
			bookmarksItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Bookmarks_Cell_Image");
			notesItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Notes_Cell_Image");
			highlightsItem = this.readerAct.readerThemeParser.themeDict
					.get("Drawer_Highlights_Cell_Image");

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are positions, so they identify a row only while the list is unchanged.
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Help item details
	 * */
	public class HelpGridItem {
		TextView mHelpTitle;
		TextView mHelpDescription;
		ImageView mHelpImageView;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final HelpGridItem item;
		// New rows are inflated and their views cached in a HelpGridItem tag, so recycled rows
		// skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.reader_help_item, null);
			item = new HelpGridItem();
			item.mHelpTitle = (TextView) convertView
					.findViewById(R.id.help_title);
			item.mHelpDescription = (TextView) convertView
					.findViewById(R.id.help_description);
			item.mHelpImageView = (ImageView) convertView
					.findViewById(R.id.help_image);
			convertView.setTag(item);
		} else {
			item = (HelpGridItem) convertView.getTag();

		}

		
		item.mHelpTitle.setText(items.get(position).getHelpTitle());
		item.mHelpDescription.setText(items.get(position).getHelpDescription());

		//*************** reader theme parser **********************************
		String readerThemePath = AppConstants.themeZipPath
				+ this.readerAct.readerThemeID + "/";
		String jsonPath = readerThemePath + "readertheme.json";
		String imagePath = readerThemePath + "images/";
		// The reader's own parser (same theme folder): a new one would empty the shared themeDict.
		this.readerThemeParser = ReaderLaunchActivity.readerLaunchActivity.readerThemeParser;

		InputStream is = null;
		// If the asset cannot be opened or read, the exception is only printed and a recycled row
		// keeps its previous bitmap until the theme call below.
		try {
			is = assetManager.open("readerHelp/images/"+items.get(position).getImagePath());
			Bitmap bmp = BitmapFactory.decodeStream(is);
			// decodeStream returns null for data it cannot decode; that case shows ic_book_default
			// instead.
			if (bmp != null) {
				item.mHelpImageView.setImageBitmap(bmp);
			} else {
				Bitmap default_image = BitmapFactory.decodeResource(
						MagicBoxApp.getAppInstance().getResources(),
						R.drawable.ic_book_default);
				item.mHelpImageView.setImageBitmap(default_image);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		/*****
		 * Let the reader theme supply the help image
		 *****/
		try {
			// Runs after the asset image, so whatever the theme parser sets replaces it; if it
			// throws, the exception is printed and the asset image stays.
			this.readerThemeParser.setHelpImageForImageView(
					item.mHelpImageView, items.get(position).getImagePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	
}
