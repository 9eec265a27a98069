package com.telraria.magicbox.authentication.contract;

import com.telraria.magicbox.common.model.MasterResponse;

/**
 * Contract between the forgot password screen (and CompanyNameActivity) and ForgotPasswordPresenter.
 */
public interface ForgotPasswordContract {

    /** What the presenter asks of the screen. */
    interface View {
        void showProgress();

        void hideProgress();

        void showError(String errorMsg);

        /** type 1 no network, 2/3 message for errorCode, 4 login from browser. */
        void showDialogMessage(int type, int errorCode);

        /** The server's answer (a ForgotPasswordResponse). */
        void onForgotPasswordSuccess(MasterResponse response);
    }

    /** What the screen asks of the presenter. */
    interface Presenter {
        void reset(String userName);
    }
}
