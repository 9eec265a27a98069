package com.telraria.magicbox.home.contract;

/**
 * Contract between the home screen (HomeActivity) and its presenters (HomePresenter for the
 * library load chain, SyncPresenter for the manual sync).
 */
public interface HomeContract {

    interface View {

        void showProgress();

        void hideProgress();

        void updateProgress(String message);

        void showError(String message);

        /**
         * type 1 = no network, 2 and 3 = the server's error for code, 4 = sign in from the browser,
         * 6 = the error for code, then (when logout is set) sign out, 8 = user provider info saved.
         */
        void showDialogMessage(int type, int code, boolean logout);

        void refreshUIElements();
    }

    interface Presenter {

        void callProductCatalogueWebService();

        void callMyResourcesCatalogueWebService();
    }

    interface SyncPresenter {

        void sync(String userName, String password);
    }
}
