/*
 * Base for list screens of a forum module: onCreate reads the module id, then starts a
 * ForumListTask on the content view whose load delegates to the subclass's load with the shared
 * session store. Subclasses only choose which store query to run.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.attack.on.titan.anime.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ProfileRow;
import com.wellaren.helper.ThemeUtils;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.task.ForumListTask;

import java.util.List;

/** A list from the forum module ARG_MODULE_ID, loaded when the screen opens. */
public abstract class ForumListActivity extends AppCompatActivity {
    protected long moduleId;

    protected abstract ServiceResult<List<ProfileRow>> load(ForumSessionStore store) throws Exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.forum_list);
        // A missing extra gives module id 0, which is passed to the store as it is.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        final ForumSessionStore store = ((ApplicationContext) getApplicationContext()).forumSessionStore;
        // moduleId is set above because the subclass's load, run by this task, reads it.
        new ForumListTask(findViewById(android.R.id.content)) {
            @Override
            protected ServiceResult<List<ProfileRow>> load() throws Exception {
                return ForumListActivity.this.load(store);
            }
        }.execute();
    }
}
