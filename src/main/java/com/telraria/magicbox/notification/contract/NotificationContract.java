/*
 * Declares the calls between a screen that shows notification data and its presenter, with the
 * View methods as the way back to the screen.
 */
package com.telraria.magicbox.notification.contract;

import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Contract between a screen that receives notification data and NotificationPresenter.
 */
public interface NotificationContract {

    interface View {

        void showProgress();

        void hideProgress();

        void showError(String error);

        void showErrorInUsername(int errorCode);

        void onNotificationSuccess(MasterResponse response);
    }

    interface Presenter {

        /**
         * notificationId names one notification and isread gives the read state to send for it.
         */
        void getNotificationReadUnreadData(int notificationId, boolean isread);
    }
}
