/*
 * Shows one reader page or a two-page spread. init(), run from onCreateView, loads the page's
 * highlights, notes, tap notes and drawings from the offline database, sizes the web view for the
 * current orientation, shows screenshot placeholders and wires up the bookmark buttons and the
 * drawing tool. loadCurrentPage() then picks a reflowable, two-page or single-page HTML layout and
 * loads it into the web view. Drag, touch and long-click events create, move and open tap-note
 * icons. Bookmark toggles write insert or delete records and mirror them in the activity's
 * bookmarksDict. pageIndex, contentInfo and contentInfo2 must be set before the view is created.
 */
package com.telraria.magicbox.reader.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.MagicBoxWebView;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.MemoryClear;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderAddNoteActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.clients.ReaderLaunchBrowserClient;
import com.telraria.magicbox.reader.constants.ReaderConstants;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.contentNotes.utils.OnTapNoteUtils;
import com.telraria.magicbox.reader.drawingTool.DrawingToolDragHandler;
import com.telraria.magicbox.reader.drawingTool.DrawingToolUtils;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.managers.LazyLoadPages;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.smil.SMILXMLParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drag, touch and long-click listener. Each handler branches on which view raised
 * the event: the root layout, the web view, or a note ImageView.
 */
@SuppressLint("ClickableViewAccessibility")
public class ReaderFragment extends Fragment implements
		View.OnDragListener,View.OnTouchListener,View.OnLongClickListener {

	private static final int FILECHOOSER_RESULTCODE = 1;
	private static final int INPUT_FILE_REQUEST_CODE = 1;

	/**
	 * Assigned in onCreateView from the static ReaderLaunchActivity.readerLaunchActivity, not from
	 * getActivity(). Most methods here dereference it, so they must not run before onCreateView.
	 */
	public ReaderLaunchActivity readerAct;
	public RelativeLayout view;

	/**
	 * Native page size from contentInfo, overwritten by contentInfo2 when a right page exists. For
	 * reflowable content setPageControls replaces it with the web view's layout size. These values
	 * drive the aspect-ratio math in setLandscapeSizeParams and setPortraitSizeParams.
	 */
	public double pageWidth;
	public double pageHeight;
	/**
	 * Web view zoom scale. It is read in onActivityCreated and again 500 ms after each
	 * resetScaleFactor call; a value above 1 makes resetScaleFactor zoom out.
	 */
	public float currScaleFactor;
	/**
	 * Computed web view sizes per orientation. A value that truncates to 0 means not yet computed,
	 * which is how onConfigurationChanged and setPageControls decide whether to call the size
	 * calculators.
	 */
	public double landscapeWidth;
	public double landscapeHeight;
	public double portraitWidth;
	public double portraitHeight;

	public ProgressBar pageLoader;
	public Button pageAudioPlayBtnLeft;
	public Button pageAudioPlayBtnRight;
	public Button rightPageBookmark;
	public Button leftPageBookmark;
	public Button dragBtn;
	public RelativeLayout drawingLayout;
	public LinearLayout eraserLayout;
	public LinearLayout colorLayout;
	public LinearLayout selectToolsLayout;
	public LazyLoadPages lazyLoadTask;
	public ImageButton penBtn;
	public ImageButton highlighterBtn;
	public ImageButton highlightColorBtn;
	public ImageButton erasorBtn;
	public Button redColor; 
	public Button yellowColor;
	public Button blueColor;
	public Button greenColor;
	public Button violetColor;
	public Button closeToolBtn;
	public Button editTool;
	public ImageButton eraseAll;
	public ImageButton eraseDrag;
	
	public AlertDialog saveDrawingAlert;
	public AlertDialog eraseDrawingAlert;

	/**
	 * Index of the first page shown. The annotation queries in init use pageIndex and pageIndex +
	 * 1. Bookmarks, note object ids and iframe ids use pageIndex + 1 for the left page and
	 * pageIndex + 2 for the right page.
	 */
	public int pageIndex = 0;
	/**
	 * contentInfo describes the left (or only) page and contentInfo2 the right page of a spread.
	 * Either may be null, and many methods branch on that.
	 */
	public ContentInfo contentInfo;
	public ContentInfo contentInfo2;


	/**
	 * Element ids built in init as "iframe" + (pageIndex + 1) and "iframe" + (pageIndex + 2); for
	 * example, pageIndex 4 gives iframe5 and iframe6.
	 */
	public String iFrameid;
	public String iFrameid2;

	/**
	 * Screenshot file paths from HTMLPageCreator.getScreenShotName. They are decoded on a worker
	 * thread by resetScreenShots and resetScreenShots2 and shown behind the web view.
	 */
	private String screenShotName;
	private String screenShotName2;
	public ImageView screenshotImageView;
	public ImageView screenshotImageView2;

	public MagicBoxWebView readerWebView;
	public ReaderLaunchBrowserClient webClient;

	/**
	 * currDraggingImageView is set when a long click starts a note drag. currImageViewHighLighted
	 * is set on touch down and cleared once the note editor is opened.
	 */
	public View currDraggingImageView;
	public ImageView currImageViewHighLighted;
	public String textToBookmark;
	public ThemeItem tapNoteItem;
	public ThemeItem tapNoteTransitionItem;
	/**
	 * Native page height. The load methods compare it with viewHeight to decide whether to change
	 * the web view zoom settings.
	 */
	double contentPageHeight;
	public ThemeItem drawingToolCloseItem;
	public ThemeItem bookmarkThemeItem;

	private RelativeLayout readerRelativeLayout;

	private Context mContext;
	/**
	 * Content notes keyed by transaction id. The field stays null until set or added, and the
	 * lookup methods treat null as an empty map.
	 */
	private Map<String, ContentNoteDataBean> mapContentNotesData;

	/**
	 * Per-page annotations read from the offline database in init. The unsuffixed fields belong to
	 * the left page (query index pageIndex) and the "2" fields to the right page (pageIndex + 1).
	 * The draw objects are cleared when the tenant hides the drawing tool.
	 */
	public JSONArray highlightsArray;
	public JSONArray notesArray;
	public JSONArray onTapNotesArray;
	public JSONObject leftPageDrawObj;
	public JSONObject rightPageDrawObj;
	public JSONArray highlights2Array;
	public JSONArray notes2Array;
	public JSONArray onTapNotes2Array;

	public OnTapNoteUtils onTapUtils;
	public DrawingToolUtils drawingUtils;

	/**
	 * Set by onLongClick when a note drag starts, so that the ACTION_UP which follows in onTouch
	 * does not open the note editor. onTouch clears it again.
	 */
	private boolean isImageViewLongClicked;

	public float mLastTouchX;
	public float mLastTouchY;
	public float mPosX;
	public float mPosY;
	public final int marginLevel = 100;
	/**
	 * Pointer id used by onTouch on ACTION_MOVE. It is never reassigned in this class, so the
	 * lookup is always for pointer id 0.
	 */
	public int mActivePointerId = 0;


	/**
	 * Available height set by the load methods and divided by contentPageHeight. For example,
	 * viewHeight 1200 with a page height of 1000 gives 1.2, which is above 1, so the zoom settings
	 * are changed.
	 */
	int viewHeight;
	/**
	 * Horizontal scroll and content height captured from the web view at the start of
	 * onConfigurationChanged, before it is resized.
	 */
	int webPreviousX;

	int webPreviousHeight;
	/**
	 * Copy of the most recently computed web view size, for whichever orientation was calculated
	 * last.
	 */
	private double imagePageHeight;
	private double imagePageWidth;
	private String imagePath;

	/**
	 * Scratch bookmark record shared by the bookmark methods. It holds the last record built,
	 * looked up or deleted.
	 */
	private JSONObject bookmarkAnno;
	// Actually flags as to whether the left and Right Bookmark are highlighted.
	private boolean isLeftBookmark;
	private boolean isRightBookmark;

	public SMILXMLParser smilxmlParser = new SMILXMLParser();

	// Color codes used by the drawing tool pallet
	public final String RED ="1";
	public final String YELLOW = "2";
	public final String BLUE = "3";
	public final String GREEN = "4";
	public final String VIOLET = "5";
	public boolean isColorPalletOpen = true;
	
	public boolean isErasorPalletOpen = true;
	public DrawingToolDragHandler drawingToolDragHandler  = new DrawingToolDragHandler(readerAct);
	
	public boolean isPen = true;
	public boolean isHighlter = false;
	
	public boolean isViewMode = true;
	// offset of the right page bookmark from pageIndex (1 for single page, 2 for two page view)
	private int rightBookMarkerValue;

	public boolean mIsDrawingButtonClicked;
	public boolean isDrawingPresent;

	private String mCameraPhotoPath;
	private ValueCallback<Uri[]> mFilePathCallback;
	private ValueCallback<Uri> mUploadMessage;
	private Uri mCapturedImageURI = null;

	//Launch ReaderFragment
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false, because the fragment framework adds the returned view
		// to the container itself.
		view = (RelativeLayout) inflater.inflate(
				R.layout.fragment_reader, container, false);
		AppLogs.e("onCreateView ReaderFragment");
		// Must be assigned before init runs below, because init reads the activity's database
		// handler, theme parser and view mode.
		readerAct = ReaderLaunchActivity.readerLaunchActivity;


		// initialize all fields
		init();
		System.out.println("On createView ReaderFragment");
		return view;
	}

	/**
	 * Handles three drag sources, told apart by their local state. The string "drawingtool" is the
	 * floating tool bar being moved, "notemenuitem" is a new note dragged from the menu, and a
	 * JSONObject is an existing note icon whose tag onLongClick passed along. The web view and
	 * root branches return true so those views keep receiving the drag.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onDrag(View v, DragEvent event) {
		// When a tool-bar drag enters the root view, the real tool bar is hidden so only the drag
		// shadow shows. ACTION_DRAG_ENDED on the web view makes it visible again.
		if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED && event.getLocalState().equals("drawingtool")) {
			if(v.equals(view)) {
				drawingLayout.setVisibility(View.INVISIBLE);
			}
		}
    	if(event.getAction() == DragEvent.ACTION_DRAG_LOCATION && event.getLocalState().equals("drawingtool")) {
    	    // keep the drawing tool inside the fragment bounds
			float x = event.getX();
			float y = event.getY();
			// The tool bar is treated as 400dp wide and 45dp high, and x and y are clamped so it
			// stays inside the view. For example, in a 1000px-wide view with a 400px tool bar, x =
			// 800 becomes 600.
			float drawingToolHeight = AppUtil.convertDpToPixel((float) 45, readerAct.getApplicationContext());
			float drawingToolWidth = AppUtil.convertDpToPixel(400, readerAct.getApplicationContext());
			int readerFragmentViewHeight = view.getHeight();
			int readerFragmentViewWidth = view.getWidth();

			if(!((readerFragmentViewHeight - y) > drawingToolHeight)) {
				y = readerFragmentViewHeight - drawingToolHeight;
			}
			// This check runs after the upper clamp, so a view smaller than the tool bar still
			// yields 0 rather than a negative margin.
			if(y <= 0) {
				y = 0;
			}
			if(!((readerFragmentViewWidth - x) > drawingToolWidth)) {
				x = readerFragmentViewWidth - drawingToolWidth;
			}
			if(x <= 0) {
				x = 0;
			}
			System.out.println("X: after "+x);
			System.out.println("Y: after "+y);
			// The tool bar is moved by giving it new RelativeLayout params whose left and top
			// margins are the clamped x and y.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)AppUtil.convertDpToPixel((float) 400, readerAct), LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins((int)x, (int)y, 0, 0);
			drawingLayout.setLayoutParams(lp);		
    	}
		// On the web view this branch handles note drops and re-shows the tool bar after its drag
		// ends. It returns true for every action so the web view keeps getting drag events.
		if(v.equals(readerWebView)){
			System.out.println("Deps : eventresult--> "+ event.getResult() +" : "+ event.getAction());
			switch(event.getAction()){
			
			case DragEvent.ACTION_DROP:
				Object myLocalState = event.getLocalState();
				float newImageViewX;
				float newImageViewY;
				if (myLocalState instanceof JSONObject) {
					// an existing note was moved
					JSONObject noteObj = (JSONObject) myLocalState;
					newImageViewX = event.getX();
					newImageViewY = event.getY();
					// The icon is found by its tag, which is the same JSONObject that onLongClick
					// passed as local state.
					ImageView noteImgView = (ImageView) v.findViewWithTag(noteObj);
					// Index 0 is the width and index 1 the height for the current orientation.
					double[] pageHeightWidthArray = setPageHeightWidth();
					float pageWidth_f = (float)pageHeightWidthArray[0];
					float pageHeight_f = (float)pageHeightWidthArray[1];
					// Half the spread width is the boundary between the left page and the right
					// page.
					int pageWidth_In_i = (int)(pageHeightWidthArray[0] / 2);
					int objId = 0;
					// In a fixed-layout spread, the drop x picks the page: the left half is object
					// id pageIndex + 1 and the right half is pageIndex + 2. A note dropped on a
					// page other than its own object_id is shown again unmoved, and the drop ends
					// there.
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){
						if(newImageViewX < pageWidth_In_i){
							objId = pageIndex+1;
						}else{
							objId = pageIndex+2;
						}
						int objectId = noteObj.optInt("object_id");
						if(objectId != objId){
							onTapUtils.setTapNoteImageFor(noteImgView, false);
							noteImgView.setVisibility(View.VISIBLE);
							return true;
						}
					}
					
					// Offsets of 75dp and 50dp stop the icon from being placed past the bottom and
					// right edges. For example, on an 800px-high page with a 150px offset, y = 790
					// is clamped to 650.
					float offSetHeight = AppUtil.convertDpToPixel((float)75, readerAct.getApplicationContext());
					float offSetWidth = AppUtil.convertDpToPixel((float)50, readerAct.getApplicationContext());
					
					if(newImageViewY >= pageHeightWidthArray[1] - offSetHeight){
						newImageViewY = (float)(pageHeightWidthArray[1] - offSetHeight);
					}
					
					if(newImageViewX >= pageHeightWidthArray[0] - offSetWidth){
						newImageViewX = (float)(pageHeightWidthArray[0] - offSetWidth);
					}
					
					// The icon is moved by its AbsoluteLayout x/y. Its top-left is shifted up and
					// left of the drop point: 50/50px for portrait-only builds, 40/30px otherwise.
					AbsoluteLayout.LayoutParams noteParams = (AbsoluteLayout.LayoutParams) noteImgView.getLayoutParams();
					if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
						noteParams.x = (int)newImageViewX - 50;
						noteParams.y = (int)newImageViewY - 50;
					}else {
						noteParams.x = (int) newImageViewX - 40;
						noteParams.y = (int) newImageViewY - 30;
					}
					noteImgView.setLayoutParams(noteParams);
					noteImgView.setVisibility(View.VISIBLE);
					onTapUtils.setTapNoteImageFor(noteImgView, false);
					
					// Saved coordinates are relative to a single page. In a spread the width is
					// halved, and a right-page drop has half the spread width subtracted; for
					// example, x 900 in a 1200px spread becomes 300 on a 600px page.
					if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){
						pageWidth_f = pageWidth_f / 2;
						if(objId == (pageIndex+2)){
							newImageViewX =  newImageViewX - pageWidth_In_i;
						}
					}
					onTapUtils.updateOnTapNoteLocation(noteObj, newImageViewX, newImageViewY, pageWidth_f, pageHeight_f);

				} else if (myLocalState.equals("notemenuitem")) {
					// a new note was dragged from the menu, it is added to the database
					newImageViewX = event.getX();
					newImageViewY = event.getY();
					// The icon is added to the web view before its page is known. It is removed
					// again below if that page has no content.
					ImageView onTapNoteImg = new ImageView(readerAct
							.getApplicationContext());
					double[] dropPageWidthHeightArray = setPageHeightWidth();
					float dropOffsetHeight = AppUtil.convertDpToPixel(
							(float) 75, readerAct.getApplicationContext());
					float dropOffsetWidth = AppUtil.convertDpToPixel(
							(float) 50, readerAct.getApplicationContext());

					if (newImageViewY >= dropPageWidthHeightArray[1]
							- dropOffsetHeight) {
						newImageViewY = (float) (dropPageWidthHeightArray[1] - dropOffsetHeight);
					}

					if (newImageViewX >= dropPageWidthHeightArray[0]
							- dropOffsetWidth) {
						newImageViewX = (float) (dropPageWidthHeightArray[0] - dropOffsetWidth);
					}
					float newX;
					int pageIndex2;
					// Both branches add the icon as page 1; only x differs. When pageIndex is -1,
					// x is shifted left by half the stored width.
					if (pageIndex == -1) {
						pageIndex2 = 1;
						newX = newImageViewX
								- (int) (dropPageWidthHeightArray[0] / 2);
						
						onTapUtils.addOnTapNoteImageView(onTapNoteImg,
								newX, newImageViewY, pageIndex2, false);
					} else {
						pageIndex2 = 1;
						newX = newImageViewX;
						onTapUtils.addOnTapNoteImageView(onTapNoteImg,
								newX, newImageViewY, pageIndex2, false);
					}

					// In a fixed-layout spread, a drop in the right half becomes page 2 and x is
					// made relative to that page. A drop on a side whose ContentInfo is null
					// removes the icon and ends the drop without opening the editor.
					if (HTMLPageCreator.isTwoPageView(readerAct)
							&& !readerAct.isReflowable) {
						int pageWidth2 = (int) (dropPageWidthHeightArray[0] / 2);
						if (newImageViewX >= pageWidth2) {
							pageIndex2 = 2;
							newImageViewX = newImageViewX - pageWidth2;
							if (contentInfo2 == null) {
								readerWebView.removeView(onTapNoteImg);
								return true;
							}
						} else {
							if (contentInfo == null) {
								readerWebView.removeView(onTapNoteImg);
								return true;
							}
						}
					}

					// Opens the note editor in tap-note mode with the clamped, page-relative
					// position and the page slot (1 or 2).
					Intent iAddNote = new Intent(
							readerAct.getApplicationContext(),
							ReaderAddNoteActivity.class);
					Bundle mBund = new Bundle();
					mBund.putBoolean("ontapnote", true);
					mBund.putFloat("coord_x", newImageViewX);
					mBund.putFloat("coord_y", newImageViewY);
					mBund.putInt("page_index", pageIndex2);
					iAddNote.putExtras(mBund);
					startActivity(iAddNote);

				} else if (myLocalState.equals("drawingtool")) {
					return false;
				}
				break;

			// The tool bar is made visible through post, so the change runs from the message queue
			// after this event has been handled.
			case DragEvent.ACTION_DRAG_ENDED:
				if (event.getLocalState().equals("drawingtool")) {
					drawingLayout.post(new Runnable() {
						@Override
						public void run() {
							drawingLayout.setVisibility(View.VISIBLE);
						}
					});
				}
				break;
			default:
				//Do nothing
			}
			
			return true;
			
		}else if(v.equals(view)){
			System.out.println("<<-->> On Drop");
			if(event.getAction() == DragEvent.ACTION_DROP && event.getLocalState().equals("notemenuitem")){
				double[] width_height_array = setPageHeightWidth();
				float newImageViewX = (float) (width_height_array[0] - AppUtil.convertDpToPixel(50, readerAct));
				float newImageViewY = AppUtil.convertDpToPixel(120, readerAct);
				int pageIndex2 = 0;
				Log.d("MAGICBOX", "Drop :(X = " + newImageViewX + ", Y = " + newImageViewY);

				// In a fixed-layout spread the note goes on the right page (slot 2). Nothing is
				// added if there is no right page.
				if(HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable){
					pageIndex2 = 2;
					if(contentInfo2 == null){
						return true;
					}
				}else{
					pageIndex2 = 1;
				}
								
				ImageView onTapNoteImg = new ImageView(readerAct.getApplicationContext());
				onTapUtils.setTapNoteImageFor(onTapNoteImg, true);
				onTapUtils.addOnTapNoteImageView(
							onTapNoteImg, newImageViewX, newImageViewY, pageIndex+pageIndex2,
							true);
				
				 // The x sent to the editor is page-relative. In a spread, half the width is
				 // subtracted; for example, width 1200 with 50dp = 100px gives x 1100 in the web
				 // view and 500 on the right page.
				 float x_coord = newImageViewX;
				 
				 if (HTMLPageCreator.isTwoPageView(readerAct) && !readerAct.isReflowable) {
					x_coord = (float) (newImageViewX - (width_height_array[0] / 2));
				 }
				 	
				Intent iAddNote = new Intent(readerAct.getApplicationContext(),	ReaderAddNoteActivity.class);
				Bundle mBund = new Bundle();
				mBund.putBoolean("ontapnote", true);
				mBund.putFloat("coord_x", x_coord);
				mBund.putFloat("coord_y", newImageViewY);
				mBund.putInt("page_index", pageIndex2);
				iAddNote.putExtras(mBund);
				startActivity(iAddNote);				
			}
			
			return true;
		}else if(v instanceof ImageView && event.getAction() == DragEvent.ACTION_DRAG_ENDED){
			if(!event.getResult()){ //if the drop fails, show the note again
				v.setVisibility(View.VISIBLE);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns {width, height} of the web view size for the activity's stored orientation, without
	 * changing any field. Both are 0 until the matching size calculator has run.
	 */
	public double[] setPageHeightWidth(){
		double height;
		double width;
		if(readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE){
			height = landscapeHeight;
			width = landscapeWidth;
		}else{
			height = portraitHeight;
			width = portraitWidth;
		}
		
		return new double[]{width,height}; 
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) { 
		if(v instanceof ImageView){
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				System.out.println("-------------DOWN");
				isImageViewLongClicked = false;
				currImageViewHighLighted = (ImageView) v;
				onTapUtils.setTapNoteImageFor(currImageViewHighLighted, true);
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Move only checks whether the pointer lies beyond both page dimensions. Any
				// exception from reading the pointer is caught and printed, so the switch
				// continues.
				final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActivePointerId);
		        try{
		        	final float x = MotionEventCompat.getX(event, pointerIndex);
		        	final float y = MotionEventCompat.getY(event, pointerIndex);
		        	if (x > pageWidth && y > pageHeight) {
		        		return false;
		        	}
		        } catch(Exception e) {
		        	e.printStackTrace();
		        }
				break;

			case MotionEvent.ACTION_UP:
				System.out.println("---------------UP");
				/*
				 * If an item is dragged and dropped, then we should not open
				 * the Note
				 */
				if (isImageViewLongClicked) {
					// Clears the flag so the next tap opens the note normally.
					isImageViewLongClicked = !isImageViewLongClicked;
					break;
				}

				// A note icon's tag is its JSONObject. The activity keeps it as the note to update
				// while the editor runs in "update" mode.
				final Object dragObj = v.getTag();

				if (dragObj != null && dragObj instanceof JSONObject) {
					readerAct.toUpdateNoteObj = (JSONObject) dragObj;
					Intent insertNote = new Intent(
							readerAct.getApplicationContext() ,
							ReaderAddNoteActivity.class);
					Bundle mBund = new Bundle();
					mBund.putBoolean("ontapnote", true);
					mBund.putString("ACTION", "update");
					insertNote.putExtras(mBund);
					startActivity(insertNote);
					onTapUtils.setTapNoteImageFor((ImageView) v, false);
					currImageViewHighLighted = null;
				}
				break;
			}

		}

		return false;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	public static void setAccessibilityTraversalAfter(View host, int viewId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			host.setAccessibilityTraversalAfter(viewId);
		}
	}
	
	/**
	 * Removes every tap-note icon when the fragment's view is destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		onTapUtils.deleteAllOnTapNotes();
	}

	/**
	 * Starts a drag of a note icon with its tag as local state, which onDrag uses to find and move
	 * it. The icon is hidden during the drag, and the flag stops onTouch's ACTION_UP from opening
	 * it. Returns false, leaving the long click unconsumed.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onLongClick(View v) {
		if(v instanceof ImageView){
			// The ClipData is empty because the payload travels only in the local state, which
			// reaches listeners in the same activity.
			ClipData data = ClipData.newPlainText("", "");
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
			v.startDrag(data, shadowBuilder, v.getTag(), 0);
			isImageViewLongClicked = true;
			v.setVisibility(View.INVISIBLE);
			currDraggingImageView = v;
		}
		return false;
	}
	
	/**
	 * Captures the web view's starting zoom scale. readerWebView is already set, because init ran
	 * during onCreateView.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		this.currScaleFactor = readerWebView.getScale();
		System.out.println("<<--!>>> currScaleFactor onActivityCreated "+this.currScaleFactor);
	}
	
	/**
	 * Zooms the web view out one step per zoomOut call until it returns false. Tap notes are
	 * repositioned only if at least one step happened, and the method always returns true.
	 */
	public boolean setInitialZoomForPage(){
		boolean translationDone = false;
		while (readerWebView.zoomOut()) {
			translationDone = true;
			System.out.print("Zooming Out");
	    }
		
		if(translationDone){
			onTapUtils.resetAllOnTapNotesOnZoom();
		}
		return true;
	}
	/**
	 * Rebuilds the layout for a new orientation. It resets zoom, hides both bookmarks, resizes the
	 * web view from cached or newly computed sizes, derives the right-bookmark offset, recreates
	 * the tap notes and reapplies bookmark state. readerAct.deviceOrientation is updated before
	 * the branches and bookmark calls that read it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		resetScaleFactor();
		
		int calculatedRightBookMark = 1;
		
		
		leftPageBookmark.setVisibility(View.GONE);
		rightPageBookmark.setVisibility(View.GONE);
		resetImageSettings();
		
		// Captured before the web view is resized.
		webPreviousHeight = readerWebView.getContentHeight();
		webPreviousX = readerWebView.getScrollX();
		readerAct.deviceOrientation = newConfig.orientation;
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Each orientation's size is computed only once. A value that truncates to 0 triggers
			// the calculation.
			if((int)landscapeWidth == 0 || (int)landscapeHeight == 0){
				setLandscapeSizeParams();
			}
			RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			webViewParams.width = (int)landscapeWidth;
			webViewParams.height = (int)landscapeHeight;
			readerWebView.setLayoutParams(webViewParams);
		}else if(newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT){
		
			if((int)portraitWidth == 0 || (int)portraitHeight == 0){
				setPortraitSizeParams();
			}

			readerWebView.getLayoutParams().width = (int)portraitWidth;
			readerWebView.getLayoutParams().height = (int)portraitHeight;
			RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			webViewParams.width = (int)portraitWidth;
			webViewParams.height = (int)portraitHeight;
			readerWebView.setLayoutParams(webViewParams);
		}
		
		// Sets the right-bookmark offset. It is 2 for a fixed-layout spread (view mode 2, or mode
		// 0 in landscape) and for all reflowable content, otherwise 1. For example, pageIndex 6 in
		// a spread checks bookmark key 8.
		if(!readerAct.isReflowable){
			if(readerAct.pageViewMode == 2
					|| (readerAct.pageViewMode == 0
							&& readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)){
				leftPageBookmark.setVisibility(View.VISIBLE);
				calculatedRightBookMark = 2;
			} else{
				leftPageBookmark.setVisibility(View.GONE);
				calculatedRightBookMark = 1;
			}	
		}else {
			leftPageBookmark.setVisibility(View.VISIBLE);
			calculatedRightBookMark = 2;
		}
		System.out.println("-----------onconfig change---------");
		rightBookMarkerValue = calculatedRightBookMark;
		// Tap-note icons are removed and, when hotspots are shown, created again, so they are
		// placed for the new web view size.
		onTapUtils.deleteAllOnTapNotes();
		if(ReaderConstants.isShowHotspots){
			onTapUtils.populateOntapNotes();
		}
		setBookMarksVisibilityOptions();
		setBookMarkStatusForPage();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * True when a shown page has a SMIL file name: only contentInfo in single view, either page in
	 * two-page view. Returns false whenever contentInfo is null, even if contentInfo2 has a SMIL
	 * file.
	 */
	public boolean isPageHavingSmil() {
		boolean hasSmil = false;

		boolean isTwoPage = HTMLPageCreator.isTwoPageView(readerAct);

		if (contentInfo == null) {
			return hasSmil;
		}

		if (!isTwoPage) {
			if (contentInfo.getSmilFileName() != null) {
				hasSmil = true;
			}
		} else {

			if (isTwoPage && contentInfo != null) {
				if (contentInfo.getSmilFileName() != null) {
					hasSmil = true;
				}
			}

			if (isTwoPage && contentInfo2 != null) {
				if (contentInfo2.getSmilFileName() != null) {
					hasSmil = true;
				}
			}
		}
		
		return hasSmil;
	}

	/**
	 * Returns null when no map has been set or the id is absent.
	 */
	public ContentNoteDataBean getContentNotesDataBean(final String transId) {
		if (mapContentNotesData == null) {
			return null;
		}
		return mapContentNotesData.get(transId);
	}

	public boolean isTransactionPresent(final String transId) {
		if (mapContentNotesData == null) {
			return false;
		}
		return mapContentNotesData.containsKey(transId);
	}

	/**
	 * Stores the given map itself, so later addContentNoteDataBeans calls write into the caller's
	 * map.
	 */
	public void setMapContentNotesData(Map<String, ContentNoteDataBean> mapContentNotesData) {
		this.mapContentNotesData = mapContentNotesData;
	}

	/**
	 * Merges notes into the map, creating it on first use. An empty argument returns early and
	 * leaves a null map null. Duplicate ids take the new bean. mapNotesData must not be null.
	 */
	public void addContentNoteDataBeans(Map<String, ContentNoteDataBean> mapNotesData) {
		if (mapNotesData.size() == 0) {
			return ;
		}
		if (mapContentNotesData == null) {
			mapContentNotesData = new HashMap<String, ContentNoteDataBean>();
		}
		mapContentNotesData.putAll(mapNotesData);
	}
	
	/************************************************************************************
	 * Methods for content loading
	 *************************************************************************************/
	public void loadCurrentPage() {
		// Page controls are set first because the loaders read the web view size fields. Then the
		// layout is chosen: reflowable chapter HTML; two pages for view mode 2 or mode 0 in
		// landscape; loadTwoPagesforhdpi for mode 1 in landscape with density id "5"; otherwise a
		// single fixed page.
		setPageControls();
		readerAct.pager.setPagingEnabled(true);
		if (readerAct.isReflowable) {
			loadReflowable();
		} else {
			if (readerAct.pageViewMode == 2) {
				loadTwoPages();
			} else if (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				loadTwoPages();
			} else if (readerAct.pageViewMode == 1 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE
					&& (AppUtil.getDeviceDensityId().equalsIgnoreCase("5"))) {
				loadTwoPagesforhdpi();
			} else {
				loadFixedLayoutSinglePage();
			}
		}
	}
	
	/**
	 * For reflowable content the loader's visibility is left unchanged.
	 */
	public void hideLoader() {
		if (!readerAct.isReflowable) {
			pageLoader.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The page size is taken from the right page when present, otherwise from the left. The web
	 * view gets the cached size for the resources' orientation, computed first if it is 0.
	 * Reflowable content then takes the web view size as its page size.
	 */
	public void setPageControls() {
		if (contentInfo != null) {
			this.pageWidth = contentInfo.getPageWidth();
			this.pageHeight = contentInfo.getPageHeight();
		}
		
		if (contentInfo2 != null) {
			this.pageWidth = contentInfo2.getPageWidth();
			this.pageHeight = contentInfo2.getPageHeight();
		}
		
		if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if((int)landscapeWidth == 0 || (int)landscapeHeight == 0){
				setLandscapeSizeParams();
			}
			readerWebView.getLayoutParams().width = (int)landscapeWidth;
			readerWebView.getLayoutParams().height = (int)landscapeHeight;
		} else {

			if((int)portraitWidth == 0 || (int)portraitHeight == 0){
				setPortraitSizeParams();
			}
			readerWebView.getLayoutParams().width = (int)portraitWidth;
			readerWebView.getLayoutParams().height = (int)portraitHeight;
		}

		if (readerAct.isReflowable) {
			this.pageWidth = readerWebView.getLayoutParams().width;
			this.pageHeight = readerWebView.getLayoutParams().height;
		}
	}
	
	/**
	 * Requires contentInfo. The generated chapter HTML is loaded with the page's base URL, so
	 * relative resource paths resolve against it.
	 */
	public void loadReflowable() {
		readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(),
				HTMLPageCreator.getReflowableChapterHTML(readerAct), contentInfo.getType(), "utf-8",
				null);
	}
	
	/**
	 * Loads the single-page HTML. viewHeight is the portrait height, or the landscape height when
	 * portrait is 0. Nothing is loaded when contentInfo is null or either height is 0.
	 */
	public void loadTwoPagesforhdpi() {
		viewHeight = (int) portraitHeight;
		if (viewHeight == 0) {
			viewHeight = (int) landscapeHeight;
		}
		if (contentInfo == null) {
			return;
		}
		contentPageHeight = contentInfo.getPageHeight();
		if (viewHeight != 0 && contentPageHeight != 0) {
			if (viewHeight / contentPageHeight > 1) {
				WebSettings webSettings = readerWebView.getSettings();  
		        webSettings.setBuiltInZoomControls(true);   
		        webSettings.setUseWideViewPort(true);
		        webSettings.setLoadWithOverviewMode(true);
			}

			readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(),
					HTMLPageCreator.getSinglePageHTML(readerAct, this), "text/html", "utf-8",
					null);
		}

	}
	
	/**
	 * Density id "6" halves viewHeight and "5" subtracts 300 before the comparison. For example,
	 * portrait height 1600 on "5" gives 1300; against a 1000px page the ratio is 1.3, so built-in
	 * zoom, wide viewport and overview mode are turned on.
	 */
	public void loadFixedLayoutSinglePage() {
		viewHeight = (int) portraitHeight;
		if (viewHeight == 0) {
			viewHeight = (int) landscapeHeight;
		}		
		if (AppUtil.getDeviceDensityId().equalsIgnoreCase("6")) {
			viewHeight = (viewHeight / 2);
		}
		if (AppUtil.getDeviceDensityId().equalsIgnoreCase("5")) {
			viewHeight = (viewHeight - 300);
		}
		
		if (contentInfo == null) {
			return;
		}
		contentPageHeight = contentInfo.getPageHeight();
		if (viewHeight != 0 && contentPageHeight != 0) {
			if (viewHeight / contentPageHeight > 1) {
				WebSettings webSettings = readerWebView.getSettings();  
		        webSettings.setBuiltInZoomControls(true);   
		        webSettings.setUseWideViewPort(true);
		        webSettings.setLoadWithOverviewMode(true);
			}
			readerWebView.loadDataWithBaseURL(contentInfo.getBaseURL(), 
					HTMLPageCreator.getSinglePageHTML(readerAct, this), "text/html", "utf-8",null);
		}
	}
	
	/**
	 * Uses the left page's base URL, or the right page's when only that exists, so at least one
	 * ContentInfo must be set. contentPageHeight prefers the left page because it is assigned
	 * last. Here built-in zoom is enabled while wide viewport, overview mode and on-screen zoom
	 * controls are turned off.
	 */
	public void loadTwoPages() {
		String baseURL;
		if (contentInfo != null) {
			baseURL = contentInfo.getBaseURL();
		} else {
			baseURL = contentInfo2.getBaseURL();
		}

		viewHeight = (int) landscapeHeight;
		if (AppUtil.getDeviceDensityId().equalsIgnoreCase("6")) {
			viewHeight = viewHeight / 2;
		}
		if (AppUtil.getDeviceDensityId().equalsIgnoreCase("5")) {
			viewHeight = (int) landscapeWidth; 
			viewHeight = viewHeight / 2;	
		}
		if (contentInfo2 != null) {
			contentPageHeight = contentInfo2.getPageHeight();
		}
		if (contentInfo != null) {
			contentPageHeight = contentInfo.getPageHeight();
		}

		if (viewHeight != 0 || contentPageHeight != 0) {
			if (viewHeight / contentPageHeight > 1) {
				WebSettings webSettings = readerWebView.getSettings();  
		        webSettings.setBuiltInZoomControls(true);   
		        webSettings.setUseWideViewPort(false);
		        webSettings.setLoadWithOverviewMode(false);
		        webSettings.setDisplayZoomControls(false);
			}
			
			readerWebView.loadDataWithBaseURL(baseURL,
					HTMLPageCreator.getTwoPageHTML(readerAct, this), "text/html", "utf-8",
					null);
		}
	}
	
	/**
	 * Fits the page's aspect ratio into the screen minus the status bar. In modes 0 and 2, each
	 * page gets half the screen width and its height follows pageHeight/pageWidth. If too tall,
	 * the height is capped and the width recomputed, then doubled for the spread. For example, a
	 * 2000x1200 screen, 50px status bar and 600x800 page give 1000, then 1333, capped to 1150,
	 * width 862.5, doubled to 1725.
	 */
	private void setLandscapeSizeParams() {

		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		int width = size.x;
		int height = size.y;

		int[] textSizeAttr = new int[] { R.attr.actionBarSize };
		int actionBarHeight = -1;
		TypedArray a = getContext()
				.obtainStyledAttributes(textSizeAttr);

		actionBarHeight = a.getDimensionPixelSize(0, actionBarHeight);
		a.recycle();

		// Only the status bar height is subtracted from the available screen height.
		height = height - readerAct.statusBarHeight;
		switch (readerAct.pageViewMode) {

		case 0:
			landscapeWidth = ((width / 2));
			landscapeHeight = ((pageHeight / pageWidth) * landscapeWidth);
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = ((pageWidth / pageHeight) * landscapeHeight);

			}
			landscapeWidth = landscapeWidth * 2;

			break;
		case 1:
			landscapeWidth = width;
			landscapeHeight = ((pageHeight / pageWidth) * landscapeWidth);
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = ((pageWidth / pageHeight) * landscapeHeight);

			}

			// In Chromebook environments, mode 1 uses the full screen size regardless of the
			// page's aspect ratio.
			if(AppUtil.isChromebookEnvironment()) {
				landscapeWidth = width;
				landscapeHeight = height;
			}

			break;

		case 2:
			landscapeWidth = (width / 2);
			landscapeHeight = ((pageHeight / pageWidth) * landscapeWidth);
			if (landscapeHeight > height) {
				landscapeHeight = height;
				landscapeWidth = ((pageWidth / pageHeight) * landscapeHeight);

			}
			landscapeWidth = landscapeWidth * 2;
			
			break;
		}
		// Now round the values for height as it has issues with some
		// devices
		if ((int) landscapeHeight == 0)
			landscapeHeight = height;
		// Falls back to the screen size when a dimension truncates to 0. A zero page size does
		// this: 0/0 gives NaN, and (int) NaN is 0.
		if ((int) landscapeWidth == 0)
			landscapeWidth = width;

		// Keeps a copy of the size just computed.
		imagePageWidth = landscapeWidth;
		imagePageHeight = landscapeHeight;

		AppLogs.e("landscapeWidth, landscapeHeight", landscapeWidth + " ::: " + landscapeHeight);

	}
	
	/**
	 * The same fit as landscape, but every mode starts from the full screen width, and mode 2 then
	 * halves the fitted height. For example, a 1200x2000 screen, 50px status bar and 600x800 page
	 * give 1200x1600, which is under 1950 high; mode 2 gives 1200x800.
	 */
	private void setPortraitSizeParams() {

		Display display = readerAct.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		int width = size.x;
		int height = size.y;

		int[] textSizeAttr = new int[] { R.attr.actionBarSize };
		int actionBarHeight = -1;
		TypedArray a = getContext()
				.obtainStyledAttributes(textSizeAttr);

		actionBarHeight = a.getDimensionPixelSize(0, actionBarHeight);
		a.recycle();
		height = height - readerAct.statusBarHeight;
		switch (readerAct.pageViewMode) {

		case 0:
			portraitWidth = width;
			portraitHeight = (((pageHeight / pageWidth) * portraitWidth));
			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = (((pageWidth / pageHeight) * portraitHeight));

			}
			break;
		case 1:

			portraitWidth = width;
			portraitHeight = (((pageHeight / pageWidth) * portraitWidth));
			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = ((pageWidth / pageHeight) * portraitHeight);

			}
			break;

		case 2:

			portraitWidth = width;
			
			portraitHeight = (((pageHeight / pageWidth) * portraitWidth));
			if (portraitHeight > height) {
				portraitHeight = height;
				portraitWidth = (((pageWidth / pageHeight) * portraitHeight));

			}
			portraitHeight = (portraitHeight / 2);
			break;
		}
		// Now round the values for height as it has issues with some
		// devices
		if ((int) portraitHeight == 0){
			portraitHeight = height;
		}
		if ((int) portraitWidth == 0){
			portraitWidth = width;
		}

		imagePageWidth = portraitWidth;
		imagePageHeight = portraitHeight;
	}
	
	/**
	 * When the last known scale exceeds 1, zooms out fully on the UI thread. The scale is read
	 * again 500 ms later, after the queued zoom-out has run, and stored as currScaleFactor.
	 */
	public void resetScaleFactor(){
		System.out.println("<<--!>>> currScaleFactor resetScaleFactor"+this.currScaleFactor);
		if(this.currScaleFactor > 1){
			readerAct.runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			    	 while (readerWebView.zoomOut()) {
			    		 System.out.print("Zooming Out");
			    	 }
			     }
			});
		}
		readerWebView.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	currScaleFactor = readerWebView.getScale();
		    }
		}, 500);
	}
	
	/**
	 * Requires readerAct, pageIndex, contentInfo and contentInfo2 to be set. Loads annotations,
	 * resolves views, sizes the web view, starts screenshot decoding, attaches the web client and
	 * drag listener, then builds the drawing-tool and tap-note utilities. onTapUtils is created
	 * last, so the drag and touch handlers that use it depend on init having finished.
	 */
	public void init() {
		view.setOnDragListener(this);
		new MemoryClear(3000, 3000).start();

		// Kept for visibleToolBarWithPageBookMark, which reads dimension resources through it.
		mContext = this.getContext();
		// Theme lookups are wrapped so that a failure only prints a stack trace and init
		// continues.
		try {
			tapNoteItem = readerAct.readerThemeParser.themeDict.get("Page_Note_Icon");
			bookmarkThemeItem = readerAct.readerThemeParser.themeDict.get("Page_Bookmark_Icon");
			tapNoteTransitionItem = readerAct.readerThemeParser.themeDict.get("Page_Note_Transition_Icon");
		}catch (Exception e){
			e.printStackTrace();
		}
		if (contentInfo != null){
			// Each page's queries are skipped when its ContentInfo is null, leaving those arrays
			// as they were.
			highlightsArray = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,
					PersistenceManager.getLoginDetails("userName"),
					pageIndex, false);
			notesArray = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(
   					readerAct.productID, PersistenceManager.getLoginDetails("userName"),
   					pageIndex, false);
			onTapNotesArray = readerAct.mreadOfflineDBHandler
    				.getNotesDataForOnTapNotes(readerAct.productID,
    						PersistenceManager.getLoginDetails("userName"),
    						pageIndex,false);
			leftPageDrawObj = readerAct.mreadOfflineDBHandler
					.getDrawingsDataForProduct(readerAct.productID,
							PersistenceManager.getLoginDetails("userName"), pageIndex);
		}

		if (contentInfo2 != null) {
			highlights2Array = readerAct.mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(readerAct.productID,
   					PersistenceManager.getLoginDetails("userName"),
   					pageIndex + 1, false);
			notes2Array = readerAct.mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(readerAct.productID,
					PersistenceManager.getLoginDetails("userName"),
					pageIndex + 1, false);
			onTapNotes2Array = readerAct.mreadOfflineDBHandler
    				.getNotesDataForOnTapNotes(readerAct.productID,
    						PersistenceManager.getLoginDetails("userName"),
    						pageIndex + 1,false);
			rightPageDrawObj = readerAct.mreadOfflineDBHandler
					.getDrawingsDataForProduct(readerAct.productID,
							PersistenceManager.getLoginDetails("userName"), pageIndex+1);
		}

		// A tenant without the drawing tool drops both drawing objects after they are loaded.
		if (!TenantReaderManager.getInstance().isDrawingToolVisible()) {
			rightPageDrawObj = null;
			leftPageDrawObj = null;
		}

		try {

			tapNoteItem = readerAct.readerThemeParser.themeDict.get("Page_Note_Icon");
			bookmarkThemeItem = readerAct.readerThemeParser.themeDict.get("Page_Bookmark_Icon");
			tapNoteTransitionItem = readerAct.readerThemeParser.themeDict.get("Page_Note_Transition_Icon");
			drawingToolCloseItem = readerAct.readerThemeParser.themeDict.get("Drawing_Tool_Close_Button");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// check the second page for TTS content
		if (contentInfo2 != null) {
			readerAct.checkForTwoPageTts();
		}else{
			if(readerAct!= null){
				readerAct.pageLevelTtsTwoPage.setVisibility(View.GONE);	
			}
			
		}

		// Assessment hotspot data for the first page is stored on the activity, with pageIndex
		// passed as a string.
		readerAct.assessmentDict = ReadOfflineDatabaseHandler
				.getInstance(readerAct).getAllAssessmentsHotspotData2(
						readerAct.productID, String.valueOf(pageIndex));

		if (contentInfo != null) {
			// ImageURL path
			screenShotName = HTMLPageCreator.getScreenShotName(contentInfo.getHref(),readerAct);
			
			// As in setPageControls, the right page's size wins when both pages exist.
			pageWidth = contentInfo.getPageWidth();
			pageHeight = contentInfo.getPageHeight();
		}
			
			
		if (contentInfo2 != null) {
			screenShotName2 = HTMLPageCreator.getScreenShotName(contentInfo2.getHref(),readerAct);

			pageWidth = contentInfo2.getPageWidth();
			pageHeight = contentInfo2.getPageHeight();
		}

		screenshotImageView = (ImageView) view.findViewById(R.id.screenshotImageView);
		screenshotImageView2 = (ImageView) view.findViewById(R.id.screenshotImageView2);
		screenshotImageView.setScaleType(ScaleType.FIT_XY);
		screenshotImageView2.setScaleType(ScaleType.FIT_XY);
		
		pageLoader = (ProgressBar) view.findViewById(R.id.readerLoader);
		// The loader is removed entirely when the tenant turns it off.
		if(!(TenantReaderManager.getInstance().ReaderPageLoaderVisible())){
			pageLoader.setVisibility(View.GONE);
		}
		
		leftPageBookmark = (Button) view.findViewById(R.id.leftPageBookmark);
		leftPageBookmark.setVisibility(View.GONE);
		
		rightPageBookmark = (Button) view.findViewById(R.id.rightPageBookmark);
		rightPageBookmark.setVisibility(View.GONE);
		
		// The left bookmark always uses slot 1, so its key is pageIndex + 1. The image is set
		// before the flag flips, and it is given the new state. Exceptions from deleteBookmark are
		// caught, so the button still changes state.
		leftPageBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLeftBookmark) {
					isLeftBookmark = false;
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, isLeftBookmark);
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
					try {

						deleteBookmark(1);

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, !isLeftBookmark);
					isLeftBookmark = true;
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
					addNewBookmark(1);
				}
			}
		});
		
		// The right bookmark uses rightBookMarkerValue as its slot: 2 in a spread, 1 otherwise.
		// The reflowable and fixed-layout branches carry out the same steps.
		rightPageBookmark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (readerAct.isReflowable) {
					if (isRightBookmark) {
						isRightBookmark = false;
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, isRightBookmark);
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
						try {

							deleteBookmark(rightBookMarkerValue);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, !isRightBookmark);
						isRightBookmark = true;
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
						addNewBookmark(rightBookMarkerValue);
					}
				} else {
					if (isRightBookmark) {
						isRightBookmark = false;
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, isRightBookmark);
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
						try {

							deleteBookmark(rightBookMarkerValue);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, !isRightBookmark);
						isRightBookmark = true;
						rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
						addNewBookmark(rightBookMarkerValue);
					}
				}
			}
		});
		
		// Sets the starting right offset. onConfigurationChanged recomputes it, and there it also
		// forces 2 for reflowable content.
		if (readerAct.pageViewMode == 2
				|| (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {

			rightBookMarkerValue = 2;

		} else {
			rightBookMarkerValue = 1;
		}

		readerWebView = (MagicBoxWebView) view.findViewById(R.id.readerWebView);

		// Sizes are recomputed here, replacing any cached values. The pageWidth and pageHeight set
		// above drive the aspect ratio.
		if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandscapeSizeParams();
		} else if (readerAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPortraitSizeParams();
		}

		// The width and height are written into the web view's existing params, and
		// setLayoutParams is called so a new layout pass is requested.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			webViewParams.width = (int)landscapeWidth;
			webViewParams.height = (int)landscapeHeight;
			readerWebView.setLayoutParams(webViewParams);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

			
			readerWebView.getLayoutParams().width = (int)portraitWidth;
			readerWebView.getLayoutParams().height = (int)portraitHeight;
			RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) readerWebView.getLayoutParams();
			webViewParams.width = (int)portraitWidth;
			webViewParams.height = (int)portraitHeight;
			readerWebView.setLayoutParams(webViewParams);
		}
		
		screenshotImageView = (ImageView) view.findViewById(R.id.screenshotImageView);
		screenshotImageView2 = (ImageView) view.findViewById(R.id.screenshotImageView2);
		screenshotImageView.setScaleType(ScaleType.FIT_XY);
		screenshotImageView2.setScaleType(ScaleType.FIT_XY);
		readerWebView.readerFragment = this;
		pageAudioPlayBtnLeft = (Button) view.findViewById(R.id.pageAudioBtnLeft);
		pageAudioPlayBtnLeft.setVisibility(View.GONE);
		
		pageAudioPlayBtnRight = (Button) view.findViewById(R.id.pageAudioBtnRight);
		pageAudioPlayBtnRight.setVisibility(View.GONE);
		

		// Reset the height and width for screenshot image
		resetImageSettings();

		// Screenshots are decoded only for fixed-layout pages and not in Chromebook environments.
		// Each page is decoded on its own background task.
		if(!AppUtil.isChromebookEnvironment()){
			if (contentInfo != null && !readerAct.isReflowable) {
				resetScreenShots(readerAct, screenShotName);
			}

			if (contentInfo2 != null && !readerAct.isReflowable) {
				resetScreenShots2(readerAct, screenShotName2);
			}
		}
		readerWebView.setWebInterface(this);
		webClient = new ReaderLaunchBrowserClient(this);
		readerWebView.setWebViewClient(webClient);
		
		// Drags over the web view go to onDrag's note-handling branch.
		readerWebView.setOnDragListener(this);
		
		dragBtn = (Button) view.findViewById(R.id.drag);	
		drawingLayout = (RelativeLayout) view.findViewById(R.id.drawing_tool);
		eraserLayout = (LinearLayout) view.findViewById(R.id.erasor_selector);
		colorLayout = (LinearLayout) view.findViewById(R.id.color_selector);
		selectToolsLayout = (LinearLayout) view.findViewById(R.id.select_tools);
		penBtn = (ImageButton) view.findViewById(R.id.pen);
		highlighterBtn = (ImageButton) view.findViewById(R.id.highlighter);
		highlightColorBtn = (ImageButton) view.findViewById(R.id.highlight_color);
		erasorBtn = (ImageButton) view.findViewById(R.id.erasor);
		closeToolBtn = (Button) view.findViewById(R.id.close_tool);
		editTool = (Button) view.findViewById(R.id.edit_tool);
		
		// The highlight colour starts as GREEN's code, kept in the button's tag.
		highlightColorBtn.setTag(GREEN);
		
		iFrameid = "iframe"+(pageIndex+1);
		iFrameid2 = "iframe"+(pageIndex+2);
		drawingUtils = new DrawingToolUtils(this, readerAct);
		// The drawing tool items are set up only for fixed-layout content.
		if(!readerAct.isReflowable){
			drawingUtils.setUpDrawingToolItems();
		}

		readerRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.readerRelativeLayout);

		// Tapping the content hides the soft keyboard. While the drawing tool is visible, a tap
		// only hides the bars. Otherwise, unless the tenant enables a toggle button, each tap
		// flips the toolbar and bottom bar, and the bookmarks move with the toolbar.
		readerRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.hideSoftKeyboard(readerAct);
				if (readerAct.isDrawingToolVisible) {
					if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
						readerAct.toolbar.setVisibility(View.GONE);
						inVisibleToolBarWithPageBookMark();
					}
					if (readerAct.bottomBar != null) {
						if(readerAct.bottomBar.getVisibility() == View.VISIBLE) {
							readerAct.bottomBar.setVisibility(View.GONE);
						}
					}
				} else {
					// toggle the toolbar and bottom bar when the content is tapped
					if (!TenantReaderManager.getInstance().isToggleButtonEnable()) {
							if (readerAct.toolbar != null) {
								if (readerAct.toolbar.getVisibility() == View.VISIBLE) {
									readerAct.toolbar.setVisibility(View.GONE);
									inVisibleToolBarWithPageBookMark();
								} else {
									readerAct.toolbar.setVisibility(View.VISIBLE);
									visibleToolBarWithPageBookMark();
								}
							}

						if (readerAct.bottomBar != null) {
							if (readerAct.bottomBar.getVisibility() == View.VISIBLE) {
								readerAct.bottomBar.setVisibility(View.GONE);
							} else {
								readerAct.bottomBar.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});

		// initialize page OnTap Notes

		onTapUtils = new OnTapNoteUtils(this, readerAct);
		// The page design is applied only once onTapUtils exists, since both are created at the
		// end of init.
		readerAct.readerThemeParser.setUpReaderPageDesign(this);

		// Change the accessibility traversal order on the reader activity
		setAccessibilityTraversalAfter(readerWebView, R.id.rightPageBookmark);
	}

	/* Moves the page bookmarks below the toolbar when the toolbar is visible */
	public void visibleToolBarWithPageBookMark(){
		// Sets the top margin of both bookmark buttons from the space left under the web view:
		// screen height minus portraitHeight and the action bar size. For example, a 1920px
		// screen, portraitHeight 1700 and a 112px action bar leave 108. That is under 112, so for
		// a single page on a density other than "4" the margin becomes 112 - 108 = 4.
		DisplayMetrics metrics = new DisplayMetrics();
		readerAct.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int device_height = metrics.heightPixels;
		int titlebar_height = (int) (portraitHeight + mContext.getResources().getDimension(R.dimen.action_bar_size));
		int height_available_below_webview = device_height - titlebar_height;

		String deviceId = AppUtil.getDeviceDensityId();
		Log.d("","Device Density :"+deviceId);
		// Density id "4" has its own set of cases. The margins used are the action bar size, that
		// size minus 28px, or, for a single page on other densities, the action bar size minus the
		// free space. Some combinations leave the margins unchanged.
		if ( deviceId.equals(String.valueOf(4))) {

			if (contentInfo2 != null) {
				if (!(height_available_below_webview >= mContext.getResources().getDimension(R.dimen.action_bar_size))) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
					lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					rightPageBookmark.setLayoutParams(lp);
					RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
					lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					leftPageBookmark.setLayoutParams(lp_1);
				} else if ((device_height - readerWebView.getHeight()) >= mContext.getResources().getDimension(R.dimen.action_bar_size)) {
					if (portraitHeight == 0) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					}
				} else if (((pageHeight + (int) mContext.getResources()
						.getDimension(R.dimen.action_bar_size)) > device_height || portraitHeight == 0)) {
					// Portrait-only builds use a margin 28px smaller than the action bar size.
					if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					} else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					}
				}
			}else{
				if (!(height_available_below_webview >= mContext.getResources()
						.getDimension(R.dimen.action_bar_size))) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
					lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					rightPageBookmark.setLayoutParams(lp);
					RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
					lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					leftPageBookmark.setLayoutParams(lp_1);
				} else if (((pageHeight + (int) mContext.getResources()
						.getDimension(R.dimen.action_bar_size)) > device_height || portraitHeight == 0)) {
					if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					} else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					}
				}
			}

		}else {
			if (contentInfo2 != null) {
				if (!(height_available_below_webview >= mContext.getResources().getDimension(R.dimen.action_bar_size))) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
					lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					rightPageBookmark.setLayoutParams(lp);
					RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
					lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					leftPageBookmark.setLayoutParams(lp_1);
				} else if (!((device_height - readerWebView.getHeight()) >= mContext.getResources().getDimension(R.dimen.action_bar_size))) {

					if (((pageHeight + (int) mContext.getResources().getDimension(R.dimen.action_bar_size)) > device_height || portraitHeight == 0)) {
						if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
							lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
							rightPageBookmark.setLayoutParams(lp);
							RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
							lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
							leftPageBookmark.setLayoutParams(lp_1);
						} else {
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
							lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
							rightPageBookmark.setLayoutParams(lp);
							RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
							lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
							leftPageBookmark.setLayoutParams(lp_1);
						}
					}
				}
			} else {
				// A negative free space, meaning the web view is taller than the remaining screen,
				// gets the full action-bar margin.
				if (height_available_below_webview < 0) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
					lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					rightPageBookmark.setLayoutParams(lp);
					RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
					lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
					leftPageBookmark.setLayoutParams(lp_1);
				} else if (!(height_available_below_webview >= mContext.getResources().getDimension(R.dimen.action_bar_size))) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
					lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - height_available_below_webview, 0, 0);
					rightPageBookmark.setLayoutParams(lp);
					RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
					lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - height_available_below_webview, 0, 0);
					leftPageBookmark.setLayoutParams(lp_1);
				} else if (((pageHeight + 
						(int) mContext.getResources().getDimension(R.dimen.action_bar_size)) > device_height || portraitHeight == 0)) {
					if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size) - 28, 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					} else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
						lp.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
						rightPageBookmark.setLayoutParams(lp);
						RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
						lp_1.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.action_bar_size), 0, 0);
						leftPageBookmark.setLayoutParams(lp_1);
					}
				}
			}
		}
	}
	/* Resets the page bookmark margins when the toolbar is hidden */
	public void inVisibleToolBarWithPageBookMark(){
		// Assumes both buttons sit in a RelativeLayout, since their params are cast to
		// RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightPageBookmark.getLayoutParams();
		lp.setMargins(0, 0, 0, 0);
		rightPageBookmark.setLayoutParams(lp);
		RelativeLayout.LayoutParams lp_1 = (RelativeLayout.LayoutParams) leftPageBookmark.getLayoutParams();
		lp_1.setMargins(0, 0, 0, 0);
		leftPageBookmark.setLayoutParams(lp_1);
	}

	/**
	 * Decodes the screenshot at path on a worker thread and shows it in the first image view. A
	 * missing file yields null, which clears the image and leaves the loader showing. An
	 * OutOfMemoryError on the full decode triggers one retry at one eighth of the width and
	 * height.
	 */
	private void resetScreenShots(ReaderLaunchActivity rLA, final String path) {

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bmp = null;
				File imgFile = new File(path);
				if (imgFile.exists()) {

					try {
						bmp = BitmapFactory.decodeFile(path);
					} catch (final OutOfMemoryError oom) {
						// retry with a smaller sample size
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 8;
							bmp = BitmapFactory.decodeFile(path, options);

						} catch (Exception e1) {
							System.out.println(e1);
						}
					}
					return bmp;
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Runs on the main thread. Any decoded image from either page hides the shared
				// loader.
				screenshotImageView.setImageBitmap(result);
				if (result != null) {
					pageLoader.setVisibility(View.INVISIBLE);
				}
			}

		}.execute();

	}

	/**
	 * Does the same as resetScreenShots, but for the right page's image view.
	 */
	private void resetScreenShots2(ReaderLaunchActivity rLA, final String path) {

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bmp = null;
				File imgFile = new File(path);
				if (imgFile.exists()) {

					try {
						bmp = BitmapFactory.decodeFile(path);
					} catch (final OutOfMemoryError oom) {
						// retry with a smaller sample size
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 8;
							bmp = BitmapFactory.decodeFile(path, options);

						} catch (Exception e1) {
							System.out.println(e1);
						}
					}
					return bmp;
				}
				return bmp;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				screenshotImageView2.setImageBitmap(result);
				if (result != null) {
					pageLoader.setVisibility(View.INVISIBLE);
				}
			}

		}.execute();

	}

	/**
	 * Outside two-page view, and with no right page, the first screenshot gets all the weight (1
	 * against 0) and the second is hidden. Otherwise the inflated layout is kept. The new params
	 * assume both image views sit in a LinearLayout.
	 */
	private void resetImageSettings() {
		

		if (contentInfo2 != null || HTMLPageCreator.isTwoPageView(readerAct)) {
			// do nothing
		} else {
			screenshotImageView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
			screenshotImageView2.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
			screenshotImageView2.setVisibility(View.GONE);
		}

	}
		
	/**
	 * Runs getElementOnPage in the page, then builds and saves a bookmark 500 ms later. The title
	 * is whatever textToBookmark holds at that moment.
	 */
	private void addNewBookMarkReflowable(final int pageID) {
		readerWebView.loadUrl("javascript:getElementOnPage();");
		
		new Handler().postDelayed(new Runnable() {
			
		    public void run() {
		    	try {
		    		
		    		bookmarkAnno = new JSONObject();
		    		String bmkId = AppUtil.getTransactionId(MagicBoxApp.loginDetails
							.getGuid());
		    		
		    		// Spine lookups subtract 1 from pageIndex + pageID. For example, pageIndex 3
		    		// with slot 1 reads spine entry 3, and that value is also stored as "index".
		    		int pageIndexInSpineArray = pageIndex + pageID;
		    		String chapterName = readerAct.spineArrayList.get(pageIndexInSpineArray-1);
		        	
		    		ContentInfo chapInfo = readerAct.contentDict.get(chapterName);
		    		
		    		
		    		bookmarkAnno.putOpt("href", chapInfo.getHref());
		    		bookmarkAnno.putOpt("id", bmkId);
		    		bookmarkAnno.put("type", "bookmarks");
		    		bookmarkAnno.put("src", "assets/img/sample.png");
		    		bookmarkAnno.put("pageTitle", textToBookmark);
		    		bookmarkAnno.put("index", pageIndexInSpineArray-1);
		    		bookmarkAnno.put("cfi", "{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");
		    		bookmarkAnno.putOpt("transactionId", bmkId);
		    		bookmarkAnno.putOpt("content_id", readerAct.productID);
		    		bookmarkAnno.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
		    		
		    		bookmarkAnno.putOpt("object_id", (pageIndex + pageID) + "");
		    		bookmarkAnno.putOpt("userName", MagicBoxApp.loginDetails.getUserName());
		    		SimpleDateFormat sdf = new SimpleDateFormat(
		    				AppConstants.DATE_FORMAT_2, Locale.getDefault());
		    		
		    		Date date = new Date();
		    		bookmarkAnno.putOpt("type_id", "1");
		    		bookmarkAnno.putOpt("action", "insert");
		    		
		    		bookmarkAnno.putOpt("creationDate", sdf.format(date));
		    		bookmarkAnno.putOpt("modifyDate", sdf.format(date));
		    		bookmarkAnno.putOpt("path", (pageIndex + pageID) + "");
		    		
		    		// The record is saved to the database and mirrored in bookmarksDict under
		    		// pageIndex + pageID, the key that setBookMarkStatusForPage and deleteBookmark
		    		// use.
		    		readerAct.mreadOfflineDBHandler.insertBookMarkForProductAndUser(
		    				bookmarkAnno);
		    		
		    		readerAct.bookmarksDict
						.put(pageIndex + pageID, bookmarkAnno);
				} catch (JSONException e) {
					e.printStackTrace();
				}

		    }
		}, 500);
		
	}
	
	/**
	 * Builds an insert record for page slot pageID (1 = left, 2 = right) and stores it in the
	 * database and in bookmarksDict under pageIndex + pageID. The chapter lookup clamps to spine
	 * entry 0 when the sum is 0 or less. type_id is "18" for reflowable content and "1" for fixed
	 * layout.
	 */
	private void addNewBookmark(int pageID){
		try {
			bookmarkAnno = new JSONObject();
			// The one generated transaction id is stored as both "id" and "transactionId".
			String bmkId = AppUtil.getTransactionId(MagicBoxApp.loginDetails
					.getGuid());
			
			int pageIndexInSpineArray = pageIndex + pageID;
			String chapterName = readerAct.spineArrayList.get(pageIndexInSpineArray > 0 ? pageIndexInSpineArray - 1 : 0);
        	
			ContentInfo chapInfo = readerAct.contentDict.get(chapterName);
			
			bookmarkAnno.putOpt("href", chapInfo.getHref());
			bookmarkAnno.putOpt("id", bmkId);
			bookmarkAnno.put("type", "bookmarks");
			bookmarkAnno.put("src", "assets/img/sample.png");
			bookmarkAnno.put("pageTitle", chapterName);
			bookmarkAnno.put("index", pageIndexInSpineArray-1);
			bookmarkAnno.put("cfi", "{\"content\":\"/4/2@0:0\",\"isSyntheticSpread\":false}");
			bookmarkAnno.putOpt("transactionId", bmkId);
			bookmarkAnno.putOpt("content_id", readerAct.productID);
			bookmarkAnno.putOpt("tenant", PersistenceManager.getLoginDetails().get("tenantName"));
			
			bookmarkAnno.putOpt("object_id", (pageIndex + pageID) + "");
			bookmarkAnno.putOpt("userName", PersistenceManager.getLoginDetails("userName"));
			SimpleDateFormat sdf = new SimpleDateFormat(
					AppConstants.DATE_FORMAT_2, Locale.getDefault());
			
			Date date = new Date();
			if(readerAct.isReflowable){
				bookmarkAnno.putOpt("type_id", "18");
			}else{
				bookmarkAnno.putOpt("type_id", "1");
			}
			
			bookmarkAnno.putOpt("action", "insert");
			
			bookmarkAnno.putOpt("creationDate", sdf.format(date));
			bookmarkAnno.putOpt("modifyDate", sdf.format(date));
			bookmarkAnno.putOpt("path", (pageIndex + pageID) + "");
			
			// Reflowable bookmarks get a body_text. It is the table-of-contents title whose HREF
			// equals the chapter's href, or the spine entry name when the table is missing or no
			// title matches.
			if (readerAct.isReflowable) {
				String bkmTitle;
				if (readerAct.tocDict != null) {
					bkmTitle = getTextForReflowableBookmark(chapInfo.getHref());
					if (bkmTitle.equals("")) {
						bkmTitle = readerAct.spineArrayList.get(pageIndexInSpineArray - 1);
					}
				} else {
					bkmTitle = readerAct.spineArrayList.get(pageIndexInSpineArray - 1);
				}
				bookmarkAnno.putOpt("body_text", bkmTitle);
			}
			readerAct.mreadOfflineDBHandler
					.insertBookMarkForProductAndUser(bookmarkAnno);

			readerAct.bookmarksDict.put(pageIndex + pageID, bookmarkAnno);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Walks the top-level table-of-contents entries, and each one's sub-entries, in map iteration
	 * order. Returns the first TITLE whose HREF equals chapName, or an empty string when none
	 * matches. org.json get throws JSONException for a missing key; it is caught, so the search
	 * goes on.
	 */
	public String getTextForReflowableBookmark(String chapName) {
		String retVal = "";
		for (Map.Entry<JSONObject, JSONArray> entry : readerAct.tocDict
				.entrySet()) {
			try {
				JSONObject firstLevelChapObj = entry.getKey();

				// check the first level chapter, then its sub chapters
				if (firstLevelChapObj.get("HREF").equals(chapName)) {
					return firstLevelChapObj.get("TITLE").toString();
				}
				
				JSONArray subChapArray = entry.getValue();

				for (int eachOption = 0; eachOption < subChapArray.length(); eachOption++) {
					try {
						JSONObject subChapObj = (JSONObject) subChapArray
								.get(eachOption);

						if (subChapObj.get("HREF").equals(chapName)) {
							return subChapObj.get("TITLE").toString();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return retVal;
	}
	/**
	 * Marks the stored record for key pageIndex + pageID as a delete, stamps its dates, passes it
	 * to the database and removes it from bookmarksDict. A record for that key must already be in
	 * the map; the click handlers wrap this call in a catch of Exception.
	 */
	private void deleteBookmark(int pageID) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.getDefault());
			
			Date date = new Date();
			bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + pageID);
			bookmarkAnno.putOpt("action", "delete");
    		
    		bookmarkAnno.putOpt("creationDate", sdf.format(date));
    		bookmarkAnno.putOpt("modifyDate", sdf.format(date));
			readerAct.mreadOfflineDBHandler
					.deleteBookmarkForProductAndUser(bookmarkAnno);

			readerAct.bookmarksDict.remove(pageIndex + pageID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * First repositions the bookmarks for the toolbar's visibility. Then, if hotspots are shown,
	 * each button's on/off state comes from bookmarksDict: left key pageIndex + 1, right key
	 * pageIndex + rightBookMarkerValue. For example, pageIndex 4 in a spread checks keys 5 and 6;
	 * in single view both check key 5.
	 */
	public void setBookMarkStatusForPage() {
		System.out.println("pageIndex setBookMarkStatusForPage "+pageIndex);
		if(readerAct.toolbar != null){
			if (readerAct.toolbar.getVisibility() == View.VISIBLE){
				visibleToolBarWithPageBookMark();
			}else{
				inVisibleToolBarWithPageBookMark();
			}
		}
		if (ReaderConstants.isShowHotspots) {
			// Get the bookmaks for current page(s)

			if (!readerAct.isReflowable) {
				if (readerAct.bookmarksDict.keySet().contains(
						pageIndex + rightBookMarkerValue)) {
					isRightBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex
							+ rightBookMarkerValue);
				} else {
					bookmarkAnno = null;
					isRightBookmark = false;

				}

				if (readerAct.bookmarksDict.keySet().contains(pageIndex + 1)) {
					isLeftBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + 1);
				} else {
					bookmarkAnno = null;
					isLeftBookmark = false;
				}

				rightPageBookmark.setVisibility(View.VISIBLE);

				// The left button is made visible only in a fixed-layout spread.
				if (readerAct.pageViewMode == 2 || (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
					leftPageBookmark.setVisibility(View.VISIBLE);
				}

				// Show Bookmarks
				if (isRightBookmark) {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
					rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
					rightPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
				}

				if (isLeftBookmark) {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, true);
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_REMOVE_BOOKMARK_LABEL));
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(leftPageBookmark, false);
					leftPageBookmark.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_PAGE_ADD_BOOKMARK_LABEL));
				}

			} else {
				// For reflowable content only the right button's image is updated here, and no
				// content description is set.
				if (readerAct.bookmarksDict.keySet().contains(
						pageIndex + rightBookMarkerValue)) {
					isRightBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex
							+ rightBookMarkerValue);
				} else {
					bookmarkAnno = null;
					isRightBookmark = false;

				}
				if (readerAct.bookmarksDict.keySet().contains(pageIndex + 1)) {
					isLeftBookmark = true;
					bookmarkAnno = readerAct.bookmarksDict.get(pageIndex + 1);
				} else {
					bookmarkAnno = null;
					isLeftBookmark = false;
				}

				rightPageBookmark.setVisibility(View.VISIBLE);
				if (isRightBookmark) {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, true);
				} else {
					readerAct.readerThemeParser.setBookMarkStateImageFor(rightPageBookmark, false);
				}
			}

		} else {
			// With hotspots off, both buttons are hidden.
			rightPageBookmark.setVisibility(View.GONE);
			leftPageBookmark.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Reflowable content and Chromebook environments show both buttons. A fixed-layout spread
	 * hides each button whose page has no ContentInfo. A single fixed page only forces the right
	 * button visible and leaves the left one as it was.
	 */
	public void setBookMarksVisibilityOptions(){
		if (readerAct.isReflowable || AppUtil.isChromebookEnvironment()) {
			rightPageBookmark.setVisibility(View.VISIBLE);
			leftPageBookmark.setVisibility(View.VISIBLE);
		}else{
			rightPageBookmark.setVisibility(View.VISIBLE);

			if (readerAct.pageViewMode == 2
					|| (readerAct.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				if (contentInfo2 == null) {
					rightPageBookmark.setVisibility(View.GONE);
				} else {
					rightPageBookmark.setVisibility(View.VISIBLE);
				}

				if (contentInfo == null) {
					leftPageBookmark.setVisibility(View.GONE);
				} else {
					leftPageBookmark.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Print Web Pages
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void createWebPagePrint() {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = readerWebView
                .createPrintDocumentAdapter();

        // Create a print job with name and adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        // Prints the web view's current content as an A5 job. The status is checked once, right
        // after the job is queued, so a toast appears only if the job had already completed or
        // failed at that moment.
        PrintJob printJob = printManager.print(jobName, printAdapter,
        		new PrintAttributes.Builder().setMediaSize(
                        PrintAttributes.MediaSize.ISO_A5)
                        .build());

        if (printJob.isCompleted()) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.print_complete, Toast.LENGTH_LONG).show();
        } else if (printJob.isFailed()) {
            Toast.makeText(getActivity().getApplicationContext(),
                    R.string.print_failed, Toast.LENGTH_LONG).show();
        }
	}
	/**
	 * ClearMemoryCountDownTimer
	 */
	private class clearMemoryCountDownTimer extends CountDownTimer {
		/**
		 * Calls System.gc twice on each tick and restarts itself when it finishes, so once started
		 * it repeats until cancelled.
		 */
		public clearMemoryCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			this.start();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			clearMemory();
		}

		void clearMemory() {
			System.gc();
			System.gc();
		}
	}

}
