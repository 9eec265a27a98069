package com.telraria.magicbox.library.contract;

/**
 * What the product description screen offers to its presenter.
 */
public interface ProductDescriptionContract {

    interface View {

        /** completionLevel: percent of the book read; timeSpent: minutes spent in it. */
        void showBookCompletionData(double completionLevel, int timeSpent);

        void showAnnotationBar(boolean isDataVisible, int markCount, int highlightCount, int noteCount);

        void showProgress();

        void hideProgress();

        void refreshAdapter();

        void showDialogMessage(int requestCode, int responseCode);

        void showError(String errorString);
    }
}
