package com.dalnotia.golfshotlibrary.activities;

import android.app.ListActivity;
import android.os.Bundle;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.utility.ThemeHelper;

/**
 * Base {@link android.app.ListActivity} that applies the app theme and the base list layout.
 */
public class BaseListActivity extends ListActivity {

    /**
     * Subclasses receive the base_list layout here, and ThemeHelper runs before it is set so its
     * views are inflated afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup theme
        ThemeHelper.setTheme(this, false);
        // Setup content view
        setContentView(R.layout.base_list);
    }

}
