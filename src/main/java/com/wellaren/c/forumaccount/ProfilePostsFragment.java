/*
 * Fills a forum list layout with a user's posts for one module: onViewCreated starts a
 * ForumListTask on the inflated view, and its background load picks the user from the arguments,
 * then calls ForumSessionStore.getUserPosts with the tab's display mode.
 */
package com.wellaren.c.forumaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.attack.on.titan.anime.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayMode;
import com.wellaren.data.ProfileRow;
import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.task.ForumListTask;

import java.util.List;

/**
 * A profile's posts tab (ARG_DISPLAY_MODE): the topics the user started, or the posts the user
 * replied with. With no user named, the signed-in user's.
 */
public final class ProfilePostsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same bundle is read here and later by the background load; ARG_MODULE_ID gives 0
        // when absent.
        final Bundle b = getArguments();
        final long moduleId = b.getLong("ARG_MODULE_ID");
        final ForumSessionStore store = ((ApplicationContext) getActivity().getApplicationContext()).forumSessionStore;
        new ForumListTask(view) {
            @Override
            protected ServiceResult<List<ProfileRow>> load() throws Exception {
                String userName = b.getString("ARG_USER_NAME");
                String userId = b.getString("ARG_USER_ID");
                ForumAccountSession account = store.getAccount(moduleId);
                // Only when neither a name nor an id is given does it fall back to the signed-in
                // user; with no signed-in user both stay null, and ForumClient sends neither
                // field.
                if (userName == null && userId == null && account.user != null) {
                    userName = account.user.userName;
                    userId = account.user.userId;
                }
                // ARG_DISPLAY_MODE must hold a ProfileDisplayMode, since getUserPosts calls name()
                // on it.
                return store.getUserPosts(moduleId, userName, userId,
                        (DisplayMode.ProfileDisplayMode) b.getSerializable("ARG_DISPLAY_MODE"));
            }
        }.execute();
    }
}
