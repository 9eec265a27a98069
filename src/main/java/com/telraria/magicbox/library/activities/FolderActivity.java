package com.telraria.magicbox.library.activities;

import android.app.Activity;
import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;

/**
 * Shows one My Resources folder (extras "title" and "bookID", the folder's product id) with its
 * products in a LibraryFolderFragment.
 */
public class FolderActivity extends BaseActivity {

    /** The folder screen showing; FolderProductManager reports through it. */
    public static Activity activity;

    private LibraryFolderFragment folderFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        // Set before the fragment builds its managers, which read it.
        activity = this;
        setupToolbar(getIntent().getStringExtra("title"), true);
        folderFragment = LibraryFolderFragment.newInstance(getIntent().getStringExtra("bookID"));
        getSupportFragmentManager().beginTransaction().replace(R.id.folder_container, folderFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    public void refreshAdapter() {
        folderFragment.refreshAdapter();
    }
}
