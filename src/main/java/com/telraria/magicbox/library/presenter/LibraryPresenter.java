package com.telraria.magicbox.library.presenter;

import com.telraria.magicbox.library.contract.LibraryContract;

/**
 * Keeps the shelf screen that is showing, so that the home and sync presenters can refresh it
 * when the products change.
 */
public class LibraryPresenter {

    public static LibraryContract.View view;

    public LibraryPresenter(LibraryContract.View view) {
        LibraryPresenter.view = view;
    }
}
