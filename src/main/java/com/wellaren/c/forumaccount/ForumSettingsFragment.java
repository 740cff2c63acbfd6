package com.wellaren.c.forumaccount;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ErrorLogger;
import com.wellaren.helper.ThemeUtils;
import com.attack.on.titan.anime.R;

public final class ForumSettingsFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
	private EditTextPreference signaturePref;
	protected long moduleId;
	private ApplicationContext appContext;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeUtils.applyTheme(getActivity());
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.appContext = (ApplicationContext) getActivity()
				.getApplicationContext();

		try {
			// Arguments are read before super.onCreate. Arguments without ARG_MODULE_ID finish the
			// activity. No arguments at all leave moduleId at 0.
			Bundle b = this.getArguments();
			if (b != null)
				if (b.containsKey("ARG_MODULE_ID")) {
					moduleId = b.getLong("ARG_MODULE_ID");
				} else {
					getActivity().finish();
				}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.forum_settings);

		// the signature is stored per forum module
		signaturePref = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// The key must be changed after the XML is inflated, because the lookup uses the key from
		// the XML. Module 42 stores its signature under "FORUM_SETTINGS_SIGNATURE_42". Inflation
		// loaded the value under the XML's key, so the module's own value is read again.
		signaturePref.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		signaturePref.setText(signaturePref.getSharedPreferences().getString(signaturePref.getKey(), null));
	}

	@Override
	public void onResume() {
		// The theme is applied before super.onResume, so resumed views use the current theme.
		ThemeUtils.applyTheme(getActivity());
		super.onResume();
	}
}
