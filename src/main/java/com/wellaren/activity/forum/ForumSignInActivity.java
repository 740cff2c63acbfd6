/*
 * Sign-in form for one forum module. The submit button checks the fields, then a BackgroundTask
 * runs send in doInBackground, and onPostExecute acts on the ServiceResult: on success the
 * credentials are saved per module in ForumCredentialStore and the screen closes; otherwise a
 * toast shows the forum's message or a connection error. Subclasses change only what send does and
 * keep this flow.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.attack.on.titan.anime.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccountSession;
import com.wellaren.helper.ThemeUtils;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * Signs in to the forum module ARG_MODULE_ID. On success the credentials are saved for the
 * module and the screen finishes with RESULT_OK; otherwise it says why and stays.
 */
public class ForumSignInActivity extends AppCompatActivity {
    /**
     * Read from ARG_MODULE_ID; 0 when the extra is missing.
     */
    protected long moduleId;
    protected ApplicationContext appContext;
    protected EditText userNameText;
    protected EditText passwordText;
    /**
     * Its text is passed to send; the sign-in send ignores it, while ForumSignUpActivity shows the
     * field and uses it.
     */
    protected EditText emailText;
    protected Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.forum_sign_in);
        appContext = (ApplicationContext) getApplicationContext();
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        userNameText = (EditText) findViewById(R.id.user_name);
        passwordText = (EditText) findViewById(R.id.password);
        emailText = (EditText) findViewById(R.id.email);
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        // The name and email are trimmed; the password is kept exactly as typed, so spaces in it
        // count.
        final String userName = userNameText.getText().toString().trim();
        final String password = passwordText.getText().toString();
        final String email = emailText.getText().toString().trim();
        // Only the name and password are required; an empty email passes and is sent as an empty
        // string by sign up.
        if (userName.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.fill_in_fields, Toast.LENGTH_LONG).show();
            return;
        }
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    return send(appContext.forumSessionStore, userName, password, email);
                } catch (Exception ex) {
                    // Any failure, network or JSON, is logged and turned into null, which
                    // onPostExecute reports as a connection failure.
                    ErrorLogger.log(ex);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The task hands back Object, so the result is cast back; null means send threw.
                ServiceResult<?> answer = (ServiceResult<?>) result;
                if (answer != null && answer.success) {
                    // getAccount returns the same session object the sign in just filled, and its
                    // moduleId keys the saved credentials.
                    ForumAccountSession account = appContext.forumSessionStore.getAccount(moduleId);
                    appContext.forumCredentialStore.setUsername(account, userName);
                    appContext.forumCredentialStore.setPassword(account, password);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(ForumSignInActivity.this, answer != null ? answer.message
                            : getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /** Runs in the background: signs in with the given credentials. */
    protected ServiceResult<?> send(ForumSessionStore store, String userName, String password, String email)
            throws Exception {
        store.setCredentials(userName, password);
        return store.signIn(moduleId);
    }
}
