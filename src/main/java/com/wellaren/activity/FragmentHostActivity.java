/*
 * Hosts one fragment in the window's content area: subclasses supply it through createFragment and
 * may override getFragmentArguments, whose default passes on the intent's extras or an empty
 * bundle.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.helper.ThemeUtils;

/** Shows one fragment, with the intent's extras as its arguments, in the app's theme. */
public abstract class FragmentHostActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    protected Bundle getFragmentArguments() {
        return getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            fragment.setArguments(getFragmentArguments());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
