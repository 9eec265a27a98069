package com.telraria.magicbox.common.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: installs the layout's toolbar (R.id.toolbar) as the action bar.
 */
public class BaseActivity extends AppCompatActivity {

	/** Makes R.id.toolbar the action bar with title, and an up arrow that goes back when showBack. */
	public void setupToolbar(String title, boolean showBack) {
		Toolbar toolbar = (Toolbar) findViewById(com.telraria.magicbox.R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			if (showBack) {
				// screens find the up button by position: after the title that the screen's label puts in,
				// or first where the screen has no label (the title then follows)
				toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
			}
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(showBack);
			actionBar.setHomeButtonEnabled(showBack);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
