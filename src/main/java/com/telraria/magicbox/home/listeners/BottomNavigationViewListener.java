/*
 * Receives item selections from a bottom navigation bar and keeps the context it was given at
 * construction. Returning true for every item tells the bar to show the tapped item as selected.
 */
package com.telraria.magicbox.home.listeners;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

public class BottomNavigationViewListener implements BottomNavigationView.OnNavigationItemSelectedListener {

    private Context context;
    private FragmentManager fragmentManager;
    private Fragment fragment;

    public BottomNavigationViewListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        item.getItemId();

        return true;
    }
}
