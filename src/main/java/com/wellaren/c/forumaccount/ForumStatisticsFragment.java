/*
 * Loads one forum account's statistics on a background task and shows them as rows in a list card,
 * with a fallback empty view. onActivityCreated reads the module id, looks up the account session,
 * hides both the card and the empty view, then starts StatisticsLoadTask. The task signs in first
 * when the session is null, then fetches the statistics. onPostExecute turns each non-null count
 * into a ProfileRow, passes the rows to StatisticsCard, shows either the card or the empty view,
 * and fades out the progress bar. The refresh menu item and an activity result with request code
 * 111 both restart loading, and every layout and title colour follows the configured
 * PrimaryBgColor.
 */
package com.wellaren.c.forumaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ProfileRow;
import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.attack.on.titan.anime.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * The most recent load; the refresh item reads its status so taps during a load start nothing,
     * while onActivityCreated and onActivityResult replace it without checking.
     */
    private StatisticsLoadTask loadTask;

    // Controls
    private CardViewNative statisticsCard;
    /**
     * Shown in place of the card when loading fails or returns no counts.
     */
    private TextView emptyView;

    // Variable
    protected long moduleId;
    protected ApplicationContext appContext;
    /**
     * Looked up once per onActivityCreated; fetchStatistics reads its session field to decide
     * whether to sign in before fetching.
     */
    private ForumAccountSession forumModule;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setHasOptionsMenu(true);
	// Config and the forum session store are reached through this cast, so the application object
	// must be an ApplicationContext.
	appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Exact string match: any value other than "DARK", lowercase "dark" included, selects the
	// light layout.
	if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
	    return inflater.inflate(R.layout.forum_statistics_dark, null);
	} else {
	    return inflater.inflate(R.layout.forum_statistics_light, null);
	}
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// Get Arguments
	moduleId = getArguments().getLong("ARG_MODULE_ID");

	// Get Module
	forumModule = appContext.forumSessionStore.getAccount(moduleId);

	// Get Control
	statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
	// Both views start hidden so nothing is shown until onPostExecute picks the card or the empty
	// view; they are found through the activity, which holds the inflated layout by this callback.
	statisticsCard.setVisibility(View.GONE);

	emptyView = (TextView) getActivity().findViewById(R.id.empty);
	emptyView.setVisibility(View.GONE);

	// Start loading
	loadTask = new StatisticsLoadTask();
	loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	super.onCreateOptionsMenu(menu, inflater);

	inflater.inflate(R.menu.forum_statistics_option_menu, menu);

	// ActionBar icon color
	try {
	    MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
	    // A white contrast colour means the bar is dark, so the white icon is used; a colour
	    // string Color.parseColor rejects throws, is logged, and leaves the menu's own icon.
	    if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
		menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
	    } else {
		menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
	    }
	} catch (Exception e) {
	    ErrorLogger.log(e);
	}
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
	switch (item.getItemId()) {
	case R.id.menu_refresh:
	    // Taps while a load is running are ignored, so at most one refresh-started load is in
	    // flight.
	    if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	    }
	    break;
	}

	return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);

	// Any result code reloads, and the running-task check used by refresh is skipped here.
	if (requestCode == 111) {
	    // Start loading
	    loadTask = new StatisticsLoadTask();
	    loadTask.execute();
	}
    }

    private final class StatisticsLoadTask extends BackgroundTask {
	@Override
	protected final void onPreExecute() {
	    // Show the Progress Bar
	    try {
		// If the view is not yet available the lookup throws, and the error is only logged.
		ProgressBar pb = ((ProgressBar) getView().findViewById(R.id.progress));
		pb.setVisibility(View.VISIBLE);
	    } catch (Exception e) {
		ErrorLogger.log(e);
	    }
	}

	@Override
	protected final void onPostExecute(Object result) {
	    ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

	    // The fragment may have been detached during the load; getString and the views need it
	    // attached.
	    if (!isAdded())
		return;

	    // A null result is what fetchStatistics returns after catching an exception, so it takes
	    // the failure branch.
	    if (serviceResult != null && serviceResult.success && serviceResult.data != null) {
		// Bind Data
		DecimalFormat myFormat = new DecimalFormat();
		List<ProfileRow> profileRowList = new ArrayList<ProfileRow>();

		if (serviceResult.data.totalThreads != null) {
		    ProfileRow info = new ProfileRow();
		    info.label = getString(R.string.total_threads);
		    info.value = myFormat.format(serviceResult.data.totalThreads);
		    profileRowList.add(info);
		}

		if (serviceResult.data.totalPosts != null) {
		    ProfileRow info = new ProfileRow();
		    info.label = getString(R.string.total_posts);
		    info.value = myFormat.format(serviceResult.data.totalPosts);
		    profileRowList.add(info);
		}

		if (serviceResult.data.totalMembers != null) {
		    ProfileRow info = new ProfileRow();
		    info.label = getString(R.string.total_members);
		    info.value = myFormat.format(serviceResult.data.totalMembers);
		    profileRowList.add(info);
		}

		if (serviceResult.data.activeMembers != null) {
		    ProfileRow info = new ProfileRow();
		    info.label = getString(R.string.active_members);
		    info.value = myFormat.format(serviceResult.data.activeMembers);
		    profileRowList.add(info);
		}

		if (serviceResult.data.totalOnline != null) {
		    ProfileRow info = new ProfileRow();
		    info.label = getString(R.string.total_online);
		    info.value = myFormat.format(serviceResult.data.totalOnline);
		    profileRowList.add(info);
		}

		if (serviceResult.data.guestOnline != null) {
		    ProfileRow info = new ProfileRow();
		    info.label = getString(R.string.guest_online);
		    info.value = myFormat.format(serviceResult.data.guestOnline);
		    profileRowList.add(info);
		}

		// For example, if only totalPosts and totalOnline are set the card has two rows; if every
		// count is null the empty view shows even though the call succeeded.
		if (profileRowList.size() > 0) {
		    StatisticsCard theCard = new StatisticsCard(appContext);
		    theCard.rows = profileRowList;
		    theCard.w();
		    // The first load sets the card and later loads replace it, so a refresh swaps content
		    // in the same view.
		    if (statisticsCard.getCard() == null) {
			statisticsCard.setCard(theCard);
		    } else {
			statisticsCard.replaceCard(theCard);
		    }
		    statisticsCard.setVisibility(View.VISIBLE);
		    emptyView.setVisibility(View.GONE);
		} else {
		    statisticsCard.setVisibility(View.GONE);
		    emptyView.setVisibility(View.VISIBLE);
		}

	    } else {
		statisticsCard.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		// A toast appears only for a non-empty message; otherwise the failure shows only as the
		// empty view.
		if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
		    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
		}
	    }

	    try {
		// Hide the Progress Bar
		if (getView() != null) {
		    final ProgressBar pb = ((ProgressBar) getView().findViewById(R.id.progress));
		    Animation an = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
		    an.setAnimationListener(new HideProgressListener(pb));
		    pb.startAnimation(an);
		}
	    } catch (Exception e) {
		ErrorLogger.log(e);
	    }
	}

	@Override
	protected final Object doInBackground() {
	    return fetchStatistics();
	}

	@Override
	protected final void onCancelled() {

	}

	/**
	 * Runs on the background thread; any exception from sign-in or fetch is logged and yields
	 * null, which onPostExecute treats as a failed load.
	 */
	private ServiceResult<ForumStatistics> fetchStatistics() {
	    ServiceResult<ForumStatistics> serviceResult = null;
	    try {
		if (forumModule.session == null) {
		    // Login
		    appContext.forumSessionStore.signIn(moduleId);
		}

		serviceResult = appContext.forumSessionStore.getStatistics(moduleId);
	    } catch (Exception ex) {
		ErrorLogger.log(ex);
	    }
	    return serviceResult;
	}
    }

    /**
     * Hides its progress bar once the fade-out animation ends; start and repeat need no action.
     */
    final class HideProgressListener implements Animation.AnimationListener {
	private ProgressBar progressBar;

	public HideProgressListener(ProgressBar pb) {
	    this.progressBar = pb;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	    progressBar.setVisibility(View.GONE);
	}

    }

    /**
     * rows must be assigned before the card builds its items, because c() iterates it and it
     * starts as null.
     */
    public final class StatisticsCard extends CardWithList {
	List<ProfileRow> rows = null;
	private List<ListObject> cardItems;

	public StatisticsCard(Context context) {
	    super(context);
	}

	/**
	 * Builds a fresh list on each call, one item per row, each with the same list icon.
	 */
	@Override
	protected final List<ListObject> c() {
	    cardItems = new ArrayList<ListObject>();
	    // Create items
	    for (ProfileRow row : rows) {
		StatisticsRowItem item = new StatisticsRowItem(this);
		item.label = row.label;
		item.value = row.value;
		item.iconRes = R.drawable.ic_view_list_grey600_18dp;
		cardItems.add(item);
	    }

	    return cardItems;
	}

	/**
	 * Values longer than 20 characters are cut: a 25-character value shows its first 19 characters
	 * plus "...", while exactly 20 shows in full.
	 */
	@Override
	public final View a(ListObject cardItem, View convertView) {
	    TextView labelTxt = (TextView) convertView.findViewById(R.id.row_label);
	    TextView valueTxt = (TextView) convertView.findViewById(R.id.row_value);
	    ImageView iconImg = (ImageView) convertView.findViewById(R.id.icon);

	    StatisticsRowItem statisticsRowItem = (StatisticsRowItem) cardItem;

	    labelTxt.setText(statisticsRowItem.label);
	    if (statisticsRowItem.value.length() > 20) {
		valueTxt.setText(statisticsRowItem.value.substring(0, 19) + "...");
	    } else {
		valueTxt.setText(statisticsRowItem.value);
	    }
	    iconImg.setImageResource(statisticsRowItem.iconRes);
	    iconImg.setColorFilter(Color.argb(200, 60, 178, 239));
	    return convertView;
	}

	@Override
	protected final CardHeader a() {
	    // The header title comes from the statistics string resource.
	    StatisticsCardHeader header = new StatisticsCardHeader(v);
	    header.A = getString(R.string.statistics);
	    return header;
	}

	@Override
	protected final void b() {
	    a(false);
	}

	/**
	 * Binds the header's icon and title, skipping either view when the header layout lacks it.
	 */
	public final class StatisticsCardHeader extends CardHeader {
	    public String iconUrl;

	    public StatisticsCardHeader(Context context) {
		super(context, R.layout.forum_statistics_cardwithlist_header_info);
	    }

	    @Override
	    @SuppressWarnings("deprecation")
	    public final void a(View view) {
		if (view == null)
		    return;

		// Set icon
		SimpleDraweeView iconImg = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
		if (iconImg != null) {
		    // With no iconUrl the icon view is hidden instead of left empty.
		    if (TextUtils.isEmpty(iconUrl)) {
			iconImg.setVisibility(View.GONE);
		    } else {
			try {
			    // Passing the old controller lets Fresco reuse it for the new request; a URI or
			    // load error is logged and the header still gets its title.
			    iconImg.setController(Fresco.newDraweeControllerBuilder()
				    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build()).setTapToRetryEnabled(false)
				    .setOldController(iconImg.getController()).build());

			} catch (Exception ex) {
			    ErrorLogger.log(ex);
			}
		    }
		}

		// Set Title
		TextView title = (TextView) view.findViewById(R.id.card_header_title);
		if (title != null) {
		    title.setText(A);

		    // Uses the same "DARK" test as the fragment, so the title colour matches the chosen
		    // layout.
		    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		    } else {
			title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		    }
		}
	    }
	}

	@Override
	public final int d() {
	    // Row layout follows the same theme check as the fragment layout, so rows match the page.
	    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
		return R.layout.forum_statistics_cardwithlist_item_dark;
	    } else {
		return R.layout.forum_statistics_cardwithlist_item_light;
	    }
	}

	/**
	 * Tapping a row shows its full value in a long toast, which shows the whole text for values
	 * a() truncates.
	 */
	public final class StatisticsRowItem extends DefaultListObject {
	    public String value;
	    public String label;
	    public int iconRes;

	    public StatisticsRowItem(Card card) {
		super(card);
		a(new d_2() {

		    @Override
		    public final void a(ListObject cardItem) {
			StatisticsRowItem statisticsRowItem = (StatisticsRowItem) cardItem;
			Toast.makeText(appContext, statisticsRowItem.value, Toast.LENGTH_LONG).show();

		    }
		});
	    }

	}
    }

}
