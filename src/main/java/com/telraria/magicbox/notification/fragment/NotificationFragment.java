/*
 * Shows a dialog listing notifications cached as JSON in persistent storage, grouped under date
 * headings, and lets the user mark them all read. onCreateView reads the cached response and turns
 * each entry into a NotificationObject through one of two builders. It then hands the list to a
 * RecyclerView adapter. The mark-all click sets the static selectAllRead flag, rebuilds the list,
 * rewrites the cache as all-read and, when online, asks WebManager to send the mark-all request
 * with this fragment as listener. onDestroy resets the flag and reports nCOUNT to the host
 * Activity through Callback, while the date helpers pass their results to the builders through
 * instance fields.
 */
package com.telraria.magicbox.notification.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.notification.adapter.NotificationAdapter;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationObject;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class NotificationFragment extends DialogFragment implements WebServiceListener{


    /**
     * Host Activity stored in onAttach; onStart and onCreateView read its resources and theme, so
     * both rely on onAttach having run first.
     */
    public Activity activity;
    private ArrayList<NotificationObject> notificationObjectList;
    private NotificationAdapter notificationAdapter;
    /**
     * Set by newInstance and cleared in onDestroy only while it still points to this fragment, so
     * destroying an older dialog does not wipe a newer one's reference.
     */
    public static NotificationFragment notiDialogFragInstance;
    /**
     * Unread count copied from the cached response's readUnreadCount on each load, forced to 0 by
     * a mark-all load, and handed to the host in onDestroy.
     */
    public static int nCOUNT;
    /**
     * While true, getNotificationDataFromPreferenceManager builds the all-read list and rewrites
     * the cache; because it is static, onDestroy must reset it or the next dialog would open in
     * mark-all mode.
     */
    public static boolean selectAllRead;
    /**
     * The list currently given to the adapter; the mark-all click clears it before reloading.
     */
    private ArrayList<NotificationObject> deserializeObjectNotification;
    /**
     * Ids of entries that were still unread when mark-all ran, passed to every adapter built here.
     * A second mark-all adds nothing, because the first one already saved every entry as read.
     */
    public ArrayList<Integer> unselectedReadNotificationIdList;
    private CardView cardView;
    public TextView markAllTextView;
    private RecyclerView recyclerView;
    private View rootViewNotificationsList;
    /**
     * Host cast to Callback in onAttach, which throws if the cast would fail, so onDestroy can
     * call it without a null check.
     */
    Callback callback;
    /**
     * Written by getDateFromNotification on every call and read back by the builders, so each
     * holds the value for the last date parsed.
     */
    String dateWithDay = null;
    String notificationTime = null;
    String serverNotificationDate = null;



    public NotificationFragment() {
    }

    /**
     * Keeps the new fragment in the static field so it can be reached until onDestroy clears it.
     */
    public static NotificationFragment newInstance() {
        notiDialogFragInstance = new NotificationFragment();
        return notiDialogFragInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("first", "on create");
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        // Created here, before onCreateView, because the adapter and the select-all builder both
        // need a non-null list.
        unselectedReadNotificationIdList = new ArrayList<Integer>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.e("first", "on attach");
        if (!(this.activity instanceof Callback)) {
            throw new RuntimeException(this.activity.getClass()
                    .getSimpleName() + " must implement Callback");
        }
        callback = (Callback) this.activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only density ids "5" and "6" get the integer NOTIFICATION_WIDTH resource as a pixel
        // width with wrapped height; any other id keeps the dialog's default size, and no dialog
        // means no resize.
        String deviceDesityId = AppUtil.getDeviceDensityId();

        Log.d("Display :", activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH) + " Density :" + deviceDesityId);

        if (deviceDesityId.equals("" + 5)) {
            if (getDialog() == null) {
                return;
            }
            int dialogWidth = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (deviceDesityId.equals("" + 6)) {
            if (getDialog() == null) {
                return;
            }
            int dialogWidth = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);

            getDialog().getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootViewNotificationsList = inflater.inflate(R.layout.notification_fragment, container,
                false);

        recyclerView = (RecyclerView) rootViewNotificationsList.findViewById(R.id.recycler_listView);
        markAllTextView = (TextView) rootViewNotificationsList.findViewById(R.id.markAll);
        cardView = (CardView) rootViewNotificationsList.findViewById(R.id.card_view);
        markAllTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAllRead=true;
            }
        });
        // On a tablet (isPhone false), the dialog is made transparent and pinned to the top-right
        // corner, just below the action bar.
        boolean isPhone = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only);
        if (!isPhone) {

            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            TypedValue tv = new TypedValue();
            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            // The theme attribute resolves to a dimension resource id, which is then read in
            // pixels; using it as the y offset with TOP|RIGHT gravity puts the dialog's top edge
            // just under the action bar and flush right.
            int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
            wlp.x = 0;
            wlp.y = actionBarHeight;
            window.setGravity(Gravity.TOP | Gravity.RIGHT);
            window.setAttributes(wlp);
        }

        // Normal first load: selectAllRead is false here after a clean onDestroy, so entries keep
        // their stored read state.
        deserializeObjectNotification = getNotificationDataFromPreferenceManager();

        // An adapter is attached only when the cache holds at least one entry; with no cache or an
        // empty list the RecyclerView stays without an adapter.
        if (deserializeObjectNotification != null && deserializeObjectNotification.size() > 0) {
            notificationAdapter = new NotificationAdapter(getActivity(), deserializeObjectNotification, unselectedReadNotificationIdList);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(notificationAdapter);
        }
        markAllTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (deserializeObjectNotification != null) {
                    deserializeObjectNotification.clear();
                }
                // The flag must be set before the reload below, since the loader reads it to
                // choose the all-read path and to rewrite the cache.
                selectAllRead = true;
                // This reload flips every cached entry to read, records the formerly unread ids,
                // saves the cache and sets nCOUNT to 0.
                deserializeObjectNotification = getNotificationDataFromPreferenceManager();
                if (deserializeObjectNotification != null && deserializeObjectNotification.size() > 0) {
                    notificationAdapter = new NotificationAdapter(getActivity(), deserializeObjectNotification, unselectedReadNotificationIdList);
                    recyclerView.setAdapter(notificationAdapter);
                }
                if (notificationAdapter != null) {
                    notificationAdapter.notifyDataSetChanged();
                }
                String responseFromPref = PersistenceManager.getNotificationCountData();
                if (responseFromPref != null) {
                    Gson gson = new Gson();
                    NotificationCountResponse notificationCountResponse = gson.fromJson(responseFromPref, NotificationCountResponse.class);
                    NotificationCountResponse.InnerObjects innerObjects = notificationCountResponse.innerObjects;

                }

                // The local cache is already rewritten above, so offline the list still shows all
                // read; only the server request depends on connectivity.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    WebManager.getService(StaticWebConstants.WS_CODE_SELECT_ALL_NOTIFICATION_READ, NotificationFragment.this)
                            .getData();
                }
            }
        });


        return rootViewNotificationsList;
    }


    /**
     * Method to get the notification data from Preference Manager
     */
    private ArrayList getNotificationDataFromPreferenceManager() {
        // Returns null when nothing is cached; otherwise parses the stored JSON into
        // NotificationResponse and reads its list and count.
        String responseData = PersistenceManager.getNotificationsData();
        ArrayList<NotificationResponse.InnerObjects.NotificationList> notificationList;
        Gson gson = new Gson();

        if (responseData != null) {
            NotificationResponse notificationResponse = gson.fromJson(responseData, NotificationResponse.class);
            NotificationResponse.InnerObjects innerObjects = notificationResponse.innerObjects;
            notificationList = innerObjects.notificationList;
            nCOUNT = innerObjects.readUnreadCount;
            // After mark-all the list is built all-read and stored so, since onDestroy clears the flag.
            if(selectAllRead){
                // The select-all builder runs before the loop flips isread, so it still sees which
                // entries were unread when collecting their ids.
                notificationObjectList = deserializeDataOfNotificationSelectAll(notificationList);
                for (NotificationResponse.InnerObjects.NotificationList item : notificationList) item.isread = true;
                innerObjects.readUnreadCount = 0;
                nCOUNT = 0;
                PersistenceManager.saveNotificationsData(gson.toJson(notificationResponse), false);
            }else{
                notificationObjectList = deserializeDataOfNotification(notificationList);
            }

            return notificationObjectList;

        } else {
            return null;
        }
    }

    /**
     * Method to deserialize notification data
     */
    private ArrayList deserializeDataOfNotification(ArrayList<NotificationResponse.InnerObjects.NotificationList>
                                                            notificationList) {
////-------------------------deserialize the notification---------------------------------------------------------------
        String date = "",
                heading = null,
                createdDate=null;
        // Builds one NotificationObject per entry in stored order. Only the first entry of each
        // run of equal day labels gets a heading, the rest get "". For labels Today, Today,
        // Yesterday the headings are "Today", "", "Yesterday". For Today, Yesterday, Today all
        // three get a heading, since only neighbours are compared.
        notificationObjectList = new ArrayList<NotificationObject>();
        for (int i = 0; i < notificationList.size(); i++) {
            NotificationResponse.InnerObjects.NotificationList.EntityDetails entityDetails = notificationList
                    .get(i).entityDetail;
            // This call also sets notificationTime, which the NotificationObject built below reads,
            // so it must run before that constructor for each item.
            createdDate = getDateFromNotification(notificationList.get(i).createdOn);
            // date starts as "", so the first entry always gets a heading.
            if(date.equals("") || !date.equals(createdDate))
            {
                heading = createdDate;
                date = createdDate;
            }
            else
            {
                heading = "";
            }

            // Read state is copied from the entry, and its time comes from the notificationTime
            // field set by the date call above.
            notificationObjectList.add(new NotificationObject(heading, notificationList.get(i).creatorUserName,
                    notificationList.get(i).description,
                    notificationList.get(i).learnerUserName, notificationList.get(i).message,
                    notificationList.get(i).notificationId, notificationList.get(i).notificationType,
                    notificationList.get(i).notificationCategory,
                    notificationList.get(i).notificationGroup, notificationList.get(i).title,null,null,
                    null, notificationTime,
                    notificationList.get(i).isread, entityDetails.entityAuthor, entityDetails.entityId,
                    entityDetails.entityTitle, entityDetails.imgURL, entityDetails.id, entityDetails.object_id));

        }
        return notificationObjectList;
    }

    /**
     * Method to deserialize all the notification Data
     */
    private ArrayList deserializeDataOfNotificationSelectAll(ArrayList<NotificationResponse.InnerObjects.NotificationList> notificationListForSelectAll) {
////-------------------------deserialize the notification---------------------------------------------------------------
        String date = "",
                heading = null,
                createdDate=null;
        // Same grouping as deserializeDataOfNotification, except every object is built as read and
        // unread ids are recorded first.
        notificationObjectList = new ArrayList<NotificationObject>();
        for (int i = 0; i < notificationListForSelectAll.size(); i++) {
            NotificationResponse.InnerObjects.NotificationList.EntityDetails entityDetails = notificationListForSelectAll
                    .get(i).entityDetail;
            createdDate = getDateFromNotification(notificationListForSelectAll.get(i).createdOn);
            if(date.equals("") || !date.equals(createdDate))
            {
                heading = createdDate;
                date = createdDate;
            }
            else
            {
                heading = "";
            }
            // Reads the entry's own isread before it is overridden, so only entries that were
            // actually unread are added to the id list.
            boolean isNoifcationRead = notificationListForSelectAll.get(i).isread;
            if(!isNoifcationRead) {
              unselectedReadNotificationIdList.add(notificationListForSelectAll.get(i).notificationId);
            }

            // The read argument is fixed to true here, whatever the entry held.
            notificationObjectList.add(new NotificationObject(heading, notificationListForSelectAll.get(i).creatorUserName,
                    notificationListForSelectAll.get(i).description,
                    notificationListForSelectAll.get(i).learnerUserName, notificationListForSelectAll.get(i).message,
                    notificationListForSelectAll.get(i).notificationId, notificationListForSelectAll.get(i).notificationType,
                    notificationListForSelectAll.get(i).notificationCategory,
                    notificationListForSelectAll.get(i).notificationGroup, notificationListForSelectAll.get(i).title,null,null,
                    null,notificationTime,
                    true, entityDetails.entityAuthor, entityDetails.entityId,
                    entityDetails.entityTitle, entityDetails.imgURL, entityDetails.id, entityDetails.object_id));

        }
        return notificationObjectList;
    }



    /**
     * Method to get the date from notification server response date
     */
    private String getDateFromNotification(String notificationDateServerResponse) {
        // Parses the server timestamp with a numeric zone offset, then formats it in the device's
        // default zone as a dd-MMM-yyyy day string and a 12-hour hh:mm a time. Returns "Today",
        // "Yesterday" or the day string.
        String formatTimeDate;
        Calendar calendar = GregorianCalendar.getInstance();
        Date date = null;
        DateFormat dateFormat = null;
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            date = dateFormat.parse(notificationDateServerResponse);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        formatTimeDate = "dd-MMM-yyyy";
        calendar.setTime(date);
        // Also sets serverNotificationDate and notificationTime as fields, so this method is not free
        // of side effects and is not safe to interleave.
        String dateString = new SimpleDateFormat(formatTimeDate).format(date);
        String timeString = new SimpleDateFormat("hh:mm a").format(date);
        serverNotificationDate = dateString;
        notificationTime = timeString;
        // The day string is compared against today and yesterday formatted the same way, so all
        // three comparisons use one pattern and one zone.
        String todayOrYesterday = checkTodayDateOrNot(serverNotificationDate);
        if (todayOrYesterday != null)
            dateWithDay = todayOrYesterday;
        else
            dateWithDay = serverNotificationDate;
        return dateWithDay;

    }

    /**
     * Method to check whether the date is of today and yesterday or not
     */
    private String checkTodayDateOrNot(String date) {
        // Compares formatted strings case-insensitively rather than Date values, so any time on
        // the same calendar day in the default zone counts as today.
        String dateConverted = null;
        DateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        Date currentDate = new Date();
        if (date.equalsIgnoreCase(sdf.format(currentDate))) {
            dateConverted = "Today";
        } else {
            // Not today, so the one-day-back check decides between "Yesterday" and returning the
            // input unchanged.
            boolean isDate=isYesterday(currentDate, date);
            if(isDate){
                dateConverted = "Yesterday";
            }else{
                dateConverted=date;
            }
        }
        return dateConverted;
    }

    /**
     * Method to check whether the date is of yesterdays or not
     */
    public static boolean isYesterday(Date date1, String date2) {
        DateFormat format2 = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cal = new GregorianCalendar();
        cal.setTime(date1);
        // Subtracting through Calendar rolls month and year correctly: the first day of a month
        // yields the last day of the previous month.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        // Formatted with the same dd-MMM-yyyy pattern as the caller's string, so equal days give
        // equal text.
        String dateStringcal = format2.format(cal.getTime());
        if (date2.equalsIgnoreCase(dateStringcal)) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onServiceBegin(int taskCode) {

    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
    }

    @Override
    public void onValidationError(ValidationError[] error, int taskCode) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogs.e("Notification Fragment Count :" + nCOUNT);
        // Cleared here so the next dialog loads stored read states instead of marking everything
        // read again.
        selectAllRead = false;
        // The host receives 0 after a mark-all load, otherwise the count read by the last load of
        // the cache.
        callback.callBackNotificationCount(nCOUNT);
        if (notiDialogFragInstance == this) {
            notiDialogFragInstance = null;
        }
    }

 /**
  * The host Activity must implement this; onAttach enforces it, and onDestroy calls it once with
  * the final unread count.
  */
 public interface Callback {
        void callBackNotificationCount(int notificationCountData);
    }
}
