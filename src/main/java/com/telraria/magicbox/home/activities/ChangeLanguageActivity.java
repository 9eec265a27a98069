/*
 * Shows the change-language layout under a toolbar titled from resources; init has an empty body,
 * so the class adds nothing beyond the layout and setupToolbar.
 */
package com.telraria.magicbox.home.activities;

import android.os.Bundle;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;

/**
 * 
 * Change application language.
 *
 */
public class ChangeLanguageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_language);
		setupToolbar(getResources().getString(R.string.title_activity_change_language), true);
		init();
	}

	public void init() {
	}
}
