/*
 * load runs on the background thread, and onPostExecute then fills the list under root from its
 * result; a null result, meaning load threw, is shown like a refusal that has no message.
 */
package com.wellaren.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.data.ProfileRow;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads rows from the forum and shows them in the layout forum_list: label over value, or the
 * empty view when there are none, with the forum's message as a toast when it refused.
 */
public abstract class ForumListTask extends BackgroundTask {
    private final View root;

    public ForumListTask(View root) {
        this.root = root;
    }

    protected abstract ServiceResult<List<ProfileRow>> load() throws Exception;

    @Override
    protected final Object doInBackground() {
        try {
            return load();
        } catch (Exception ex) {
            // Any exception from load is logged and becomes null, so the UI step still runs and
            // shows the empty view.
            ErrorLogger.log(ex);
            return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onPostExecute(Object result) {
        // The cast holds because doInBackground only ever returns load's result or null.
        ServiceResult<List<ProfileRow>> rows = (ServiceResult<List<ProfileRow>>) result;
        ListView list = (ListView) root.findViewById(android.R.id.list);
        // A toast needs a refusal that carries a message; a null result or a success shows none.
        if (rows != null && !rows.success && rows.message != null)
            Toast.makeText(list.getContext(), rows.message, Toast.LENGTH_LONG).show();
        list.setEmptyView(root.findViewById(android.R.id.empty));
        // data is used only on success; otherwise an empty list is passed, which makes the empty
        // view show.
        list.setAdapter(new ArrayAdapter<ProfileRow>(list.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, rows != null && rows.success ? rows.data : new ArrayList<ProfileRow>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The super call inflates simple_list_item_2 and fills text1 with toString, which
                // the next two lines overwrite with label and value.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).label);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).value);
                return view;
            }
        });
    }
}
