/*
 * Sign-up variant of the sign-in screen: it reveals the email field, relabels the button, and
 * makes send register before signing in, so the parent's save-and-finish path runs only after both
 * succeed.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;

import com.attack.on.titan.anime.R;
import com.wellaren.manager.ForumSessionStore;
import com.wellaren.service.result.ServiceResult;

/** Registers a new user on the forum module ARG_MODULE_ID, then signs in as that user. */
public final class ForumSignUpActivity extends ForumSignInActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailText.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.sign_up);
    }

    @Override
    protected ServiceResult<?> send(ForumSessionStore store, String userName, String password, String email)
            throws Exception {
        ServiceResult<Void> registered = store.signUp(moduleId, userName, password, email);
        // A failed registration is returned unchanged so its message shows, and no sign in is
        // tried.
        return registered.success ? super.send(store, userName, password, email) : registered;
    }
}
