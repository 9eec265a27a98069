/*
 * reset checks connectivity first and then starts the request with this presenter as the listener.
 * The service calls back onServiceBegin, which shows progress, and then one of success, error or
 * validation error, each of which hides that progress before telling the view. Without a network
 * no request is made and only the dialog is shown.
 */
package com.telraria.magicbox.authentication.presenter;

import com.telraria.magicbox.authentication.contract.ForgotPasswordContract;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.StaticWebConstants;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;

/**
 * Asks the server to send a password reset mail for a user name (WS 1, ForgotPasswordService) and
 * hands the answer to the view.
 */
public class ForgotPasswordPresenter implements ForgotPasswordContract.Presenter, WebServiceListener {
    private ForgotPasswordContract.View view;

    public ForgotPasswordPresenter(ForgotPasswordContract.View view) {
        this.view = view;
    }

    @Override
    public void reset(String userName) {
        if (AppUtil.isInternetAvailableOnDevice()) {
            WebManager.getService(StaticWebConstants.WS_CODE_FORGOT_PASSWORD, this).getData(userName);
        } else {
            // Type 1 is the no-network dialog, so the 0 error code carries nothing.
            view.showDialogMessage(1, 0);
        }
    }

    @Override
    public void onServiceBegin(int taskCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int taskCode) {
        view.hideProgress();
        // The response is passed on unread; the view decides by its code what to show.
        view.onForgotPasswordSuccess(response);
    }

    @Override
    public void onServiceError(String message, int taskCode, int errorCode) {
        view.hideProgress();
        // errorCode is dropped; only the message reaches the view.
        view.showError(message);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int taskCode) {
        view.hideProgress();
        // The validation errors are not shown one by one; the view receives null as its message.
        view.showError(null);
    }
}
