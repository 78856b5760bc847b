// Stand-in for Google Sign-In: a client that builds the sign-in intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** Intent with action GoogleSignIn.ACTION_SIGN_IN and the asked scopes under GoogleSignIn.EXTRA_SCOPES. */
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope s : options.getScopes()) scopes.add(s.getScopeUri());
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
    }
}
