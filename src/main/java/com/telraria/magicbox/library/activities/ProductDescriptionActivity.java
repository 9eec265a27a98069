/*
 * Shows one library book's details (title, author, description, cover, tenant-chosen metadata,
 * annotation counts and reading time) and drives its download, extract, update, read and archive
 * controls. onCreate runs init, which reads the book ID and a percent from the intent, loads the
 * book record into the static field bd, and lays out the progress area from the book's state.
 * Views and bd are static, so the static update methods can redraw the screen from outside. Each
 * of them acts only when the incoming ID matches bd.bookID, so init must have run first. Clicks
 * and most download states end in a call to ProductManager.productAccessedFor.
 */
package com.telraria.magicbox.library.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AnimatedDotsView;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.presenter.ProductDescriptionPresenter;
import com.telraria.magicbox.products.managers.ProductManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Product Description Activity to show product information like title,
 * author, description and reading progress
 */
public class ProductDescriptionActivity extends BaseActivity implements
		OnClickListener, ProductDescriptionContract.View {
	/**
	 * Static so the static download callbacks below can change these buttons without an instance;
	 * they point at the views of whichever instance last ran init.
	 */
	public static Button actionButton, mArchive;
	/**
	 * Created in init and also used by the static hideProductDownloadProgressBarAndViewProduct,
	 * which therefore needs init to have run first.
	 */
	private static ProductDescriptionPresenter productDescriptionPresenter;
	public LinearLayout mBookDetailsLayout;
	public RelativeLayout mTimeSpentRelativeLayout;
	/**
	 * Static for the same reason as the buttons: the static update methods set its content
	 * description.
	 */
	public static ImageView productThumbnail;
	private TextView mBookMarks, mHighlights, mNotes;
	private TextView mTimeSpentOnBook;
	private LinearLayout productDetailsLinearLayout;
	public static TextView productTitleTextview, productAuthorNameTextview,
			progressBarStatusTextview, progressBarTextview,
			extraInfoTextView, productDescriptionTextView;
	public static FrameLayout progressBarFrameLayout, updateFrameLayout,
			updateIconFrameLayout, progressBarFrameLayout2;
	private String bookID;
	private ObjectAnimator objectAnimator;
	/**
	 * Book currently on screen. init loads it from the database. updateProductDownloadProgress and
	 * the hide methods later replace it with a fresher record. Every static method dereferences
	 * it, so it must be set before they are called.
	 */
	public static BookData bd;
	/**
	 * Only read in this class; hideProductDownloadProgressBarAndViewProduct does nothing while it
	 * is false.
	 */
	public static boolean themeDownloaded = false;
	/**
	 * Built up by makeText, which appends to the current value rather than starting from an empty
	 * string.
	 */
	public String extraInfoText = "";
	public RelativeLayout mExtraInfoRelativeLayout;
	/**
	 * updatedValue is the last known download percent, parsed from the intent in init and
	 * refreshed by updateProductDownloadProgress. previous is the last progress seen, used to
	 * limit database writes to 10% steps. Both are static, so they keep values from earlier
	 * screens and other books.
	 */
	public static int updatedValue, previous;
	public static ProgressBar progressBar;
	private ProductManager prodAccess;
	/**
	 * True from onCreate until onDestroy of the latest instance.
	 */
	public static boolean activityOpen;
	/**
	 * May be null; it is handed to ProductManager in onCreate and guarded by instanceof before
	 * archiving.
	 */
	public static LibraryFragment libraryFragment;
	public static ProductDescriptionActivity productDescriptionActivity;
	private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
	public static FrameLayout mProcessingFrameLayout;
	public static TextView processingTextView;
	/**
	 * Read by init to decide whether to show the processing overlay when the screen opens for a
	 * book listed in bookIDGridItemDisable.
	 */
	public static boolean isExtractingText = false;
	public static boolean isFinalizingText = false;
	public static AnimatedDotsView dotView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Set the main layout */
		setContentView(R.layout.activity_product_description);

		/* Set up the toolbar */
		String libraryScreenTitle = getResources().getString(
				R.string.title_activity_product_description);
		// setupToolbar must run before init, because init reads the toolbar's children to label
		// the back button.
		setupToolbar(libraryScreenTitle, true);
		// init runs before prodAccess and mreadOfflineDBHandler are assigned, so nothing in init
		// may use them; only the click handlers do.
		init();
		activityOpen = true;
		mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(getApplicationContext());
		AppUtil appUtilInstance = AppUtil.getAppUtilInstance(ProductDescriptionActivity.this);
		// Captures the static libraryFragment as it stands at this moment; a later change to the
		// field does not reach this manager.
		prodAccess = new ProductManager(libraryFragment, DBConstants.dbHelper,
				appUtilInstance,mreadOfflineDBHandler);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// move the accessibility focus to the product details after a
		// short delay on every resume
		Runnable task = new Runnable() {
			public void run() {
				productDetailsLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_product_details);
				productDetailsLinearLayout
						.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		};
		// productDetailsLinearLayout was set by init, so it is non-null here. The 1000 ms delay
		// lets the layout settle before accessibility focus moves to the details block.
		productDetailsLinearLayout.postDelayed(task, 1000);

	}

	/**
	 * Adds nothing to the bundle; on recreation the screen is rebuilt from the intent extras in
	 * init.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Builds an animator that moves the bar from updateValue to 100 over 2000 ms and stores it in
	 * objectAnimator. Each frame rewrites the status text. For example, starting at 40 it shows
	 * 40%, 41% and so on up to 100%. On reaching 100 it swaps the progress frame for the action
	 * button labelled to start reading.
	 */
	private void completeFast(final ProgressBar progressBar,int updateValue) {
		objectAnimator = ObjectAnimator.ofInt(progressBar, "progress",
				updateValue, 100).setDuration(2000);
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int progress = (int) animation.getAnimatedValue();
						progressBar.setProgress(progress);
						progressBarStatusTextview.setText(progress
								+ "% "
								+ AppUtil
										.getStringResourceByName(R.string.text_completed_on_book));
						ColorDrawable buttonColor = new ColorDrawable(
								Color.BLACK);
						// Only the final frame switches the layout; intermediate frames just
						// update the bar and text.
						if (progress == 100) {
							progressBarFrameLayout.setVisibility(View.GONE);

							actionButton.setVisibility(View.VISIBLE);
							progressBarTextview
									.setText(AppUtil
											.getStringResourceByName(R.string.text_start_reading_on_book));
							progressBarTextview
									.setContentDescription(MagicBoxApp.getAppInstance()
											.getResources()
											.getString(
													R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityOpen = false;
	}

	/**
	 * Wires every view into the static fields and loads the book named by the intent. It then
	 * picks one of four layouts: downloading, not downloaded, downloaded but hidden, or
	 * downloaded. Finally it applies any processing overlay, the metadata line, the time-spent
	 * row, the details block and the action label, in that order.
	 */
	public void init() {
		AppLogs.e("init called");
		// Publishes this instance statically before any view lookup.
		productDescriptionActivity = this;
		// The same portrait_only flag later decides whether the author is always shown and which
		// separator makeText uses.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		productThumbnail = (ImageView) findViewById(R.id.imageview_product_thumbnail);
		productDetailsLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_product_details);
		productTitleTextview = (TextView) findViewById(R.id.product_title);

		productAuthorNameTextview = (TextView) findViewById(R.id.product_author_name);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBarTextview = (TextView) findViewById(R.id.text_view_button);
		progressBarStatusTextview = (TextView) findViewById(R.id.textView_product_download_status);
		productDescriptionTextView = (TextView) findViewById(R.id.textview_book_details);
		progressBarFrameLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
		progressBarFrameLayout2 = (FrameLayout) findViewById(R.id.progress_bar_layout2);
		actionButton = (Button) findViewById(R.id.product_action_button);
		mArchive = (Button) findViewById(R.id.button_archive);
		dotView = (AnimatedDotsView) findViewById(R.id.view_processing_animation);
		processingTextView = (TextView) findViewById(R.id.textView_processing_text);
		mProcessingFrameLayout = (FrameLayout) findViewById(R.id.frameLayout_processing_overlay);
		updateFrameLayout = (FrameLayout) findViewById(R.id.update_frameLayout);
		updateIconFrameLayout = (FrameLayout) findViewById(R.id.update_force_optional);

		// annotation views
		mBookDetailsLayout = (LinearLayout) findViewById(R.id.ll_book_details);
		mTimeSpentRelativeLayout = (RelativeLayout) findViewById(R.id.rl_time_spent);
		mBookMarks = (TextView) findViewById(R.id.textView_bookMark);
		mHighlights = (TextView) findViewById(R.id.textView_highLights);
		mNotes = (TextView) findViewById(R.id.textView_notes);
		mTimeSpentOnBook = (TextView) findViewById(R.id.textView_time_spent);
		mBookMarks.setTextColor(AppUtil
				.getColor(R.color.colorLibraryDescriptionAnnotationsText));
		mHighlights.setTextColor(AppUtil
				.getColor(R.color.colorLibraryDescriptionAnnotationsText));
		mNotes.setTextColor(AppUtil
				.getColor(R.color.colorLibraryDescriptionAnnotationsText));
		mTimeSpentOnBook.setTextColor(AppUtil
				.getColor(R.color.colorLibraryDescriptionAnnotationsText));

		// extra info
		extraInfoTextView = (TextView) findViewById(R.id.product_extra_info);
		mExtraInfoRelativeLayout = (RelativeLayout) findViewById(R.id.extra_info);

		// Must exist before the completion requests further down in this method.
		productDescriptionPresenter = new ProductDescriptionPresenter(this);

		/* Set click listener for product progress status textview */
		progressBarTextview.setOnClickListener(this);

		/* Set click listener for product action button */
		actionButton.setOnClickListener(this);

		/* Set click listener for product archive button */
		mArchive.setOnClickListener(this);

		// The book ID travels in the "position" extra. The "text" extra holds a percent such as
		// "45%", which becomes 45 after stripping the sign. An empty value leaves updatedValue at
		// its previous static value. The extra must be present, and what remains after stripping
		// must be an integer, or parsing throws.
		bookID = this.getIntent().getStringExtra("position");
		if (!getIntent().getStringExtra("text").equals("")) {
			updatedValue = Integer.parseInt(getIntent().getStringExtra("text")
					.replace("%", ""));
		}
		bd = DBConstants.dbHelper.getBookData(bookID);

		productTitleTextview.setText(AppUtil.printAllCharacters(bd.bookName));
		productTitleTextview.setContentDescription(AppUtil.printAllCharacters(bd.bookName));

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

		productThumbnail.setContentDescription(bd.bookName + " Image.");

		((ImageButton) mToolbar.getChildAt(1))
				.setContentDescription(getResources().getString(
						R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
		mArchive.setContentDescription(getResources().getString(
				R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));

		/*
		 * In portrait mode always show the author information. In landscape
		 * mode show the author information only if it is not null and is not
		 * equal to empty string
		 */
		if (!getResources().getBoolean(R.bool.portrait_only)) {
			if (bd.authorName != null && !bd.authorName.equals("")) {
				productAuthorNameTextview.setVisibility(View.VISIBLE);
				productAuthorNameTextview
						.setText(AppUtil.printAllCharacters(bd.authorName));
				productAuthorNameTextview.setContentDescription("By "
						+ AppUtil.printAllCharacters(bd.authorName));
			} else {
				productAuthorNameTextview.setVisibility(View.GONE);
				productAuthorNameTextview.setContentDescription("");
				productDescriptionTextView.setFocusable(false);
			}
		} else {
			productAuthorNameTextview.setVisibility(View.VISIBLE);
			productAuthorNameTextview
					.setText(AppUtil.printAllCharacters(bd.authorName));
			productAuthorNameTextview.setContentDescription("By "
					+ AppUtil.printAllCharacters(bd.authorName));
		}
		// The literal text "null" counts as missing, as does a Java null; an empty description is
		// still shown and stays focusable.
		if (bd.description != null && !bd.description.equals("null")) {
			productDescriptionTextView
					.setText(AppUtil.printAllCharacters(bd.description));
			productDescriptionTextView
					.setContentDescription(getResources()
							.getString(
									R.string.ACCESSIBILITY_PRODUCT_INFO_LABEL)
							+ " " + AppUtil.printAllCharacters(bd.description));
		} else {
			productDescriptionTextView.setContentDescription("");
			productDescriptionTextView.setFocusable(false);
		}

		// Cover is looked up as productThumbnailLibraryPath + bookID + pngExtension, falling back
		// to the bundled default icon.
		Bitmap bitmap = ImageCache
				.getImageBitmap(AppConstants.productThumbnailLibraryPath
						+ bd.bookID + AppConstants.pngExtension);

		if (bitmap != null) {
			productThumbnail.setImageBitmap(bitmap);
		}
		// If there is no cached thumbnail then set the default product icon
		else {
			Bitmap btm = BitmapFactory.decodeResource(MagicBoxApp
					.getAppInstance().getResources(), R.drawable.ic_book_default);
			productThumbnail.setImageBitmap(btm);
		}

		// If product is provisioned to teachers then hide the book details
		if (bd.isAvlToTeachers == 2) {
			mBookDetailsLayout.setVisibility(View.GONE);
		}

		// No local path means the book is not on the device. The three sub-cases are: an active
		// download (cancel label and the intent's percent), progress -1 (only a download button),
		// or any other progress (a paused state with a download label).
		if (bd.productLocalPath == null) {
			if (AppConstants.productDownloads.contains(bd.bookID)) {
				progressBarFrameLayout.setVisibility(View.VISIBLE);
				progressBarFrameLayout2.setVisibility(View.GONE);
				AppLogs.e("isme", "as expected value" + updatedValue);
				progressBarTextview.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(updatedValue);
				progressBarTextview.setText(AppUtil
						.getStringResourceByName(R.string.text_cancel_on_book));
				progressBarTextview
						.setContentDescription(getResources()
								.getString(
										R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
				progressBarTextview.setTextColor(AppUtil
						.getColor(R.color.colorLibraryDescriptionProgressbarText));

				// A negative percent hides the status text, but the bar is still set to it.
				if (updatedValue >= 0)
					progressBarStatusTextview.setVisibility(View.VISIBLE);
				else
					progressBarStatusTextview.setVisibility(View.GONE);
				progressBarStatusTextview.setText(updatedValue
						+ "% "
						+ AppUtil
								.getStringResourceByName(R.string.text_downloaded_on_book));
			} else if (bd.progress == -1) {
				progressBarStatusTextview.setVisibility(View.GONE);
				progressBarTextview.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				progressBarFrameLayout.setVisibility(View.GONE);
				progressBarFrameLayout2.setVisibility(View.VISIBLE);
				actionButton.setText(AppUtil
						.getStringResourceByName(R.string.text_download_on_book));
				actionButton
						.setContentDescription(getResources()
								.getString(
										R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
				progressBarTextview.setTextColor(AppUtil
						.getColor(R.color.colorLibraryDescriptionProgressbarText));
			}

			else {
				// Visibility here follows bd.progress, while the bar and text use updatedValue
				// from the intent.
				if (bd.progress >= 0)
					progressBarStatusTextview.setVisibility(View.VISIBLE);
				else
					progressBarStatusTextview.setVisibility(View.GONE);

				progressBarTextview.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(updatedValue);
				progressBarTextview.setText(AppUtil
						.getStringResourceByName(R.string.text_download_on_book));
				progressBarTextview.setTextColor(AppUtil
						.getColor(R.color.colorLibraryDescriptionProgressbarText));
				AppLogs.e("else", "value " + updatedValue);
				progressBarTextview
						.setContentDescription(getResources()
								.getString(
										R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
				progressBarStatusTextview.setText(updatedValue
						+ "% "
						+ AppUtil
								.getStringResourceByName(R.string.text_downloaded_on_book));
			}

		} else if (AppConstants.selectionLinkedHashSet.contains(bd.bookID)
				|| bd.bookType.equals("EXT_RESOURCE")) {
			// If a product is hidden from the user then we
			// don't have to show the product progressbar
		} else {
			progressBarFrameLayout.setVisibility(View.GONE);
			progressBarFrameLayout2.setVisibility(View.VISIBLE);
			progressBarTextview.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			// An update is offered only when the book is extracted, all three version fields are
			// non-null, the new version is non-empty and the two versions differ. forceUpdate
			// "true" (any case) shows the forced update state and returns early. "false" only adds
			// the optional-update icon. Any other value adds nothing.
			if (bd.isProductExtracted() && bd.newContentVersion != null
					&& bd.contentVersion != null && bd.forceUpdate != null
					&& !(bd.newContentVersion.equals(""))) {
				if (!(bd.contentVersion.equals(bd.newContentVersion))) {
					System.out
							.println("============== values not equal ==============");
					if ((bd.forceUpdate.equalsIgnoreCase("true"))) {
						progressBarTextview.setVisibility(View.GONE);
						actionButton
								.setText(AppUtil
										.getStringResourceByName(R.string.text_force_update));
						actionButton
								.setContentDescription(getResources()
										.getString(
												R.string.ACCESSIBILITY_PRODUCT_UPDATE_LABEL));
						updateFrameLayout.setVisibility(View.VISIBLE);
						updateIconFrameLayout.setVisibility(View.VISIBLE);
						updateIconFrameLayout
								.setBackgroundResource(R.drawable.ic_book_update_force);
						progressBarStatusTextview.setVisibility(View.GONE);
						mArchive.setVisibility(View.VISIBLE);
						// Returning here skips the overlays, the second completion request, the
						// metadata line, the time-spent row and the final action label, so those
						// keep their layout defaults.
						return;
					} else if (bd.forceUpdate.equalsIgnoreCase("false")) {
						updateFrameLayout.setVisibility(View.VISIBLE);
						updateIconFrameLayout.setVisibility(View.VISIBLE);
						updateIconFrameLayout
								.setBackgroundResource(R.drawable.ic_book_update_optional);
					}
				}
			}
			// In this downloaded branch a completion request is sent here and again below, so the
			// presenter is called twice.
			AnalyseBookCompletionRequest dataToSend = new AnalyseBookCompletionRequest();
			dataToSend.bookID = bd.bookID;
			productDescriptionPresenter
					.callAnalyseBookCompletionWebService(dataToSend);
			progressBarStatusTextview.setVisibility(View.GONE);
			mArchive.setVisibility(View.VISIBLE);
		}

		// Both flags can be set at once; the finalizing block runs second, so its text wins.
		if (isExtractingText && AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
			progressBarFrameLayout.setVisibility(View.GONE);
			progressBarStatusTextview.setVisibility(View.GONE);
			progressBarTextview.setVisibility(View.GONE);
			mArchive.setVisibility(View.GONE);

			progressBarFrameLayout2.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			mProcessingFrameLayout.setVisibility(View.VISIBLE);
			processingTextView.setText(AppUtil
					.getStringResourceByName(R.string.text_extracting));
			dotView.startAnimation();
		}

		if (isFinalizingText && AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
			progressBarFrameLayout.setVisibility(View.GONE);
			progressBarStatusTextview.setVisibility(View.GONE);
			progressBarTextview.setVisibility(View.GONE);
			mArchive.setVisibility(View.GONE);

			progressBarFrameLayout2.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			mProcessingFrameLayout.setVisibility(View.VISIBLE);
			processingTextView.setText(AppUtil
					.getStringResourceByName(R.string.text_finalizing));
			processingTextView.setContentDescription(AppUtil
					.getStringResourceByName(R.string.text_finalizing));
			// Clears a running animation before restarting, so the dots start fresh with the
			// finalizing text.
			if (!dotView.isStop())
				dotView.clearAnimation();
			dotView.startAnimation();
		}

		// Asks the presenter for this book's completion data on every path that did not return
		// early.
		AnalyseBookCompletionRequest dataToSend = new AnalyseBookCompletionRequest();
		dataToSend.bookID = bd.bookID;
		productDescriptionPresenter.callAnalyseBookCompletionWebService(dataToSend);

		// makeText appends to extraInfoText, and the content description then reuses that same
		// accumulated field.
		extraInfoTextView.setText(Html.fromHtml(makeText()),
				TextView.BufferType.SPANNABLE);
		extraInfoTextView.setContentDescription(Html.fromHtml(extraInfoText));

		// Older records may have no productType, so bookType is used instead; the same fallback is
		// repeated in showBookCompletionData and showAnnotationBar.
		String productType;
		try {
			if (bd.productType != null) {
				productType = bd.productType;
			} else {
				productType = bd.bookType;
			}
		} catch (Exception e) {
			e.printStackTrace();
			productType = bd.bookType; // Required for older entries where
										// productType value is null
		}
		// "'epub'" with quotes removed is "epub", so this matches epub or eBook in any case. The
		// row starts at zero minutes until completion data supplies a real value.
		if ((productType
				.equalsIgnoreCase("'epub'".replace("'",
						"")) || productType
				.equalsIgnoreCase("eBook"))
				&& (TenantSettingsManager.getInstance()
						.isStudentAnalyticsVisible())) {
			mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
			mTimeSpentOnBook.setText(AppUtil.fromMinutesToHHmm(0));
		} else {
			mTimeSpentRelativeLayout.setVisibility(View.GONE);
		}

		// Runs after the teacher check above, so an eBook or ePub whose metaData does not start
		// with "readerseparated" shows details even when provisioned to teachers.
		if ((productType
				.equalsIgnoreCase("eBook") || productType
				.equalsIgnoreCase("ePub"))
				&& (!bd.metaData.startsWith("readerseparated"))) {
			mBookDetailsLayout.setVisibility(View.VISIBLE);
		} else {
			mBookDetailsLayout.setVisibility(View.GONE);
		}
		// Teacher-provisioned books read "view" or "download", others "start reading" or
		// "download", depending on extraction. showBookCompletionData may relabel the button
		// later.
		if (bd.isAvlToTeachers == 2) {
			if (bd.isProductExtracted()) {
				actionButton.setText(AppUtil
						.getStringResourceByName(R.string.text_view_on_book));
			} else {
				actionButton.setText(AppUtil
						.getStringResourceByName(R.string.text_download_on_book));
			}

		} else {
			if (bd.isProductExtracted()) {
				actionButton
						.setText(AppUtil
								.getStringResourceByName(R.string.text_start_reading_on_book));

			} else {
				actionButton.setText(AppUtil
						.getStringResourceByName(R.string.text_download_on_book));
			}
		}

	}

	/**
	 * Perform action on click of widgets on the view
	 */
	@Override
	public void onClick(View v) {

		// Handles the three views registered in init.
		switch (v.getId()) {
		// Online, the label flips between cancel and download by comparing it with the string
		// resources; any other label becomes resume reading. In every case the current percent is
		// copied into bd.progress and productAccessedFor decides the actual action from the book's
		// state.
		case R.id.text_view_button:
			if (AppUtil.isInternetAvailableOnDevice()) {
				if (bd.bookID != null) {
					progressBarTextview
							.setTextColor(AppUtil
									.getColor(R.color.colorLibraryDescriptionProgressbarText));
					if (progressBarTextview
							.getText()
							.equals(AppUtil
									.getStringResourceByName(R.string.text_cancel_on_book))) {
						progressBarTextview.setText(AppUtil
								.getStringResourceByName(R.string.text_download_on_book));
						progressBarTextview.setContentDescription(getResources()
								.getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL)
								+ " for " + bd.bookName);

					} else if (progressBarTextview.getText().equals(AppUtil
													.getStringResourceByName(R.string.text_download_on_book))) {
						progressBarTextview.setText(AppUtil
								.getStringResourceByName(R.string.text_cancel_on_book));
						progressBarTextview
								.setContentDescription(getResources()
										.getString(
												R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL)
										+ " for " + bd.bookName);

					} else {
						progressBarTextview
								.setText(AppUtil
										.getStringResourceByName(R.string.text_resume_reading_on_book));
						progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
					}
					bd.progress = updatedValue;
					prodAccess.productAccessedFor(bd, -1);
				}
				progressBarFrameLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}


			else {
				if (progressBarTextview.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book))) {
					bd.progress = updatedValue;
					prodAccess.productAccessedFor(bd, -1);
				} else {
					UIUtil.showAlertDialog(ProductDescriptionActivity.this,
							-1,
							getString(R.string.app_name),
							getString(R.string.alert_check_network), null, null, null, null, null, getString(R.string.text_ok),
							false);
				}
			}
			break;

		// Online with a book ID, every branch below ends in the same productAccessedFor(bd, -1)
		// call. The branches differ only in logging and in the accessibility label set before the
		// call.
		case R.id.product_action_button:
			if (AppUtil.isInternetAvailableOnDevice()) {

				if (bd.bookID != null) {

					if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !(bd.newContentVersion.equals(""))) {
						if (!(bd.contentVersion.equals(bd.newContentVersion))) {
							System.out.println("============== values not equal ==============");
							if ((bd.forceUpdate.equalsIgnoreCase("true"))) // forcefully
																			// update
																			// the
																			// book
							{
								prodAccess.productAccessedFor(bd, -1);
							} else
							{
								prodAccess.productAccessedFor(bd, -1);

							}

						} else {
							prodAccess.productAccessedFor(bd, -1);

						}

					} else if (bd.isProductExtracted() && bd.productLocalPath != null) {
						prodAccess.productAccessedFor(bd, -1);
					} else {

						Button downloadBtn = (Button) findViewById(R.id.product_action_button);
						// Compares against the literal "download" ignoring case, not the string
						// resource used elsewhere.
						if (downloadBtn.getText().toString().equalsIgnoreCase("download"))
							progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
						prodAccess.productAccessedFor(bd, -1);
						libraryFragment = libraryFragment;

					}
				}
			}

			else {
				if (progressBarTextview.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book))) {
					bd.progress = updatedValue;
					prodAccess.productAccessedFor(bd, -1);
				} else {
					UIUtil.showAlertDialog(
							ProductDescriptionActivity.this,
							-1,
							getString(R.string.app_name),
							getString(R.string.alert_check_network),
							null,
							null,
							null,
							null,
							null,
							getString(R.string.text_ok),
							false);
				}

			}
			break;

		// After a yes confirmation the book is put in the selection set and the screen is reset to
		// the not-downloaded state. bd.progress is set to -1, the value init treats as "download
		// button only". The fragment archives the whole set, focus moves to the action button
		// after 1000 ms, and a no answer just closes the dialog.
		case R.id.button_archive:
			if (bd.bookID != null) {
				UIUtil.showAlertDialog(this, -1,
						AppUtil.getStringResourceByName(R.string.text_title_archive),
						AppUtil.getStringResourceByName(R.string.alert_content_archive),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AppConstants.selectionLinkedHashSet.add(bd.bookID);
								progressBarStatusTextview.setVisibility(View.GONE);
								progressBarTextview.setVisibility(View.GONE);
								progressBar.setVisibility(View.GONE);
								mArchive.setVisibility(View.GONE);
								bd.progress = -1;
								progressBarFrameLayout.setVisibility(View.GONE);
								progressBarFrameLayout2.setVisibility(View.VISIBLE);
								actionButton.setVisibility(View.VISIBLE);
								updateFrameLayout.setVisibility(View.GONE);
								updateIconFrameLayout.setVisibility(View.GONE);
								actionButton.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
								actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
								AppConstants.selectionLinkedHashSet.add(bd.bookID);
								// instanceof is false for null, so nothing is archived or
								// refreshed when no fragment has been set.
								if (libraryFragment instanceof LibraryFragment) {
									libraryFragment.archiveSelectedBooks(
											AppConstants.selectionLinkedHashSet,
											false);
									libraryFragment.refreshAdapter();
								}
								UIUtil.dismissDialog();
								Runnable task = new Runnable() {

									public void run() {
										actionButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
									}
								};
								actionButton.postDelayed(task, 1000);

							}
						}, AppUtil.getStringResourceByName(R.string.text_yes),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								UIUtil.dismissDialog();
							}
						}, AppUtil.getStringResourceByName(R.string.text_no),
						null, null, true);
			}
			break;
		}
	}

	/**
	 * Expects a map with "BookID" and "Progress" keys. Updates are ignored for any book but the
	 * one on screen. For the current book, bd is swapped for the dictionary record, whose progress
	 * drives one of three layouts. A missing or "null" progress leaves the layout untouched but
	 * still reaches the database check below.
	 */
	public static void updateProductDownloadProgress(
			HashMap<String, String> statusData) {
		String downloadingBookID = statusData
				.get("BookID");
		AppLogs.e("bookID ", downloadingBookID);
		BookData downloadingBook = AppConstants.bookDataDictionary.get(downloadingBookID);
		if (downloadingBookID.equals(bd.bookID)) {
			try {
				bd = downloadingBook;
				if (statusData.get("Progress") != null
						&& !statusData.get("Progress")
								.equals("null")) {
					// A non-numeric value throws here; the catch returns before any database
					// write.
					downloadingBook.progress = Integer.parseInt(statusData
							.get("Progress"));
					AppLogs.e(downloadingBook.progress);

					// At 100, extracted books show start reading and teacher-provisioned books
					// show view. A book at 100 that is neither still falls to the downloading
					// layout with a cancel label.
					if (downloadingBook.progress == 100 && downloadingBook.isProductExtracted()) {
						progressBarFrameLayout.setVisibility(View.GONE);
						progressBarFrameLayout2.setVisibility(View.VISIBLE);
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText(AppUtil
								.getStringResourceByName(R.string.text_start_reading_on_book));
						actionButton.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
						productThumbnail.setContentDescription(bd.bookName + " Image.");
						mArchive.setVisibility(View.VISIBLE);
						progressBarStatusTextview.setVisibility(View.GONE);

					} 
					else if (downloadingBook.progress == 100
							&& downloadingBook.isAvlToTeachers == 2) {
						progressBarFrameLayout.setVisibility(View.GONE);
						progressBarFrameLayout2.setVisibility(View.VISIBLE);
						actionButton.setVisibility(View.VISIBLE);
						actionButton.setText(AppUtil
								.getStringResourceByName(R.string.text_view_on_book));
						mArchive.setVisibility(View.VISIBLE);
						progressBarStatusTextview.setVisibility(View.GONE);

					} else {
						mArchive.setVisibility(View.GONE);

						progressBarFrameLayout.setVisibility(View.VISIBLE);
						progressBarFrameLayout2.setVisibility(View.GONE);
						if (downloadingBook.progress >= 0)
							progressBarStatusTextview.setVisibility(View.VISIBLE);
						else
							progressBarStatusTextview.setVisibility(View.GONE);
						progressBarTextview.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(downloadingBook.progress);
						progressBarTextview
								.setTextColor(AppUtil
										.getColor(R.color.colorLibraryDescriptionProgressbarText));
						progressBarTextview.setText(AppUtil
								.getStringResourceByName(R.string.text_cancel_on_book));
						progressBarStatusTextview
								.setText(downloadingBook.progress
										+ "% "
										+ AppUtil
												.getStringResourceByName(R.string.text_downloaded_on_book));
						progressBarTextview
								.setContentDescription(MagicBoxApp.getAppInstance()
										.getResources()
										.getString(
												R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
						// Only the downloading layout updates updatedValue, which the progress
						// text's click handler copies into bd.progress.
						updatedValue = downloadingBook.progress;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			try {
				// Writes only when the percent changed and is a multiple of 10. For example, 19→20
				// writes, a repeat 20 skips, and 21 skips. The write runs on a new thread so the
				// UI callback is not blocked. previous is static and shared across all books.
				if (previous != downloadingBook.progress && downloadingBook.progress % 10 == 0)// update
																			// only
																			// every
																			// 10%
				{
					new Thread() {
						@Override
						public void run() {
							DBConstants.dbHelper.updateProduct(downloadingBook, false);
						}
					}.start();
				}
				previous = downloadingBook.progress;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

		}
	}

	/**
	 * Only for the book on screen whose ID is also in viewIds; it hides the action button and
	 * shows the bar at the record's stored progress with a cancel label.
	 */
	public static void showProductDownloadProgressBar(String downloadingBookID) {
		BookData downloadingBook = AppConstants.bookDataDictionary.get(downloadingBookID);
		if (downloadingBookID.equals(bd.bookID)
				&& AppConstants.viewIds.contains(downloadingBookID)) {
			progressBarFrameLayout.setVisibility(View.VISIBLE);
			progressBarFrameLayout2.setVisibility(View.GONE);
			actionButton.setVisibility(View.GONE);
			progressBarTextview.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(downloadingBook.progress);
			progressBarTextview
					.setTextColor(AppUtil
							.getColor(R.color.colorLibraryDescriptionProgressbarText));
			progressBarTextview.setText(AppUtil
					.getStringResourceByName(R.string.text_cancel_on_book));
			progressBarTextview
					.setContentDescription(MagicBoxApp.getAppInstance()
							.getResources()
							.getString(
									R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
		}
	}

	/**
	 * Acts only when isDownloaded is true. Teacher-provisioned books go straight to the action and
	 * archive buttons and reload bd from the database. Other books show the extracting overlay
	 * instead.
	 */
	public static void hideProductDownloadProgressBar(
			String downloadingBookID, boolean isDownloaded) {
		BookData downloadingBook = AppConstants.bookDataDictionary.get(downloadingBookID);
		if (downloadingBookID.equals(bd.bookID)
				&& AppConstants.viewIds.contains(downloadingBookID)
				&& isDownloaded) {
			progressBarFrameLayout.setVisibility(View.GONE);
			progressBarStatusTextview.setVisibility(View.GONE);
			progressBarTextview.setVisibility(View.GONE);

			if (downloadingBook.isAvlToTeachers == 2) {
				progressBarFrameLayout.setVisibility(View.GONE);
				progressBarStatusTextview.setVisibility(View.GONE);

				mProcessingFrameLayout.setVisibility(View.GONE);
				progressBarFrameLayout2.setVisibility(View.VISIBLE);
				actionButton.setVisibility(View.VISIBLE);
				mArchive.setVisibility(View.VISIBLE);
				bd = DBConstants.dbHelper.getBookData(downloadingBookID);
			} else {
				mProcessingFrameLayout.setVisibility(View.VISIBLE);
				processingTextView.setText(AppUtil
						.getStringResourceByName(R.string.text_extracting));
				dotView.startAnimation();
			}
		}
	}

	/**
	 * Replaces the progress area with the finalizing overlay, restarting the dots so the new text
	 * is announced with a fresh animation.
	 */
	public static void showProductDownloadProgressBarAndViewProduct(
			BookData book) {
		if (book.bookID.equals(bd.bookID)
				&& AppConstants.viewIds.contains(book.bookID)) {
			progressBarFrameLayout.setVisibility(View.GONE);
			progressBarStatusTextview.setVisibility(View.GONE);
			progressBarTextview.setVisibility(View.GONE);

			mProcessingFrameLayout.setVisibility(View.VISIBLE);
			processingTextView.setText(AppUtil
					.getStringResourceByName(R.string.text_finalizing));
			processingTextView.setContentDescription(AppUtil
					.getStringResourceByName(R.string.text_finalizing));
			if (!dotView.isStop())
				dotView.clearAnimation();
			dotView.startAnimation();
		}
	}

	/**
	 * Completes the flow started above once the book is extracted and themeDownloaded is set. It
	 * adopts the new record, restores the buttons, requests completion data again and removes the
	 * overlay.
	 */
	public static void hideProductDownloadProgressBarAndViewProduct(BookData book) {
		if (book.bookID.equals(bd.bookID) && book.isProductExtracted() && themeDownloaded) {
			bd = book;
			progressBarFrameLayout.setVisibility(View.GONE);
			progressBarFrameLayout2.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			AnalyseBookCompletionRequest dataToSend = new AnalyseBookCompletionRequest();
			dataToSend.bookID = bd.bookID;
			productDescriptionPresenter
					.callAnalyseBookCompletionWebService(dataToSend);
			mArchive.setVisibility(View.VISIBLE);
			progressBarStatusTextview.setVisibility(View.GONE);
			mProcessingFrameLayout.setVisibility(View.GONE);
			dotView.clearAnimation();
		}
	}


	/**
	 * Three cases. Positive completion on a downloaded book shows resume reading with the bar at
	 * the truncated value and the exact value in text, so 42.5 gives bar 42 and "42.5% …". A book
	 * not on the device only updates time spent. A downloaded book with zero or negative
	 * completion gets a start or view label. Time spent is written only when positive for
	 * epub/eBook with analytics visible; otherwise the row keeps what init set.
	 */
	@Override
	public void showBookCompletionData(double completionLevel, int timeSpent) {
		String productType;
		try {
			if (bd.productType != null) {
				productType = bd.productType;
			} else {
				productType = bd.bookType;
			}
		} catch (Exception e) {
			e.printStackTrace();
			productType = bd.bookType; // Required for older entries where
										// productType value is null
		}

		if (completionLevel > 0 && bd.productLocalPath != null) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(AppUtil
					.getStringResourceByName(R.string.text_resume_reading_on_book));
			actionButton.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));

			progressBarFrameLayout.setVisibility(View.VISIBLE);
			progressBarFrameLayout2.setVisibility(View.GONE);
			progressBarTextview.setVisibility(View.VISIBLE);
			progressBarTextview
					.setTextColor(AppUtil
							.getColor(R.color.colorLibraryDescriptionProgressbarText));
			progressBarTextview.setText(AppUtil
					.getStringResourceByName(R.string.text_resume_reading_on_book));
			progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance()
					.getResources().getString(
							R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
			productThumbnail.setContentDescription(bd.bookName + " Image.");

			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress((int) completionLevel);
			progressBarStatusTextview.setVisibility(View.VISIBLE);
			progressBarStatusTextview
					.setText(completionLevel
							+ "% "
							+ AppUtil
									.getStringResourceByName(R.string.text_completed_on_book));
			progressBarTextview
					.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

			if (timeSpent > 0) {

				if ((productType
						.equalsIgnoreCase("'epub'"
								.replace("'", "")) || productType
						.equalsIgnoreCase("eBook"))
						&& (TenantSettingsManager.getInstance()
								.isStudentAnalyticsVisible())) {
					mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
					mTimeSpentOnBook
							.setText(AppUtil.fromMinutesToHHmm(timeSpent));
				} else {
					mTimeSpentRelativeLayout.setVisibility(View.GONE);
				}
			}
		} else if (bd.productLocalPath == null) {

			if (timeSpent > 0) {
				if ((productType
						.equalsIgnoreCase("'epub'"
								.replace("'", "")) || productType
						.equalsIgnoreCase("eBook"))
						&& (TenantSettingsManager.getInstance()
								.isStudentAnalyticsVisible())) {
					mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
					mTimeSpentOnBook
							.setText(AppUtil.fromMinutesToHHmm(timeSpent));
				} else {
					mTimeSpentRelativeLayout.setVisibility(View.GONE);
				}
			}
		} else {

			actionButton.setVisibility(View.VISIBLE);
			if (bd.isAvlToTeachers == 2) {
				actionButton.setText(AppUtil
						.getStringResourceByName(R.string.text_view_on_book));
			} else {
				actionButton.setText(AppUtil
						.getStringResourceByName(R.string.text_start_reading_on_book));
			}

			actionButton
					.setContentDescription(MagicBoxApp.getAppInstance()
							.getResources()
							.getString(
									R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
			productThumbnail.setContentDescription(bd.bookName + " Image.");
			actionButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			if (timeSpent > 0) {
				if ((productType
						.equalsIgnoreCase("'epub'"
								.replace("'", "")) || productType
						.equalsIgnoreCase("eBook"))
						&& (TenantSettingsManager.getInstance()
								.isStudentAnalyticsVisible())) {
					mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
					mTimeSpentOnBook
							.setText(AppUtil.fromMinutesToHHmm(timeSpent));
				} else {
					mTimeSpentRelativeLayout.setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * Counts appear only when online; offline, all three show the N/A string whatever counts
	 * arrive. Course and scorm_course types then hide the time-spent row.
	 */
	@Override
	public void showAnnotationBar(boolean isDataVisible, int markCount,
			int highlightCount, int noteCount) {
		if (AppUtil.isInternetAvailableOnDevice()) {
			mBookMarks.setText("" + markCount);
			mHighlights.setText("" + highlightCount);
			mNotes.setText("" + noteCount);
		} else {
			mBookMarks.setText(AppUtil.getStringResourceByName(R.string.text_na));
			mHighlights.setText(AppUtil.getStringResourceByName(R.string.text_na));
			mNotes.setText(AppUtil.getStringResourceByName(R.string.text_na));
		}
		String prodType;
		try {
			if (bd.productType != null) {
				prodType = bd.productType;
			} else {
				prodType = bd.bookType;
			}
		} catch (Exception e) {
			e.printStackTrace();
			prodType = bd.bookType; // Required for older entries where
									// productType value is null
		}
		// The quote stripping leaves the words unchanged, so this is a plain case-insensitive
		// match on "scorm_course" or "course".
		if (prodType
				.equalsIgnoreCase("scorm_course".replace("'",
						""))
				|| prodType
						.equalsIgnoreCase("'course'"
								.replace("'", ""))) {
			mTimeSpentRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits the tenant's "metadata" setting on commas and trims surrounding spaces, so "Grade ,
	 * Language" gives ["Grade", "Language"]. Labels with no match yield "" and are skipped. In
	 * landscape, items are joined with " | " and the final separator is trimmed. In portrait, each
	 * item ends with "<br>", and the last one is kept.
	 */
	public String makeText() {
		List<String> myList = Arrays.asList(PersistenceManager
				.getTenantDetails("metadata").split("\\s*,\\s*"));
		for (int i = 0; i < myList.size(); i++) {
			if (!metadataLabelHtml(myList, i).equals("")) {
				if (!MagicBoxApp.appContext.getResources().getBoolean(
						R.bool.portrait_only)) {
					extraInfoText = extraInfoText + metadataLabelHtml(myList, i) + " | ";
				} else {
					extraInfoText = extraInfoText + metadataLabelHtml(myList, i) + "<br>";
				}
			}
		}

		if (extraInfoText.endsWith(" | ")) {
			extraInfoText = extraInfoText.substring(0,
					extraInfoText.length() - 3);
		}

		return extraInfoText;
	}

	// check what is exactly returned or mapped with same name and return data
	// with same name
	public String metadataLabelHtml(List<String> list, int i) {
		String val = "";
		if (list.get(i).equals("Early Intervention Level")) {
			val = "Early Intervention Level"
					+ ": "
					+ "<font color='"
					+ getResources().getColor(R.color.colorPrimary)
					+ "'>"
					+ check(bd.earlyInterventionLevelTitle)
					+ "</font>";
		} else if (list.get(i).equals("Lexile Level")) {
			val = "Lexile Level"
					+ ": "
					+ "<font color='"
					+ getResources().getColor(R.color.colorPrimary)
					+ "'>"
					+ check(bd.readingLevel)
					+ "</font>";
		} else if (list.get(i).equals("Guided Reading Level")) {
			val = "Guided Reading Level"
					+ ": "
					+ "<font color='"
					+ getResources().getColor(R.color.colorPrimary)
					+ "'>"
					+ check(bd.guidedReadingLevelTitle)
					+ "</font>";
		} else if (list.get(i).equals("Language")) {
			val = "Language"
					+ ": "
					+ "<font color='"
					+ getResources().getColor(R.color.colorPrimary)
					+ "'>"
					+ check(bd.languageTitle)
					+ "</font>";
		} else if (list.get(i).equals("Grade")) {

			// Each side is checked separately, so missing bounds give "3--" or, if both are
			// missing, "---".
			val = "Grade"
					+ ": "
					+ "<font color='"
					+ getResources().getColor(R.color.colorPrimary)
					+ "'>"
					+ check(bd.gradeFromName)
					+ "-"
					+ check(bd.gradeToName) + "</font>";

		} else if (list.get(i).equals("Book Type")) {
			val = "Book Type" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ check(bd.bookType) + "</font>";
		} else if (list.get(i).equals("Product Type")) {
			val = "Product Type" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ check(bd.productType) + "</font>";
		} else if (list.get(i).equals("Subject")) {
				val = "Subject" + ": " + "<font color='"
						+ getResources().getColor(R.color.colorPrimary) + "'>"
						+ check(bd.subject,bd.subject2)
						+ "</font>";
		} else if (list.get(i).equals("Genre")) {

			// The bracketed list becomes a single element, so the loop appends it once and the
			// trailing ", " is trimmed. For example, "[Fantasy, Mystery]" gives "Fantasy,
			// Mystery". A null or "[]" value gives "-".
			String genreNamesString = "";
			StringBuilder genreDisplayString = new StringBuilder("");

			if (bd.genreNames != null && !bd.genreNames.equals("[]")) {
				genreNamesString = bd.genreNames.replace("[", "").replace("]",
						"");
				List<String> genreNameList = Arrays.asList(genreNamesString);

				for (int index = 0; index < genreNameList.size(); index++) {
					genreDisplayString.append(genreNameList.get(index) + ", ");
				}
			}
			genreNamesString = genreDisplayString.toString();
			genreNamesString = (genreNamesString.length() > 0) ? genreNamesString
					.substring(0, genreNamesString.length() - 2) : "-";

			val = "Genre" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ genreNamesString + "</font>";

		} else if (list.get(i).equals("Publisher")) {
			val = "Publisher" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ check(bd.publisherTitle) + "</font>";
		} else if (list.get(i).equals("Age")) {
			// Like Grade, each bound becomes "-" when missing, so an unknown range reads "---".
			val = "Age" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ check(bd.ageFrom) + "-" + check(bd.ageTo) + "</font>";
		} else if (list.get(i).equals("ISBN")) {
			val = "ISBN" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ check(bd.isbn13) + "</font>";
		} else if (list.get(i).equals("DRA Level")) {
			val = "DRA Level" + ": " + "<font color='"
					+ getResources().getColor(R.color.colorPrimary) + "'>"
					+ check(bd.draLevelDisplayName) + "</font>";
		}
		return val;
	}

	/**
	 * Returns "-" when AppUtil reports the value empty or its text is "", otherwise its toString.
	 */
	public String check(Object ob) {
		String s;
		if (AppUtil.isObjectEmpty(ob)) {
			s = "-";
		} else {
			s = ob.toString();
		}
		return ((s.equals("")) ? "-" : s);
	}
	
	/**
	 * Both arguments must be non-null, since toString is called on each first. Two non-empty
	 * values join with a comma, for example "Math,Science". When ob is empty, ob1's text is
	 * returned; otherwise ob's.
	 */
	public String check(Object ob, Object ob1) {
		if (!ob.toString().equals("") && !ob1.toString().equals("")) {
			return (ob.toString() + "," + ob1.toString());
		} else if (!AppUtil.isObjectEmpty(ob) && !AppUtil.isObjectEmpty(ob1)) {
			return "-";
		} else if (AppUtil.isObjectEmpty(ob)) {
			return ob1.toString();
		} else {
			return ob.toString();
		}
	} 

	/**
	 * These contract callbacks have no behavior on this screen.
	 */
	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void refreshAdapter() {

	}

	@Override
	public void showDialogMessage(int requestCode, int responseCode) {

	}

	@Override
	public void showError(String errorString) {

	}

}
