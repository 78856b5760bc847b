// Stand-in for Google Sign-In: the options (scopes) a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(Collections.singletonList(new Scope("https://www.googleapis.com/auth/games_lite")));

    private final List<Scope> scopes;

    GoogleSignInOptions(List<Scope> scopes) {
        this.scopes = Collections.unmodifiableList(new ArrayList<>(scopes));
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public static final class Builder {
        /**
         * A list keeps a repeated scope twice here, unlike the library's Builder, which holds
         * scopes in a set.
         */
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(GoogleSignInOptions base) {
            scopes.addAll(base.scopes);
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            Collections.addAll(scopes, more);
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes);
        }
    }
}
