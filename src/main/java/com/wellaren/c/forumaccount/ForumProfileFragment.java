/*
 * Shows a forum user's profile as a card of label and value rows, loaded in the background.
 * onActivityCreated reads the module id and the optional user name or id from the arguments, hides
 * the card and the empty view, and starts LoadProfileTask. fetchProfile asks forumSessionStore for
 * the profile, and signs in first when no user is given and the session has none. onPostExecute
 * turns the ProfileData into ProfileRow entries, fills a ProfileListCard, and shows either the
 * card or the empty view. The refresh menu item and a returned activity result start the task
 * again.
 */
package com.wellaren.c.forumaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.data.forum.ProfileData;
import com.wellaren.data.ProfileRow;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.attack.on.titan.anime.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class ForumProfileFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Account session for moduleId, looked up in onActivityCreated; fetchProfile reads its client,
	 * user and sign-in state.
	 */
	private ForumAccountSession moduleSettings;
	protected long moduleId;
	/**
	 * The most recently started load; the refresh item checks its status so that a second refresh
	 * does not start while one is running.
	 */
	private LoadProfileTask loadTask;
	protected ApplicationContext appContext;
	/**
	 * Optional target user from the arguments; when both userName and userId are null, the
	 * signed-in user's profile is loaded instead.
	 */
	private String userName;
	private String userId;
	/**
	 * Last successfully loaded profile; the card header reads its user name and avatar URL.
	 */
	private ProfileData profile;
	private CardViewNative statsCard;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// get app context
		appContext = (ApplicationContext) getActivity()
				.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any value other than "DARK" selects the light layout.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_profile_light, null);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle b = this.getArguments();
		// getLong returns 0 when the key is absent, so moduleId is then 0.
		moduleId = b.getLong("ARG_MODULE_ID");
		if (b.containsKey("ARG_USER_NAME")) {
			userName = b.getString("ARG_USER_NAME");
		}
		if (b.containsKey("ARG_USER_ID")) {
			userId = b.getString("ARG_USER_ID");
		}

		// get module
		moduleSettings = appContext.forumSessionStore.getAccount(moduleId);

		statsCard = (CardViewNative)getActivity().findViewById(R.id.card_profile_stats);
		// Both views stay hidden until the first load's onPostExecute decides which one to show.
		statsCard.setVisibility(View.GONE);
		
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		
		loadTask = new LoadProfileTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		// inflate runs before the try, so the menu items exist even when the setup below throws,
		// for example when ActionBarBgColor is not a colour Color.parseColor accepts; the
		// exception is only logged.
		try {
			// a query submitted in the search field goes to this fragment
			SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);

			// pick the refresh icon that contrasts with the action bar
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// only reload when no load is running
			if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadProfileTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whenever the request code is 111, whatever resultCode is, and without the status
		// check that the refresh item uses.
		if (requestCode == 111) {
			loadTask = new LoadProfileTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false lets the SearchView run its default close behaviour.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query is handed to ForumSearchActivity together with the module id, and returning
		// true tells the SearchView that the submit was consumed.
		final Intent searchActivity = new Intent(appContext, ForumSearchActivity.class);
		searchActivity.putExtra("ARG_MODULE_ID", moduleId);
		searchActivity.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(searchActivity);
		return true;
	}

	/**
	 * View animations don't change a view's visibility, so this listener sets the bar to GONE when
	 * the fade-out ends; otherwise it would show again afterwards.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private final class LoadProfileTask extends BackgroundTask {

		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is caught and logged, and
				// the load goes on without a visible spinner.
				final ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
	    protected Object doInBackground() {
			// Runs off the UI thread; a null result means the request failed or no profile could
			// be requested.
			return fetchProfile();
	    }

	    @SuppressWarnings("unchecked")
		@Override
	    protected void onPostExecute(Object obj) {
	    	ServiceResult<ProfileData> result = (ServiceResult<ProfileData>)obj;
			// The fragment may have been detached during the load; returning here keeps getString
			// and getActivity below from running without a host.
			if (!isAdded()) {
				return;
			}
			if (result != null && result.success && result.data != null) {
				// success
				
				profile = result.data;
				
				// Rows are added in a fixed order: online, last activity, registration date, post
				// count, following, followers, then custom fields. A built-in row appears only
				// when its field is non-null, so a profile with only postCount 12 gives a single
				// row whose value is "12".
				final List<ProfileRow> rows = new ArrayList<ProfileRow>();
				
				if (profile.isOnline != null) {
					final ProfileRow onlineRow = new ProfileRow();
					onlineRow.label = getString(R.string.online);
					onlineRow.value = profile.isOnline ? getString(R.string.yes) : getString(R.string.no);
					rows.add(onlineRow);
				}
				
				if (profile.lastActivityDate != null) {
					final ProfileRow lastActivityRow = new ProfileRow();
					lastActivityRow.label = getString(R.string.last_activity);
					// Dates are formatted in the device's default time zone.
					lastActivityRow.value = DateUtils.formatDateTime(appContext, profile.lastActivityDate, TimeZone.getDefault());
					rows.add(lastActivityRow);
				}
				
				if (profile.registerDate != null) {
					final ProfileRow registerOnRow = new ProfileRow();
					registerOnRow.label = getString(R.string.register_on);
					registerOnRow.value = DateUtils.formatDateTime(appContext, profile.registerDate, TimeZone.getDefault());
					rows.add(registerOnRow);
				}
				
				if (profile.postCount != null) {
					final ProfileRow postCountRow = new ProfileRow();
					postCountRow.label = getString(R.string.post_count);
					postCountRow.value = profile.postCount.toString();
					rows.add(postCountRow);
				}
				
				if (profile.followingCount != null) {
					final ProfileRow followingCount = new ProfileRow();
					followingCount.label = getString(R.string.following_count);
					followingCount.value = profile.followingCount.toString();
					rows.add(followingCount);
				}
				
				if (profile.followerCount != null) {
					final ProfileRow followerCount = new ProfileRow();
					followerCount.label = getString(R.string.follower_count);
					followerCount.value = profile.followerCount.toString();
					rows.add(followerCount);
				}
				
				if (profile.customFields != null) {
					for (final ProfileRow row : profile.customFields){
						// Custom fields with an empty label or value are skipped, and the kept
						// ones are copied into new ProfileRow objects.
						if (!TextUtils.isEmpty(row.label) && !TextUtils.isEmpty(row.value)) {
							ProfileRow newRow = new ProfileRow();
							newRow.label = row.label;
							newRow.value = row.value;
							rows.add(newRow);
						}
					}
				}
				
				// A successful result with no displayable fields is shown like a failure: the card
				// is hidden and the empty view shown.
				if (rows.size() > 0) {
			        ProfileListCard card = new ProfileListCard(appContext);
			        // c() iterates rows, so they are assigned before w() is called.
			        card.rows = rows;
			        card.w();
			        
			        // The first load sets the card, and later loads replace it on the same view.
			        if (statsCard.getCard() == null) {
			        	statsCard.setCard(card);
			        } else {
			        	statsCard.replaceCard(card);
			        }
			        statsCard.setVisibility(View.VISIBLE);
			        emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				
				// A toast appears only when the result carries a non-empty message; a null result,
				// as after an exception in fetchProfile, only shows the empty view.
				if (result != null && result.message != null && result.message.length() > 0) {
					// error
					Toast toast = Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG);
					toast.show();
				}
			}

			try {
				// finish refreshing
				if (getView() != null) {
					final ProgressBar progressBar = (ProgressBar) getView()
							.findViewById(R.id.progress);
					final Animation hideLoadingAnimation = AnimationUtils
							.loadAnimation(getActivity(), R.anim.fade_out_fast);
					hideLoadingAnimation
							.setAnimationListener(new ProgressHideListener(
									progressBar));
					progressBar.startAnimation(hideLoadingAnimation);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
	    }
	    
		private ServiceResult<ProfileData> fetchProfile() {
			ServiceResult<ProfileData> result = null;

			try {
				// Creates the module's client before any profile request when none exists yet.
				if (moduleSettings.client == null) {
					appContext.forumSessionStore.createClient(moduleId);
				}
				// An explicit user name or id takes priority over the session's own user.
				if (userName != null || userId != null) {
					result = appContext.forumSessionStore.getUserProfile(moduleId,
							userName, userId);
				} else if (moduleSettings.user != null) {
					// no user given: show the logged-in user's profile
					if (moduleSettings.isSignedIn()) {
						result = appContext.forumSessionStore.getUserProfile(moduleId,
								moduleSettings.user.userName, moduleSettings.user.userId);
					}
				} else {
					// Stored credentials are copied into forumSessionStore only when it has none.
					// If signIn then fails, isSignedIn is false and the result stays null.
					if (!appContext.forumSessionStore.hasCredentials()) {
						String username = appContext.forumCredentialStore
								.getUsername(moduleSettings);
						String password = appContext.forumCredentialStore
								.getPassword(moduleSettings);
						appContext.forumSessionStore.setCredentials(username, password);
					}
					appContext.forumSessionStore.signIn(moduleId);
					if (moduleSettings.isSignedIn()) {
						result = appContext.forumSessionStore.getUserProfile(moduleId,
								moduleSettings.user.userName, moduleSettings.user.userId);
					}
				}
			} catch (Exception ex) {
				// Any exception leaves result null, which onPostExecute treats as a failure with
				// no message.
				ErrorLogger.log(ex);
			}
			return result;
		}

	    @Override
	    protected void onCancelled() {
	    	
	    }		
	}

	/**
	 * Card that lists one row per ProfileRow, with a header built from the loaded profile and a
	 * row layout that depends on the theme.
	 */
	public final class ProfileListCard extends
			it.gmariotti.cardslib.library.prototypes.CardWithList {

		private List<ListObject> items;

		public ProfileListCard(Context context) {
			super(context);
		}

		/**
		 * c() turns each entry into a ProfileInfoRow.
		 */
		List<ProfileRow> rows;

		@Override
		protected List<ListObject> c() {

			// The list is created anew on each call, so a rebuilt card does not keep earlier rows.
			items = new ArrayList<ListObject>();

			for (final ProfileRow row : rows) {
				final ProfileInfoRow rowCard = new ProfileInfoRow(this);
				rowCard.label = row.label;
				rowCard.value = row.value;
				// Every row uses the same list icon.
				rowCard.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(rowCard);
			}

			return items;
		}

		public final class ProfileInfoRow extends
				it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject {

			public String label;
			public String value;
			public int iconRes;

			public ProfileInfoRow(
					it.gmariotti.cardslib.library.internal.Card parentCard) {
				super(parentCard);
				// The callback passed to a() casts the list object back to ProfileInfoRow and
				// toasts its full value, which the row view may show shortened.
				a(new d_2() {
					@Override
					public void a(
							ListObject card) {
						final ProfileInfoRow infoRow = (ProfileInfoRow) card;
						final Toast toast = Toast.makeText(appContext,
								infoRow.value, Toast.LENGTH_LONG);
						toast.show();
					}
				});
			}
		}

		@Override
		protected it.gmariotti.cardslib.library.internal.CardHeader a() {
			ProfileHeaderInfo header = new ProfileHeaderInfo(v);

			// The title falls back to the info string when no profile is loaded or its user name
			// is empty.
			if (profile != null && !TextUtils.isEmpty(profile.userName)) {
				header.A = profile.userName;
			} else {
				header.A = getString(R.string.info);
			}

			if (profile != null && !TextUtils.isEmpty(profile.avatarUrl)) {
				header.avatarUrl = profile.avatarUrl;
			} else {
				// An empty URL is stored as null, so ProfileHeaderInfo.a loads the bundled default
				// avatar instead.
				header.avatarUrl = null;
			}

			return header;
		}

		/**
		 * Card header showing the user's avatar and title
		 */
		public final class ProfileHeaderInfo extends
				it.gmariotti.cardslib.library.internal.CardHeader {

			public String avatarUrl;

			public ProfileHeaderInfo(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			/**
			 * Binds the avatar and title to the header view
			 */
			@Override
			public void a(View view) {
				if (view != null) {

					// Set avatar icon

					SimpleDraweeView avatarDrawee = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (avatarDrawee != null) {
						try {
							// With no URL, the default avatar drawable that matches the theme is
							// loaded; passing the old controller lets the view reuse it.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.configManager.config.PrimaryBgColor
										.equals("DARK")) {
									avatarDrawee
											.setController(Fresco
													.newDraweeControllerBuilder()
													.setImageRequest(ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_dark)
															.build())
													.setTapToRetryEnabled(false)
													.setOldController(avatarDrawee.getController())
													.build());
								} else {
									avatarDrawee
											.setController(Fresco
													.newDraweeControllerBuilder()
													.setImageRequest(ImageRequestBuilder
															.newBuilderWithResourceId(R.drawable.default_avatar_light)
															.build())
													.setTapToRetryEnabled(false)
													.setOldController(avatarDrawee.getController())
													.build());
								}
							} else {
								avatarDrawee
										.setController(Fresco
												.newDraweeControllerBuilder()
												.setUri(Uri.parse(avatarUrl))
												.setTapToRetryEnabled(false)
												.setOldController(avatarDrawee.getController())
												.build());
							}

						} catch (Exception ex) {
							// A failed image setup is only logged, so the title below is still
							// bound.
							ErrorLogger.log(ex);
						}
					}

					// Set text TextView
					TextView textTitle = (TextView) view
							.findViewById(R.id.card_header_title);
					if (textTitle != null) {
						// A holds the title chosen in the card's a() method above.
						textTitle.setText(A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							textTitle
									.setTextColor(appContext
											.getResources()
											.getColor(
													R.color.theme_dark_title));
						} else {
							textTitle
									.setTextColor(appContext
											.getResources()
											.getColor(
													R.color.theme_light_title));
						}
					}

				}
			}
		}

		@Override
		public int d() {
			// Uses the same "DARK" test as the fragment's layout to pick the dark or light row
			// layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_profile_cardwithlist_item_dark;
			} else {
				return R.layout.forum_profile_cardwithlist_item_light;
			}
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		public View a(ListObject card, View convertView) {
			final TextView label = (TextView) convertView
					.findViewById(R.id.row_label);
			final TextView valueText = (TextView) convertView
					.findViewById(R.id.row_value);
			final ImageView image = (ImageView) convertView
					.findViewById(R.id.icon);

			final ProfileInfoRow infoRow = (ProfileInfoRow) card;

			label.setText(infoRow.label);
			// Values longer than 20 characters are cut to their first 19 followed by "...", so a
			// 25-character value shows as 22 characters; a value of exactly 20 is kept whole.
			if (infoRow.value.length() > 20) {
				valueText.setText(infoRow.value.substring(0, 19) + "...");
			} else {
				valueText.setText(infoRow.value);
			}
			image.setImageResource(infoRow.iconRes);
			// The icon is tinted with a fixed colour at alpha 200 of 255.
			image.setColorFilter(Color.argb(200, 60, 178, 239));

			return convertView;
		}
	}

}
