package com.telraria.magicbox.authentication.contract;

/**
 * Contract between the sign-in screen (LoginActivity) and LoginPresenter.
 */
public interface LoginContract {

    /** What the presenter asks of the sign-in screen. */
    interface View {
        void showProgress();

        void hideProgress();

        void showError(String errorMsg);

        /** type 1 no network, 2/3 message for errorCode, 4 login from browser, 6/7 licence messages. */
        void showDialogMessage(int type, int errorCode);

        void clearFields();

        void clearUserName();

        void clearPassword();

        void showErrorInUsername(int errorCode);

        void startPublisherView(boolean isKioskMode);

        void onLoginSuccess();

        void setSSOuserName(String userName);

        void setSSOPassword(String password);
    }

    /** What the sign-in screen asks of the presenter. */
    interface Presenter {
        void login(String userName, String password);

        void googleClassroomLogin(String userName, String password, String accessToken);
    }
}
