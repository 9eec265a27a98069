package com.telraria.magicbox.library.contract;

import java.util.HashMap;

/**
 * What the library shelf screen offers to the presenters and managers that fill it.
 */
public interface LibraryContract {

    interface View {

        void showError(String error);

        void showProgress();

        void hideProgress();

        void showDialogMessage(int msgId, int sourceMsgId);

        /** Redraws the tiles of AppConstants.viewIds as they are. */
        void refreshAdapter();

        /** Reloads AppConstants.viewIds from the database, sorts them by default and redraws. */
        void refreshAdapterAgain();

        void updateProductDownloadProgress(HashMap<String, String> progressMap);

        void showProductDownloadProgressBar(String bookID);

        /** Shows or hides the filter and sort buttons by the tenant settings. */
        void refreshUIElements();
    }
}
