/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on the
 * session state, and the other lists forum browse links. onActivityCreated fetches the session for
 * the module id passed in the arguments, hides both cards and starts AccountLoadTask. The task's
 * doInBackground loads the forum configuration and signs in when needed. Its onPostExecute then
 * builds fresh cards, rebuilds the options menu and fades out the progress bar. The session object
 * forumAccount is read by the task, by both cards, by the menu and by the click handlers, so each
 * card shows the session state from the moment it was built.
 */
package com.wellaren.c.forumaccount;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.task.BackgroundTask;
import com.attack.on.titan.anime.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener for query submits and close events. Both listeners
 * are registered in onCreateOptionsMenu.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener {

    // Variables
    protected ApplicationContext appContext;
    /**
     * Read from the ARG_MODULE_ID argument. It keys the session lookup and every store call, and
     * it is put into every Intent this fragment launches.
     */
    protected long moduleId;
    /**
     * Fetched once in onActivityCreated. onCreateOptionsMenu dereferences it; if the menu is built
     * before it is set, the exception is caught by that method's outer try and logged.
     */
    private ForumAccountSession forumAccount;
    /**
     * Holds the most recent load. The refresh item checks its status so that a tap never starts a
     * second load while one is still running.
     */
    private AccountLoadTask accountLoadTask;
    /**
     * Hidden in onActivityCreated and shown only once a load has finished and its card has been
     * attached.
     */
    private CardViewNative accountCard;
    /**
     * Hidden and shown together with accountCard, and filled in the same pass of onPostExecute.
     */
    private CardViewNative forumCard;
    private SearchView searchView;
    /**
     * Stays null until the options menu is built. onQueryTextSubmit uses it to collapse the search
     * view after launching a search.
     */
    protected MenuItem searchMenuItem = null;


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked for the fragment, and the
        // refresh and search items would never appear.
        setHasOptionsMenu(true);
        // The application context must be the app's ApplicationContext subclass, which holds the
        // config manager, session store and credential store. It is also the context used for
        // every Intent and startActivity call in this file.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view;
        // Only the exact string "DARK" selects the dark layout. Any other value, including
        // different casing, falls back to the light layout.
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
            view = inflater.inflate(R.layout.forum_account_dark, null);
        else
            view = inflater.inflate(R.layout.forum_account_light, null);
        return view;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with an arguments Bundle. If the key is absent, getLong
        // returns 0, and that 0 is then used as the module id.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Variables
        forumAccount = appContext.forumSessionStore.getAccount(moduleId);
        // The card is looked up in the activity's view hierarchy, not the fragment's own view, so
        // these ids must be unique within the host activity.
        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        // Start Task
        accountLoadTask = new AccountLoadTask();
        accountLoadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu resource supplies both the refresh item and the search item; the search item's
        // visibility is decided below.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem menuItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is shown only when guests may search or the user is signed in, and only when
            // the host is MainActivity. Because onPostExecute invalidates the menu, this check
            // runs again after each load using the updated session.
            if ((forumAccount.isGuestSearchAllowed() || forumAccount.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(true);
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    this.searchView.setIconifiedByDefault(true);
                    this.searchView.setQueryHint(this.getString(R.string.search_hint));
                    // Passing the host activity's component lets the SearchView pick up that
                    // activity's search configuration. This step is skipped if the service returns
                    // null.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        this.searchView.setSearchableInfo(info);
                    }
                    this.searchView.setOnQueryTextListener(this);
                    this.searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Theme
                int iActionbarTextColor = ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
                if (iActionbarTextColor == Color.WHITE) {
                    menuItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    menuItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
                searchMenuItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public boolean onClose() {
        // Returning false leaves the SearchView's default close behaviour in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Opens the search screen with the module id and the raw query text. The search view is
        // collapsed afterwards, and returning true marks the submit as handled.
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchMenuItem.collapseActionView();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false means typing triggers nothing; only a submit launches a search.
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Starts a new load only when there is no task yet or the last one has finished.
                // Taps made during a running load are ignored.
                if (accountLoadTask == null || accountLoadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    accountLoadTask = new AccountLoadTask();
                    accountLoadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 reloads the account and rebuilds both cards from the session's current
        // state.
        if (requestCode == 111) {
            accountLoadTask = new AccountLoadTask();
            accountLoadTask.execute();
        }
    }


    //region ProgressAnimationListener

    final class ProgressAnimationListener implements Animation.AnimationListener {
        /**
         * The bar that onAnimationEnd sets to GONE once the fade-out animation completes.
         */
        private ProgressBar progressBar;

        public ProgressAnimationListener(ProgressBar view) {
            progressBar = view;
        }

        /**
         * Required by the listener interface; only the end of the animation matters here.
         */
        @Override
        public final void onAnimationStart(final Animation animation) {

        }

        @Override
        public final void onAnimationRepeat(final Animation animation) {

        }

        @Override
        public final void onAnimationEnd(final Animation animation) {
            // Setting the bar to GONE after the fade stops it from taking layout space once it has
            // faded out.
            progressBar.setVisibility(View.GONE);
        }
    }

    //endregion

    //region Tasks

    private final class AccountLoadTask extends BackgroundTask {

        @Override
        protected final void onPreExecute() {

            // getView() returns null once the fragment's view is destroyed; the resulting
            // exception is logged and the load continues.
            try {
                ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The result is the Boolean from loadAccount. onPostExecute ignores it and builds the
            // cards from the session whether or not the load succeeded.
            return loadAccount();
        }

        /**
         * Cancellation changes nothing, so the UI stays as it was when the task stopped.
         */
        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(final Object result) {
            // If the fragment is no longer added, the method returns before getString or
            // getActivity is used, since both need an attached fragment.
            if (!ForumAccountFragment.this.isAdded())
                return;
            // Load Account Card
            AccountCard card = new AccountCard(appContext);
            card.w();
            // On the first load the card is set on the view; on later loads it replaces the card
            // that is already there.
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.replaceCard(card);
            }
            // The account card is made visible only after its content exists.
            accountCard.setVisibility(View.VISIBLE);

            // Load Forum Card
            ForumBrowseCard card2 = new ForumBrowseCard(appContext);
            card2.w();
            // Follows the same first-set, then-replace rule as the account card.
            if (forumCard.getCard() == null) {
                forumCard.setCard(card2);
            } else {
                forumCard.replaceCard(card2);
            }
            forumCard.setVisibility(View.VISIBLE);
            // The options menu was made before this load ended: rebuilt, it shows search as the
            // account now allows.
            getActivity().invalidateOptionsMenu();

            // Fade out the progress bar, then set it GONE
            try {
                // The fade runs only while the view exists. The listener hides the bar when the
                // animation ends, so the bar disappears only after fading out.
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    animationFadeOut.setAnimationListener(new ProgressAnimationListener(progressBar));
                    progressBar.startAnimation(animationFadeOut);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Returns true when every needed step finishes, and false after logging the first
         * exception. The configuration is loaded only when missing. Sign-in runs only when the
         * session has no user, and saved credentials are copied into the session store first, but
         * only if the store reports it has none.
         */
        private Boolean loadAccount() {
            try {
                // Load the forum configuration
                if (forumAccount.forumConfig == null)
                    appContext.forumSessionStore.loadConfig(moduleId);
                // Sign in
                if (forumAccount.user == null) {
                    if (!appContext.forumSessionStore.hasCredentials()) {
                        String username = appContext.forumCredentialStore.getUsername(forumAccount);
                        String password = appContext.forumCredentialStore.getPassword(forumAccount);
                        appContext.forumSessionStore.setCredentials(username, password);
                    }
                    appContext.forumSessionStore.signIn(moduleId);
                }
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }
    }

    private final class SignOutTask extends BackgroundTask {

        private boolean bOK;

        /**
         * Nothing needs to be prepared before signing out.
         */
        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            // Signs out through the store, then clears the username and password fields held by
            // the store.
            bOK = appContext.forumSessionStore.signOut(moduleId);
            ForumSessionStore store = appContext.forumSessionStore;
            store.username = null;
            store.password = null;
            return null;
        }

        /**
         * Cancellation leaves the already-cleared session state unchanged.
         */
        @Override
        protected final void onCancelled() {

        }

        @Override
        protected final void onPostExecute(final Object result) {
            try {
                // Only checks that the fragment is still attached; nothing else runs after
                // sign-out finishes.
                if (!isAdded())
                    return;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    //endregion

    //region Account Card

    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.CardWithList {
        /**
         * Rebuilt from scratch on every call to c(), so it always reflects the session at that
         * moment.
         */
        private List<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.internal.CardHeader a() {
            // AccountHeader.a(View) puts the value stored in A into the title text view.
            AccountHeader header = new AccountHeader(v);
            // A signed-in user with a non-empty name gets that name and their avatar URL.
            // Otherwise the header shows the generic account label and has no imageUrl, so
            // AccountHeader falls back to the theme's default avatar.
            if (forumAccount.isSignedIn() && !TextUtils.isEmpty(forumAccount.user.userName)) {
                header.A = forumAccount.user.userName;
                header.imageUrl = forumAccount.user.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject> c() {
            // The items are added in a fixed order. A guest gets Sign in, plus Sign up when the
            // config flag is exactly "1". A signed-in user gets Messages and Conversations when
            // each is supported, then Profile and Sign out. For example, a signed-in user on a
            // forum with messaging but no conversations sees Messages, Profile and Sign out.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject>();
            if (!forumAccount.isSignedIn()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.sign_in);
                card.key = "SIGNIN";
                card.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }
            // The config and its flag are both null-checked, because the config can still be null
            // if loadConfig threw inside loadAccount.
            if (!forumAccount.isSignedIn() && forumAccount.forumConfig != null
                    && forumAccount.forumConfig.signUpEnabled != null && forumAccount.forumConfig.signUpEnabled.equals("1")) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.sign_up);
                card.key = "SIGNUP";
                card.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }
            if (forumAccount.isSignedIn() && forumAccount.isMessagingSupported()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.messages);
                card.key = "MESSAGE";
                card.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(card);
            }
            if (forumAccount.isSignedIn() && forumAccount.isConversationSupported()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.conversations);
                card.key = "CONVERSATION";
                card.iconResId = R.drawable.ic_message_grey600_18dp;
                items.add(card);
            }
            // Profile and Sign out depend only on being signed in, so every signed-in user gets
            // both.
            if (forumAccount.isSignedIn()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.profile);
                card.key = "PROFILE";
                card.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                items.add(card);
            }

            if (forumAccount.isSignedIn()) {
                AccountItem card = new AccountItem(this);
                card.label = getString(R.string.sign_out);
                card.key = "SIGNOUT";
                card.iconResId = R.drawable.ic_person_grey600_18dp;
                items.add(card);
            }
            return items;
        }

        public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject {

            public AccountItem(final it.gmariotti.cardslib.library.internal.Card parentCard) {
                super(parentCard);
                // One click listener per item dispatches on the item's key; only an exact key
                // match launches an activity.
                this.a(new it.gmariotti.cardslib.library.prototypes.CardWithList.d_2() {
                    @Override
                    public final void a(final it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject item) {
                        AccountItem cardItem = (AccountItem) item;
                        if (cardItem.key.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (cardItem.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (cardItem.key.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (cardItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (cardItem.key.equals("PROFILE")) {
                            // Signed-in status is checked again at click time, since the session
                            // may have changed after the card was built, for example after a
                            // sign-out.
                            if (forumAccount.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumAccount.user.userName);
                                intent.putExtra("ARG_USER_ID", forumAccount.user.userId);
                                appContext.startActivity(intent);
                            }

                        } else if (cardItem.key.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in is started for a result on the host activity with request
                            // code 3, so that activity's onActivityResult receives the result.
                            getActivity().startActivityForResult(intent, 3);

                        } else if (cardItem.key.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up is started for a result on the host activity with request
                            // code 7.
                            getActivity().startActivityForResult(intent, 7);

                        } else if (cardItem.key.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the No button has no listener,
                            // so it only closes the dialog.
                            new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // On Yes, the session user and the saved credentials
                                            // are cleared on the UI thread before SignOutTask
                                            // runs. The host must be MainActivity, because its
                                            // navigation is refreshed through a cast.
                                            forumAccount.user = null;
                                            appContext.forumCredentialStore.setUsername(forumAccount, null);
                                            appContext.forumCredentialStore.setPassword(forumAccount, null);
                                            new SignOutTask().execute();
                                            ((MainActivity) getActivity()).refreshNavigation();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null).show();

                        }
                    }
                });
            }

            /**
             * Shown in the row's label view by the card's a(card, view).
             */
            public String label;
            public String value;
            /**
             * The drawable resource for the row icon, which a(card, view) tints.
             */
            public int iconResId;
            /**
             * The dispatch key for the click listener; it must match one of the compared strings
             * exactly.
             */
            public String key;
        }

        public final class AccountHeader extends it.gmariotti.cardslib.library.internal.CardHeader {
            /**
             * The avatar address; when it is empty or null, the theme's default avatar is shown
             * instead.
             */
            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                // Fills in the header view. The avatar is loaded through a Fresco controller that
                // reuses the old controller and has tap-to-retry off. The title shows A in the
                // theme's title colour.
                if (view != null) {

                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        try {
                            // An empty or null URL picks the bundled default avatar that matches
                            // the theme. A failure while building the controller is logged, and
                            // the title is still set.
                            if (TextUtils.isEmpty(imageUrl)) {
                                // No avatar: show the default one for the theme
                                if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                                    imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setTapToRetryEnabled(false).setOldController(imageView.getController()).build());
                                } else {
                                    imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setTapToRetryEnabled(false).setOldController(imageView.getController()).build());
                                }

                            } else {
                                imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false).setOldController(imageView.getController()).build());
                            }

                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        // This uses the same rule as the layouts: only "DARK" selects the dark
                        // title colour.
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        @Override
        public final View a(final it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject card, final View view) {

            // The row view must contain row_label, row_value and icon. If any of them is missing,
            // findViewById returns null and the calls below throw.
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            AccountItem item = (AccountItem) card;
            title.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            // Every icon gets the same tint: a light blue with alpha 200 out of 255, so it is
            // slightly translucent.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            int rowLayoutId;
            // The row layout is chosen by theme, with the same exact "DARK" match as elsewhere.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                rowLayoutId = R.layout.forum_account_cardwithlist_item_dark;
            else
                rowLayoutId = R.layout.forum_account_cardwithlist_item_light;
            return rowLayoutId;
        }

    }

    public final class ForumBrowseCard extends it.gmariotti.cardslib.library.prototypes.CardWithList {


        private List<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject> items;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.internal.CardHeader a() {
            // The header has a fixed forum title and no image URL, so ForumBrowseHeader hides its
            // icon.
            ForumBrowseHeader header = new ForumBrowseHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            this.a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject> c() {
            // The items are added in a fixed order: People when allowed, then Statistics in every
            // case. People requires a config and a non-restricted account, plus either
            // guestPeopleEnabled equal to "1" or a signed-in user. For example, a guest on a forum
            // with the flag set to "1" sees both items, while a null config leaves only
            // Statistics.
            items = new ArrayList<>();
            // People: needs the forum configuration, and is open to guests only when the forum allows it
            if (forumAccount.forumConfig != null && !forumAccount.isRestricted()
                    && (forumAccount.forumConfig.guestPeopleEnabled != null && forumAccount.forumConfig.guestPeopleEnabled.equals("1")
                    || forumAccount.isSignedIn())) {
                ForumBrowseItem card = new ForumBrowseItem(this);
                card.label = getString(R.string.people);
                card.key = "PEOPLE";
                card.iconResId = R.drawable.ic_group_grey600_48dp;
                items.add(card);
            }
            ForumBrowseItem card = new ForumBrowseItem(this);
            card.label = getString(R.string.statistics);
            card.key = "STATISTICS";
            card.iconResId = R.drawable.ic_view_list_grey600_18dp;
            items.add(card);

            return items;
        }

        public final class ForumBrowseItem extends it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject {

            public ForumBrowseItem(final it.gmariotti.cardslib.library.internal.Card parentCard) {
                super(parentCard);
                // The click listener handles the STATISTICS and PEOPLE keys. Both launch their
                // activity from the application context with the module id.
                this.a(new it.gmariotti.cardslib.library.prototypes.CardWithList.d_2() {
                    @Override
                    public final void a(final it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject item) {
                        ForumBrowseItem cardItem = (ForumBrowseItem) item;
                        if (cardItem.key.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        } else if (cardItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);

                        }
                    }
                });
            }

            public String label;
            public String value;
            public int iconResId;
            public String key;
        }

        public final class ForumBrowseHeader extends it.gmariotti.cardslib.library.internal.CardHeader {

            public String imageUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {

                    SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (imageView != null) {
                        // Unlike AccountHeader, a missing URL hides the icon view instead of
                        // showing a default avatar.
                        if (TextUtils.isEmpty(imageUrl)) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            try {
                                // A failure to load the image from the URL is logged and leaves
                                // the icon view as it was.
                                imageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false).setOldController(imageView.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // The title gets the same theme-based colour as the account header.
                        title.setText(A);
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        @Override
        public final View a(final it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject card, final View view) {

            // The row view must contain row_label, row_value and icon, just like the account
            // card's rows.
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView value = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            ForumBrowseItem item = (ForumBrowseItem) card;
            title.setText(item.label);
            value.setText(item.value);
            icon.setImageResource(item.iconResId);
            // The tint is the same translucent light blue used for the account rows.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int d() {
            int rowLayoutId;
            // The row layout is picked by theme with the same exact "DARK" match used for the
            // account card.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                rowLayoutId = R.layout.forum_account_cardwithlist_item_dark;
            else
                rowLayoutId = R.layout.forum_account_cardwithlist_item_light;
            return rowLayoutId;
        }

    }

    //endregion
}
