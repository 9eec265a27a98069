/*
 * Links the notification screen to the network layer: a web service calls it as a
 * WebServiceListener, and it passes each stage on to the view. The start of a call shows progress.
 * Success hides progress and gives the whole MasterResponse to the view. A service error passes
 * only the message text on for display. The view given at construction is the only state, and
 * every callback uses it.
 */
package com.telraria.magicbox.notification.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.notification.contract.NotificationContract;

public class NotificationPresenter implements NotificationContract.Presenter, WebServiceListener{

    /** The view. */
    private NotificationContract.View view;

    /**
     * Instantiates a new notification presenter.
     *
     * @param view the view
     */
    public NotificationPresenter(NotificationContract.View view) {
        this.view = view;
    }

    /**
     * Validate input.
     *
     * @return true, if successful
     */
    private boolean validateInput(String message) {
        // The result is false only when AppUtil.isStringEmpty reports the message as empty. In
        // that case the view is also told to mark an error, with the argument 1.
        boolean isValidData = true;
        if (AppUtil.isStringEmpty(message)) {
            isValidData = false;
            view.showErrorInUsername(1);
        }
        return isValidData;
    }

    private void resetNotification(String message) {

    }

    @Override
    public void onServiceBegin(int taskCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int taskCode) {
        // Progress is hidden before the response goes to the view, so the view handles the result
        // with the spinner already gone.
        view.hideProgress();
        view.onNotificationSuccess(masterResponse);
    }

    @Override
    public void onServiceError(String error, int taskCode, int resultCode) {
        view.showError(error);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrorArray, int taskCode) {

    }

    @Override
    public void getNotificationReadUnreadData(int notificationId, boolean isread) {

    }
}
