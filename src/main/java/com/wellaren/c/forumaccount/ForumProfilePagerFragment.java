/*
 * Hosts a user's forum profile as three swipeable tabs: the profile card, the threads the user
 * started, and the user's replies. onViewCreated reads the module id and the optional user name
 * and id from the arguments, styles the PagerSlidingTabStrip from the configured action bar
 * colour, and binds it to a ViewPager. The ViewPager's ProfilePagerAdapter passes those same
 * values on to each child fragment.
 */
package com.wellaren.c.forumaccount;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayMode;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.attack.on.titan.anime.R;

public final class ForumProfilePagerFragment extends BaseFragment {

	/**
	 * Copied from the arguments in onViewCreated and forwarded unchanged to every page.
	 */
	private long moduleId;
	protected ApplicationContext appContext;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private ProfilePagerAdapter adapter;
	private ForumAccountSession moduleSettings;
	private String userName;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get app context
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_profile_tab, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing arguments bundle throws here; the exception is logged, moduleId stays 0, and
		// the tabs are still built.
		try {
			final Bundle b = this.getArguments();
			// get module
			moduleId = b.getLong("ARG_MODULE_ID");
			// getString returns null for a missing key, so absent user values are forwarded as
			// null, and ForumProfileFragment then shows the signed-in user's profile.
			userName = b.getString("ARG_USER_NAME");
			userId = b.getString("ARG_USER_ID");

			moduleSettings = appContext.forumSessionStore.getAccount(moduleId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}

		// Style the tab strip
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

		// The background matches the action bar, and the tab text uses that colour's contrast
		// colour.
		tabStrip.setBackgroundColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xff96aa39);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
		// A transparent colour and zero height hide the underline. The divider is hidden the same way.
		tabStrip.setUnderlineColor(Color.TRANSPARENT);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(Color.TRANSPARENT);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);

		// Bind the tabs to the ViewPager
		pager = (ViewPager) view.findViewById(R.id.pager);

		// ViewPager raises any limit below 1 to 1, so one page on each side of the current one is
		// still kept.
		pager.setOffscreenPageLimit(0);
		adapter = new ProfilePagerAdapter(getChildFragmentManager());

		pager.setAdapter(adapter);

		// Converts 4 dp to pixels for the current density, giving 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Called after setAdapter, because the strip takes its tab titles from the pager's
		// adapter.
		tabStrip.setViewPager(pager);

		// The listener ignores all page events.
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// Provide a Fragment for each of the pages.
	public final class ProfilePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Titles are built when the adapter is created in onViewCreated, while the fragment is
		 * attached and getString works; their order fixes each page's position and the value
		 * getCount returns.
		 */
		private final String[] titles = {
				getString(R.string.profile),
				getString(R.string.started_by),
				getString(R.string.replies),
		};

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * Position 1 lists the threads the user started and position 2 the user's replies, both as
		 * ProfilePostsFragment with a different display mode; any other position, which means 0,
		 * gets ForumProfileFragment. FragmentPagerAdapter calls this only when no fragment exists
		 * yet for that position.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			if (position == 1) {
				f = new ProfilePostsFragment();
				final Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE",
						DisplayMode.ProfileDisplayMode.StartedBy);
				f.setArguments(args);
				f.setRetainInstance(true);
			}
			else if (position == 2) {
				f = new ProfilePostsFragment();
				final Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE",
						DisplayMode.ProfileDisplayMode.RepliedBy);
				f.setArguments(args);
				f.setRetainInstance(true);
			}
			else {
				f = new ForumProfileFragment();
				final Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				f.setArguments(args);
				// A retained fragment keeps its instance and fields when the activity is
				// recreated.
				f.setRetainInstance(true);
			}
			return f;
		}
	}
}
