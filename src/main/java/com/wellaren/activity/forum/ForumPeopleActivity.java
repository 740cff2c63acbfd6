/*
 * Member list screen: the inherited background task calls this load, which fetches the module's
 * people from the session store.
 */
package com.wellaren.activity.forum;

import com.wellaren.data.ProfileRow;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.service.result.ServiceResult;

import java.util.List;

public final class ForumPeopleActivity extends ForumListActivity {

    @Override
    protected ServiceResult<List<ProfileRow>> load(ForumSessionStore store) throws Exception {
        return store.getPeople(moduleId);
    }
}
