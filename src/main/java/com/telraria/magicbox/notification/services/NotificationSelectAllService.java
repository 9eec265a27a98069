/*
 * Sends one POST through AppHttpClient to the select-all-notifications-read endpoint for the
 * logged-in user and turns the reply into a listener callback. getData appends the stored user
 * name to a URL taken from the app's WebConstant and asks for the reply to be parsed as
 * NotificationReadUnreadResponse, with this service as the callback target. onResponse then
 * reports success with the parsed object, or a generic technical-error message.
 */
package com.telraria.magicbox.notification.services;

import com.android.volley.Request;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.network.AppHttpClient;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebService;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.notification.model.NotificationReadUnreadResponse;

public class NotificationSelectAllService extends WebService {

    public NotificationSelectAllService(int taskCode, WebServiceListener serviceListener) {
        super(taskCode, serviceListener);
    }

    @Override
    public void getData(Object... params) {

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // With no WebConstant instance, no request is sent and the listener receives no callback
        // at all, not even onServiceBegin or an error.
        if (webConstant != null) {
            AppHttpClient appHttpClient = new AppHttpClient(MagicBoxApp.appContext);
            appHttpClient.sendGSONRequest(Request.Method.POST,
                    webConstant.URL_SELECT_ALL_NOTIFICATION_READ + PersistenceManager.getLoginDetails("userName"), null,
                    NotificationReadUnreadResponse.class, WebManager.getHeaders(), this, this, tag);
        }
    }

    @Override
    public void onResponse(Object object) {
        NotificationReadUnreadResponse notificationResponse = (NotificationReadUnreadResponse) object;
        // Success needs a non-null response that AppUtil also does not treat as empty. Any other
        // reply is reported as the error_tech string with result code 1.
        if (!AppUtil.isObjectEmpty(notificationResponse) && notificationResponse != null) {
            // When no listener was given, the parsed response is simply dropped.
            if (null != serviceListener) {
                serviceListener.onServiceSuccess(notificationResponse, taskCode);
            }
        } else {
            if (null != serviceListener) {
                serviceListener.onServiceError(MagicBoxApp.appContext.getString(R.string.error_tech), taskCode, 1);
            }
        }
    }
}
