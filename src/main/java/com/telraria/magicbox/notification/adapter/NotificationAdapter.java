/*
 * Feeds a RecyclerView of notification cards and decides what a tap on each card does. Each bind
 * fills a card from a NotificationObject in the shared list and styles it as read or unread. It
 * also installs a click listener that restyles the card and marks the item read, both in memory
 * and in the JSON stored by PersistenceManager. When the device is online, the listener also sends
 * a read request, then opens the linked item or shows an alert. The unread count lives in
 * NotificationFragment.nCOUNT and in the stored count JSON, and both read-marking paths update
 * them together. Navigation relies on static state held elsewhere, so LibraryFragment.prodAccess,
 * HomeActivity.homeActivity and NotificationFragment.notiDialogFragInstance must be set before a
 * card is tapped.
 */
package com.telraria.magicbox.notification.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.notification.fragment.NotificationFragment;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationObject;
import com.telraria.magicbox.notification.model.NotificationReadUnreadRequest;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;
import com.telraria.magicbox.notification.model.NotificationResponse;
import com.telraria.magicbox.notification.model.NotificationViewHolder;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * The adapter registers itself as the WebServiceListener for its own read requests. Every click
 * path casts the stored Context to Activity, so the adapter must be built with an Activity context
 * and not the application context.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> implements WebServiceListener {

    /**
     * Held by reference from the constructor, so read flags set here through setRead are seen by
     * whoever built the list. getItemCount reads its size on each call.
     */
    private ArrayList<NotificationObject> notificationListData;
    /**
     * Read only by markAllReadLocally, where any non-zero id in it lets the stored count be
     * written back. It is public and stored by reference.
     */
    public ArrayList<Integer> unReadNotificationIdList;
    private String previousDate = "";
    private final Context context;
    private LibraryFragment libraryFragment;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private String DateOfNotification = null;
    private String dateWithDay = null;
    private String newTimeFormat = null;
    private String newDateFormat = null;
    private NotificationResponse.InnerObjects.NotificationList.EntityDetails entityDetails;
    /**
     * Holds the SystemClock.elapsedRealtime value of the last click that passed the one-second
     * guard. Because it starts at 0, the first click passes once the device has been up for more
     * than a second.
     */
    private long mLastClickTime = 0;


    /**
     * Stores the three references as given, with no checks. A null list therefore fails only
     * later, in getItemCount or onBindViewHolder.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationObject> notificationListData, ArrayList<Integer> unReadNotificationIdList) {
        this.notificationListData = notificationListData;
        this.context = context;
        this.unReadNotificationIdList = unReadNotificationIdList;

    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the card's root view does not get LayoutParams from the
        // parent at this point. The RecyclerView supplies its layout manager's default params when
        // it attaches the view.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_card_item, null);
        return new NotificationViewHolder(itemView);
    }

    /**
     * The item's createdOn, title and notificationCategory must be non-null, because each is
     * compared with equals or equalsIgnoreCase before any null check. The click listener captures
     * mPosition, so a tap acts on the index the row had when it was last bound.
     */
    @Override
    public void onBindViewHolder(final NotificationViewHolder mViewHolder, final int mPosition) {

        // An empty createdOn hides the date line instead of leaving a blank gap. Setting VISIBLE
        // in the other branch is needed because holders are recycled.
        if (notificationListData.get(mPosition).getCreatedOn().equals("")){
            mViewHolder.textViewNotificationDate.setVisibility(View.GONE);
        }else{
            mViewHolder.textViewNotificationDate.setVisibility(View.VISIBLE);
            mViewHolder.textViewNotificationDate.setText(notificationListData.get(mPosition).getCreatedOn());
        }

        // The label text comes from the title, compared case-insensitively. For example, both
        // "homework" and "ASSIGNMENT" show KEY_ASSIGNMENT. An unknown title sets empty text, so a
        // recycled row does not keep the previous label.
        if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("CONTENT")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_CONTENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Bulkproduct")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_BULKPRODUCT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Product")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_PRODUCT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("ASSESSMENT")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("COLLABORATION")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_COLLABORATION));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("ASSIGNMENT")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Homework")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_ASSIGNMENT));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Blog")) {
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_BLOG));
        } else if (notificationListData.get(mPosition).getTitle().equalsIgnoreCase("Individual")){
            mViewHolder.textViewNotificationContentType.setText(AppUtil.getStringResourceByName(R.string.KEY_INDIVIDUAL));
        } else {
            mViewHolder.textViewNotificationContentType.setText("");
        }

        // The spoken description uses the raw title, not the mapped label, followed by a space and
        // the suffix resource.
        mViewHolder.textViewNotificationContentType.setContentDescription(notificationListData.get(mPosition).getTitle()
                + " " + MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_NOTIFICATIONS_TITLE_SUFFIX_LABEL));
        // The icon is chosen from the category, not the title. CONTENT, Bulkproduct and Product
        // share the content icon, and Individual and any unknown category both get the
        // announcement icon.
        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("CONTENT")
                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Bulkproduct")
                || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Product")) {
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_content);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_assessment);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")) {
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_collaboration);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_homework);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog")) {
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_blog);
        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Individual")){
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_announcement);
        } else {
            mViewHolder.imageviewContentTypeIcon.setBackgroundResource(R.drawable.ic_notification_announcement);
        }
        mViewHolder.textViewNotificationMessage.setText(notificationListData.get(mPosition).getMessage());
        // The time is shown as the model supplies it, and its spoken form puts the prefix resource
        // before it.
        mViewHolder.textViewNotificationTime.setText(notificationListData.get(mPosition).getTime());
        mViewHolder.textViewNotificationTime.setContentDescription(MagicBoxApp.getAppInstance().getResources()
                .getString(R.string.ACCESSIBILITY_NOTIFICATIONS_TIME_PREFIX_LABEL)
                + " " + notificationListData.get(mPosition).getTime());

        // An entityId of 0 means there is no linked item, so the book panel is hidden. Otherwise
        // the panel shows the entity title, author and cover, with the default book drawable shown
        // while Picasso loads the image.
        if (notificationListData.get(mPosition).getEntityId() != 0) {
            mViewHolder.ll_OtherContentType.setVisibility(View.VISIBLE);
            mViewHolder.textViewNotificationBookContentType.setText(notificationListData.get(mPosition).getEntityTitle());
            mViewHolder.textViewNotificationContentTypedata.setText(notificationListData.get(mPosition).getEntityAuthor());
            Picasso.with(context).load(notificationListData.get(mPosition).getImgURL())
                    .placeholder(R.drawable.ic_book_default)
                    .into(mViewHolder.imageViewBook);
        } else {
            mViewHolder.ll_OtherContentType.setVisibility(View.GONE);
        }

        // Must run on every bind because holders are recycled. Without it, a row bound after a
        // read row would keep the grey read styling.
        applyReadStyle(mViewHolder, mPosition);

        // The click first restyles the card as read. The visual change therefore happens even when
        // the navigation below stops early or only shows an alert.
        mViewHolder.cardViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NotificationViewHolder viewHolder = mViewHolder;
                final int mPositionOnClick = mPosition;
                viewHolder.cardViewLayout.setCardElevation(3);
                viewHolder.cardViewLayout.setRadius(9);
                Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                viewHolder.textViewNotificationContentType.setTypeface(normalTypeface);
                viewHolder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
                viewHolder.textviewNotificationRead.setVisibility(View.VISIBLE);
                viewHolder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));
                // Read marking and count updates run before any navigation, for every category.
                // Categories that open nothing, such as Bulkproduct or Homework, still get marked
                // read.
                callNotificationReadWebService(mPositionOnClick);

                // Only these seven categories lead on to an alert or to navigation. Any other
                // category stops after the read marking above.
                if (notificationListData.get(mPosition).getNotificationCategory() != null && (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("CONTENT")
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")
                        || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")|| notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog")|| notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Individual")|| notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Product"))) {
                    // The local database is keyed by the entity id as text, so entityId 42 looks
                    // up "42". A null result means there is no local record for that product.
                    BookData bookData = SqliteHandler.getInstance(context).getBookData(notificationListData.get(mPosition).getEntityId() + "");
                    // On devices where the portrait_only bool resource is true, ASSESSMENT,
                    // COLLABORATION, ASSIGNMENT and Blog items show an alert instead of opening.
                    // Only CONTENT, Product and Individual items go on to the local-record checks.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
                            // The OK handler here only closes the alert, so the notification
                            // screen stays open behind it.
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (((Activity) context) instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.dismissDialog();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                         }else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")) {
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.Collaboration_alert_for_smartphone),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (((Activity) context) instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.dismissDialog();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);


                        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT") || notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Homework")) {
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.Assignment_alert_for_smartphone),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (((Activity) context) instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.dismissDialog();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);


                        }else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("Blog")) {
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.Blog_alert_for_smartphone),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (((Activity) context) instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.dismissDialog();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                        } else if (bookData == null) {
                            // With no local record, OK closes the alert and also the notification
                            // screen. Inside HomeActivity that screen is the dialog fragment; in
                            // any other activity it is the activity itself, which is finished.
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (((Activity) context) instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                                NotificationFragment.notiDialogFragInstance.dismiss();
                                            } else {
                                                UIUtil.dismissDialog();
                                                ((Activity) context).finish();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                        } else {
                            // A null productLocalPath leads to the description screen instead of
                            // the product itself. This happens only if the book id is among the
                            // assigned ids that PersistenceManager returns.
                            if (bookData.productLocalPath == null) {
                                java.util.List<String> bookIdLists = PersistenceManager.getAssignedBookIds();
                                for (int i = 0; i < bookIdLists.size(); i++) {
                                    if (bookIdLists.get(i).equals(bookData.bookID)) {
                                        // The extra "position" carries the book id, and "text"
                                        // carries the progress converted to a string. For example,
                                        // a progress of 35 is sent as "35".
                                        final Intent intent = new Intent(v.getContext(), ProductDescriptionActivity.class);
                                        intent.putExtra("position", bookData.bookID);
                                        intent.putExtra("text", "" + bookData.progress);
                                        v.getContext().startActivity(intent);
                                        if (((Activity) context) instanceof HomeActivity) {
                                            NotificationFragment.notiDialogFragInstance.dismiss();
                                        } else {
                                            ((Activity) context).finish();
                                        }
                                        // Stops at the first matching assigned id.
                                        break;
                                    }
                                }

                                // Runs whether or not a match was found, so the notification
                                // screen is closed even when nothing was opened.
                                if (((Activity) context) instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                            } else {
                                // bookType is compared case-sensitively, unlike the
                                // case-insensitive category checks. Any type not listed here goes
                                // to productAccessedFor with -1. LibraryFragment.prodAccess must
                                // be set before a click reaches this point. Clicks within 1000 ms
                                // of the last recorded one return here, before the product is
                                // opened. mLastClickTime is one field for the whole adapter, so a
                                // click on any row counts.
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();
                                if (bookData.bookType.equals("LTI_TOOL")) {
                                    LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                                } else if (bookData.bookType.equals("link")) {
                                    LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                } else if (bookData.bookType.equals("folder")) {
                                    LibraryFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                } else if (bookData.bookType.equals("PSS") || bookData.bookType.equals("PSSX")) {
                                    LibraryFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                } else {
                                    LibraryFragment.prodAccess.productAccessedFor(bookData, -1);
                                }

                                // The screen is closed after the product call for every book type.
                                if (((Activity) context) instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    } else {
                        // Without the portrait-only limit, ASSESSMENT items jump to a HomeActivity
                        // section identified by getEntitiyDetailsId. The jump is guarded by the
                        // same shared one-second window used by the product paths.
                        if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSESSMENT")) {
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            // The tenant setting chooses between the custom library bar route,
                            // keyed by the assessment label, and the standard checkClick route.
                            if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                            } else {
                                HomeActivity.homeActivity.checkClick(3, notificationListData.get(mPosition).getEntitiyDetailsId());
                            }

                            if (((Activity) context) instanceof HomeActivity) {
                                NotificationFragment.notiDialogFragInstance.dismiss();
                            } else {
                                ((Activity) context).finish();
                            }
                        } else if (notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("ASSIGNMENT")) {
                            // ASSIGNMENT items take exactly the same calls and arguments as the
                            // ASSESSMENT branch above, including KEY_ASSESSMENT and the value 3.
                            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                return;
                            }
                            mLastClickTime = SystemClock.elapsedRealtime();
                            if (TenantSettingsManager.getInstance().isCustomLibraryBarEnable()) {
                                HomeActivity.homeActivity.checkCustomBarClick(AppUtil.getStringResourceByName(R.string.KEY_ASSESSMENT), notificationListData.get(mPosition).getEntitiyDetailsId());
                            } else {
                                HomeActivity.homeActivity.checkClick(3, notificationListData.get(mPosition).getEntitiyDetailsId());
                            }

                            if (((Activity) context) instanceof HomeActivity) {
                                NotificationFragment.notiDialogFragInstance.dismiss();
                            } else {
                                ((Activity) context).finish();
                            }
                        } else if (bookData == null) {
                            // In this path COLLABORATION, Blog, CONTENT, Product and Individual
                            // items reach the local-record checks. Missing records get the same
                            // closing alert as on portrait-only devices.
                            UIUtil.showAlertDialog(context, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.ID_PRODUCT_NOT_FOUND_MSG),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (((Activity) context) instanceof HomeActivity) {
                                                UIUtil.dismissDialog();
                                                NotificationFragment.notiDialogFragInstance.dismiss();
                                            } else {
                                                UIUtil.dismissDialog();
                                                ((Activity) context).finish();
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);

                        } else {
                            // Same assigned-id lookup and description screen as in the
                            // portrait-only path. The screen is again closed after the loop
                            // whether or not an id matched.
                            if (bookData.productLocalPath == null) {
                                java.util.List<String> bookIdLists = PersistenceManager.getAssignedBookIds();
                                for (int i = 0; i < bookIdLists.size(); i++) {
                                    if (bookIdLists.get(i).equals(bookData.bookID)) {
                                        final Intent intent = new Intent(v.getContext(), ProductDescriptionActivity.class);
                                        intent.putExtra("position", bookData.bookID);
                                        intent.putExtra("text", "" + bookData.progress);
                                        v.getContext().startActivity(intent);
                                        if (((Activity) context) instanceof HomeActivity) {
                                            NotificationFragment.notiDialogFragInstance.dismiss();
                                        } else {
                                            ((Activity) context).finish();
                                        }
                                        break;
                                    }
                                }
                                if (((Activity) context) instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                            } else {
                                // The guard and book-type dispatch match the portrait-only path;
                                // only the fallback call below differs.
                                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                    return;
                                }
                                mLastClickTime = SystemClock.elapsedRealtime();
                                if (bookData.bookType.equals("LTI_TOOL")) {
                                    LibraryFragment.prodAccess.onLTIClick(bookData.bookID);
                                } else if (bookData.bookType.equals("link")) {
                                    LibraryFragment.prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                                } else if (bookData.bookType.equals("folder")) {
                                    LibraryFragment.prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                                } else if (bookData.bookType.equals("PSS") || bookData.bookType.equals("PSSX")) {
                                    LibraryFragment.prodAccess.onPssPssxClick(bookData.bookID);
                                } else {
                                    // Only COLLABORATION items pass the notification's object id
                                    // and category to productAccessedFor. Every other category
                                    // passes -1, as the portrait-only path does.
                                    int objectId = notificationListData.get(mPosition).getObject_id();
                                    if(notificationListData.get(mPosition).getNotificationCategory().equalsIgnoreCase("COLLABORATION")) {
                                        LibraryFragment.prodAccess.productAccessedFor(bookData, objectId, notificationListData.get(mPosition).getNotificationCategory());
                                    } else {
                                        LibraryFragment.prodAccess.productAccessedFor(bookData, -1);
                                    }

                                }

                                if (((Activity) context) instanceof HomeActivity) {
                                    NotificationFragment.notiDialogFragInstance.dismiss();
                                } else {
                                    ((Activity) context).finish();
                                }
                            }
                        }
                    }
                }
            }
        });
        // While NotificationFragment.selectAllRead is true, every bound row is drawn as read,
        // overriding what applyReadStyle set. markAllReadLocally runs on every bind, so scrolling
        // repeats the stored-JSON work for each newly bound row.
        if (NotificationFragment.selectAllRead) {
            mViewHolder.cardViewLayout.setCardElevation(3);
            mViewHolder.cardViewLayout.setRadius(9);
            mViewHolder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
            Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            mViewHolder.textViewNotificationContentType.setTypeface(normalTypeface);
            mViewHolder.textviewNotificationRead.setVisibility(View.VISIBLE);
            mViewHolder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));
            markAllReadLocally(mPosition);
        }
    }

    /**
     * Finds a method named getThemeResId on Context by reflection and calls it on this adapter's
     * context. If the lookup, the access change or the call throws, the stack trace is printed and
     * 0 is returned.
     */
    int getThemeId()  {
        int themeId = 0;
        try {
            Method method = Context.class.getMethod("getThemeResId");
            method.setAccessible(true);
            return (Integer) method.invoke(context);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return themeId;
    }

    /**
     * Zeroes the unread count for select-all. Example: a stored count of 3 becomes 0 in memory; it
     * is written back only if unReadNotificationIdList holds a non-zero id, yet nCOUNT ends at 0
     * either way. A stored count of 0 or below is left unchanged. Stored count JSON with
     * innerObjects must exist, because Gson returns null for a null string and the next line would
     * throw.
     */
    private void markAllReadLocally(int mPosition) {
        String notificationCountData = PersistenceManager.getNotificationCountData();

        NotificationCountResponse notificationCountResponse = new Gson().fromJson(notificationCountData, NotificationCountResponse.class);
        NotificationCountResponse.InnerObjects innerObjects = notificationCountResponse.innerObjects;
        // nCOUNT is set from the stored value first so the greater-than-zero test below sees the
        // persisted count.
        NotificationFragment.nCOUNT = innerObjects.notificationcount;
        AppLogs.e("Notification Count :" + NotificationFragment.nCOUNT);

            if (NotificationFragment.nCOUNT > 0) {
                innerObjects.notificationcount = 0;
            }

            // Each non-zero id repeats the same two writes for the item at mPosition. If the list
            // has no non-zero id, this method does not set the item's read flag.
            for(int i = 0; i<unReadNotificationIdList.size(); i++){
                if(unReadNotificationIdList.get(i) != 0) {
                    notificationListData.get(mPosition).setRead(true);
                    if (innerObjects.notificationcount >= 0) {
                        PersistenceManager.setNotificationCountData(new Gson().toJson(notificationCountResponse));
                    }
                }
            }
        // innerObjects already holds the possibly zeroed count, so nCOUNT ends up matching what
        // was written, or would have been.
        NotificationFragment.nCOUNT = innerObjects.notificationcount;
    }

    /**
     * Read path for a single tap. It does nothing further if the item is already read, so repeated
     * taps neither lower the count again nor resend the request. Example: a stored count of 5
     * becomes 4 in nCOUNT and in the saved JSON, while a stored 0 stays 0 and is saved unchanged.
     * Stored count JSON must exist, as in markAllReadLocally.
     */
    private void callNotificationReadWebService(int mPosition) {
        String notificationCountData = PersistenceManager.getNotificationCountData();

        NotificationCountResponse notificationCountResponse = new Gson().fromJson(notificationCountData, NotificationCountResponse.class);
        NotificationCountResponse.InnerObjects innerObjects = notificationCountResponse.innerObjects;


        // Starting from the persisted value, not the current nCOUNT, realigns the two on each tap
        // before one is subtracted.
        NotificationFragment.nCOUNT = innerObjects.notificationcount;
        // Mark the notification at this position as read
        if (!notificationListData.get(mPosition).isRead()) {
            notificationListData.get(mPosition).setRead(true);
            AppLogs.e("GET NOTIFICATION: " + notificationListData.get(mPosition).isRead());


            if (NotificationFragment.nCOUNT > 0) {
                NotificationFragment.nCOUNT = NotificationFragment.nCOUNT - 1;
                innerObjects.notificationcount = NotificationFragment.nCOUNT;
            }
            if (innerObjects.notificationcount >= 0) {
                PersistenceManager.setNotificationCountData(new Gson().toJson(notificationCountResponse));
            }
            // Also marks the stored notification list, so the row stays read when the list is
            // rebuilt from persistence.
            resetNotificationDataOnHeap(mPosition);

            // When offline, the change stays local only; nothing is queued to send later.
            if (AppUtil.isInternetAvailableOnDevice()) {
                // The request carries the stored user name, this notification's id and isRead set
                // to true. The reply arrives at onServiceSuccess under the same request code.
                NotificationReadUnreadRequest notificationReadUnreadRequest = new NotificationReadUnreadRequest();
                notificationReadUnreadRequest.object.userName = PersistenceManager.getLoginDetails("userName");
                notificationReadUnreadRequest.object.notificationId = notificationListData.get(mPosition).getNotificationId();
                notificationReadUnreadRequest.object.isRead = true;
                WebManager.getService(StaticWebConstants.WS_CODE_GET_NOTIFICATION_READ_UNREAD, this).getData(notificationReadUnreadRequest);
            }
        }
    }

    /**
     * Parses the full stored notification JSON, flags the entry at the same index, copies nCOUNT
     * into readUnreadCount and saves the result. It relies on the stored list having the same
     * order as notificationListData. A stored list with fewer than mPosition plus one entries
     * throws IndexOutOfBoundsException, and missing stored data fails at innerObjects.
     */
    private void resetNotificationDataOnHeap(int mPosition) {
        String notificationsData = PersistenceManager.getNotificationsData();
        NotificationResponse notificationResponse = new Gson().fromJson(notificationsData, NotificationResponse.class);
        NotificationResponse.InnerObjects innerObjects = notificationResponse.innerObjects;
        // Must run after nCOUNT has been lowered in callNotificationReadWebService so the saved
        // readUnreadCount matches the new count.
        innerObjects.notificationList.get(mPosition).isread = true;
        innerObjects.readUnreadCount = NotificationFragment.nCOUNT;
        PersistenceManager.saveNotificationsData(new Gson().toJson(notificationResponse), false);
    }

    /**
     * Read rows get the notification background, a normal-weight label, a grey message and a
     * visible read marker. Unread rows get a bold label, a black message, a light grey background
     * and an INVISIBLE marker that still keeps its space in the layout. Both branches set the same
     * elevation and radius, so recycled cards keep one shape.
     */
    private void applyReadStyle(NotificationViewHolder mViewHolder, int mPosition) {
        if (notificationListData.get(mPosition).isRead()) {
            mViewHolder.cardViewLayout.setCardElevation(3);
            mViewHolder.cardViewLayout.setRadius(9);
            mViewHolder.cardViewLayout.setBackgroundResource(R.color.colorbackgroundNotification);
            Typeface normalTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            mViewHolder.textViewNotificationContentType.setTypeface(normalTypeface);
            mViewHolder.textviewNotificationRead.setVisibility(View.VISIBLE);
            mViewHolder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorLightGrayNotification));

        } else {
            mViewHolder.cardViewLayout.setCardElevation(3);
            mViewHolder.cardViewLayout.setRadius(9);
            mViewHolder.textviewNotificationRead.setVisibility(View.INVISIBLE);
            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            mViewHolder.textViewNotificationContentType.setTypeface(boldTypeface);
            mViewHolder.textViewNotificationMessage.setTextColor(context.getResources().getColor(R.color.colorBlackNotification));
            mViewHolder.cardViewLayout.setBackgroundResource(R.color.colorLightGrayNotificationBackground);
        }
    }

    @Override
    public long getItemId(int position) {
        // The base RecyclerView.Adapter implementation returns RecyclerView.NO_ID for every
        // position.
        return super.getItemId(position);
    }


    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the owner's changes show once it notifies the
        // adapter.
        return notificationListData.size();
    }

    @Override
    public void onServiceBegin(int pRequestCode) {

    }

    @Override
    public void onServiceSuccess(MasterResponse pMasterResponse, int pRequestCode) {

        // Only the read request reaches validation; every other code is ignored here.
        if (pRequestCode == StaticWebConstants.WS_CODE_GET_NOTIFICATION_READ_UNREAD) {
            // The cast assumes the web layer delivers a NotificationReadUnreadResponse for this
            // code; any other type would throw ClassCastException.
            validateNotificationReadUnreadResponse((NotificationReadUnreadResponse) pMasterResponse);
        }
    }

    /**
     * An empty response returns early, and a non-empty one is not inspected further. Either way,
     * the read state and count set before the request stay as they are.
     */
    private void validateNotificationReadUnreadResponse(NotificationReadUnreadResponse masterResponse) {

        if (AppUtil.isObjectEmpty(masterResponse)) {
            return;
        }
    }

    @Override
    public void onServiceError(String pMessage, int pRequestCode, int pErrorCode) {

    }

    @Override
    public void onValidationError(ValidationError[] pValidationErrors, int pRequestCode) {

    }
}
