/*
 * Fills a list of teacher resources of one resource type for the reader's resources screen. Each
 * row shows the resource title, a page number and a type icon styled from the shared reader theme.
 * The constructor caches theme entries from ReaderThemeParser.themeDict. getView reads those
 * entries together with the host ReaderLaunchActivity's spine-to-page map, its product id and the
 * native reader database to work out page numbers. Tapping a row may move the reader to a page,
 * opens the resource drawer through ReaderResourceViewUtility, then finishes the static
 * ResourcesTabsActivityTemp activity.
 */
package com.telraria.magicbox.reader.adapters;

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
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ReaderTextAdapter extends BaseAdapter{

	private ReaderLaunchActivity readerAct;
	private List<TeacherResourcesData> teacherResourcesDataList;
	/**
	 * Index of the resource group this list belongs to; passed along with the row position when
	 * the resource drawer is opened.
	 */
	int parentPosition;
    /**
     * Compared case-insensitively in getView to pick the row icon: Assessment hides it, Document
     * defers to the row's MIME type, and a value not listed leaves the layout's own icon.
     */
    String resourceType;
    boolean isAllResourcesEnable;
	/**
	 * Forwarded unchanged as the last argument of loadResourceDrawerView when a row is tapped.
	 */
	boolean isTeacherResourcesEnable;


	//default theme item
	ThemeItem groupItem;
	/**
	 * Cached theme entries, any of which can be null when the theme lacks its key; getView checks
	 * bgItem, textItem and dateItem for null before reading their colours.
	 */
	ThemeItem childItem,dateItem,bgItem,textItem,bookmarksItem,notesItem,highlightsItem,searchBgItem,searchMoreItem,searchTextItem;
	/**
	 * Cleared once the first row's accessibility focus event is scheduled; it is public, so a
	 * caller can set it back to true to have the first row announced again.
	 */
	public boolean firstTimeSendFocus = true;

	public ReaderTextAdapter(ReaderLaunchActivity act,   List<TeacherResourcesData> teacherResourcesDataList,String resourceType, int parentPosition,boolean isAllResourcesEnable,boolean isTeacherResourcesEnable){

		this.readerAct = act;
		this.resourceType = resourceType;

		this.teacherResourcesDataList = teacherResourcesDataList;
		this.parentPosition = parentPosition;
		this.isAllResourcesEnable = isAllResourcesEnable;
		this.isTeacherResourcesEnable = isTeacherResourcesEnable;

		// A failure while reading the theme is only logged, and any entry not yet read stays null.
		try {
			//set theme
			groupItem = ReaderThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
			childItem = ReaderThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
			dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
			bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
			textItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
			dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
			bookmarksItem = ReaderThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
			notesItem = ReaderThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
			highlightsItem = ReaderThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
			searchBgItem = ReaderThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
			searchMoreItem = ReaderThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
			searchTextItem = ReaderThemeParser.themeDict.get("Search_Results_Cell");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public int getCount() {
		// Rows are identified by position alone, since getItem and getItemId return null and 0.
		return teacherResourcesDataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}


	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and the passed convertView is discarded, so no state
		// from an earlier row carries over.
		convertView = LayoutInflater.from(readerAct).inflate(R.layout.assessment_list_row, null);
		String title = null;
		String pageNo=null ;
		int pageNo1 =0;
		try {
			//get the values
			title = String.valueOf(teacherResourcesDataList.get(position).getTitle());
			// A spine id such as page12 becomes 12. The spine map is keyed by the zero-based index
			// as a string, so 12 looks up key 11, and its value, say 15, becomes the shown page. A
			// cover id skips the lookup and keeps pageNo as cover.
			pageNo = String.valueOf(teacherResourcesDataList.get(position).getSpineId()).replace("page", "");
			if(!pageNo.equalsIgnoreCase("cover")){
				pageNo = readerAct.annotationsSpineHashMap.get(String.valueOf((Integer.parseInt(pageNo)-1)));
				pageNo1 = Integer.parseInt(pageNo);
			}
		} catch (Exception e) {
			// Reached when the spine id is not numeric or the map has no entry, because parseInt
			// on the missing value throws. The database value gets 1 added, so 0 shows as 1 and -1
			// becomes 0, which hides the number below. This fallback is not inside a try.
			e.printStackTrace();
			// Fall back to the page number stored for the resource in the database
			pageNo = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumberForResources(readerAct.productID,teacherResourcesDataList.get(position).getSpineId());
			pageNo1  = Integer.parseInt(pageNo)+1;
		}
		
		LinearLayout textbg = (LinearLayout) convertView.findViewById(R.id.reader_assesment_child_bg);
		TextView tv = (TextView) convertView.findViewById(R.id.titleListingItem);
		TextView pNo = (TextView) convertView.findViewById(R.id.pageNumber);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iconImageView);
		// Colours come from each entry's normal-state colour string; a missing entry leaves the
		// layout's colour.
		if (bgItem != null) {
			textbg.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor()
					.getNormalColor()));
		}
		if (textItem != null) {
			tv.setTextColor(Color.parseColor(textItem.getTextColor()
					.getNormalColor()));
		}
		if (dateItem != null) {
			pNo.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));
		}
		try {
			
			// Each branch reads a per-type theme entry into a local that hides the groupItem
			// field; a missing entry or image throws, is caught below, and leaves the layout's
			// icon in place.
			if(resourceType.equalsIgnoreCase("Assessment")){
				imageView.setVisibility(View.GONE);
			}else if(resourceType.equalsIgnoreCase("Text")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Text"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(resourceType.equalsIgnoreCase("Image")){
				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Image"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());


			}else if(resourceType.equalsIgnoreCase("Audio")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Audio"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(resourceType.equalsIgnoreCase("Video")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Video"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(resourceType.equalsIgnoreCase("Document")){

				// Document rows choose the icon from the item's MIME type rather than from
				// resourceType.
				setChildImageIcon(imageView,teacherResourcesDataList.get(position).getMimeType());
			} else if(resourceType.equalsIgnoreCase("Animation")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Animation"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			} else if(resourceType.equalsIgnoreCase("Web Link")){ 

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Link"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A cover row keeps its literal text; any other row shows pageNo1, the resolved number.
		if(!pageNo.equalsIgnoreCase("cover")){
			pageNo = String.valueOf(pageNo1);
		}

		final LinearLayout childBgLayout =  (LinearLayout) convertView.findViewById( R.id.reader_assesment_child_bg );;
		tv.setText(title);
		// Screen readers announce the resource type on one line and the title on the next.
		tv.setContentDescription(resourceType+"\n"+title);
		
		// A page of 0, including a -1 database fallback, shows empty text and sets no page content
		// description; the cover text is shown as is.
		if(!pageNo.equals("0")){
			pNo.setText(""+pageNo);	
			pNo.setContentDescription("\nPage Number "+pageNo);
		}else{
			pNo.setText("");
		}


		childBgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The page is read again from the database at tap time, not taken from the
				// displayed text. Only 0 moves the reader, to page 1 through the +1 offset; -1
				// skips the move, and any other value only opens the drawer. Every branch opens
				// the drawer with the teacher flag as given.
				String pageNumber = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumberForResources(readerAct.productID,teacherResourcesDataList.get(position).getSpineId());
				if(pageNumber.equals("0") || pageNumber.equals("-1")){

					if(!pageNumber.equals("-1")){
						int pgNo = Integer.parseInt(pageNumber);
						readerAct.moveToPage(pgNo+1);
					}

					if(isTeacherResourcesEnable)
						ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition,position,true);
					else
						ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition,position,false);


				}else{

					if(isTeacherResourcesEnable)
						ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition,position,true);
					else
						ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition,position,false);


				}
				// The resources screen is closed through its static activity reference after the
				// drawer is loaded.
				ResourcesTabsActivityTemp.activity.finish();
			}
		});

		// The focus event is only scheduled when the static header-tab flag is set and row 0 is
		// built while firstTimeSendFocus is still true.
		if(ResourcesTabsActivityTemp.isClickableFromHeaderTab){


			if (firstTimeSendFocus && position == 0) {

				// Cleared before posting, so later getView calls for row 0, made whenever the list
				// redraws, queue no further events.
				firstTimeSendFocus = false;

				final Runnable task = new Runnable() {
					@Override
					public void run() {
						childBgLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
					}
				};
				// The event is sent on the UI thread after 500 ms.
				childBgLayout.postDelayed(task, 500);
			}
		}
		return convertView;
	}


	/**
	 * Maps a MIME type to a theme icon by exact, case-sensitive match, with several types sharing
	 * one icon: application/doc, application/rtf and application/msword all use the Word entry. A
	 * null type or missing theme entry throws and is only logged, and an unmatched type leaves the
	 * icon unchanged.
	 */
	void	setChildImageIcon(ImageView imageView, String type){

		try {


			if(type.equals("application/doc") || type.equals("application/rtf")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("application/pdf")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_PDF"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("audio/mpeg") || type.equals("audio/mp3")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Audio"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("video/mp4") || type.equals("video/quicktime")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Video"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("image/png") || type.equals("image/jpeg") || type.equals("image/jpg")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Image"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("application/html")){

				// application/html is shown with the Animation icon, and application/hta below
				// with the Link icon.
				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Animation"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("application/hta")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Link"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("application/vnd.ms-powerpoint")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_PPT"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());


			}else if(type.equals("text/contentnote") || type.equals("text/plain")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Text"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());


			}else if(type.equals("application/msword")){

				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());

			}else if(type.equals("application/vnd.ms-excel") || type.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || type.equals("application/vnd.openxmlformats-officedocument")){

				// The legacy Excel type and both Open XML spreadsheet types share the XLS icon.
				ThemeItem groupItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_XLS"); 
				AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


}
