/*
 * Search results screen for a forum module, loaded through ForumListActivity's background task.
 */
package com.wellaren.activity.forum;

import com.wellaren.data.ProfileRow;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.service.result.ServiceResult;

import java.util.List;

/** The topics matching ARG_SEARCH_QUERY. */
public final class ForumSearchActivity extends ForumListActivity {

    @Override
    protected ServiceResult<List<ProfileRow>> load(ForumSessionStore store) throws Exception {
        // A missing query extra is passed as null, and ForumClient then leaves the query field out
        // of the request.
        return store.search(moduleId, getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
