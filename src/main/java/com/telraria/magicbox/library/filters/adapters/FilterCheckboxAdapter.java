/*
 * An activity that only inflates the filter checkbox layout when created; it holds no state and
 * handles no input of its own.
 */
package com.telraria.magicbox.library.filters.adapters;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telraria.magicbox.R;

public class FilterCheckboxAdapter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adapter_filter_checkbox);
    }
}
