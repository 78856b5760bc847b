// Stand-in for AdMob: an ad request carrying network extras and the child-directed flag.
package com.google.android.gms.ads;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> extras;
    private final boolean childDirected;

    AdRequest(Builder b) {
        extras = new HashMap<>(b.extras);
        childDirected = b.childDirected;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) {
        return extras.get(adapter);
    }

    public boolean isChildDirected() {
        return childDirected;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();
        private boolean childDirected;

        /**
         * Takes any class as key, where AdMob accepts only mediation adapter classes.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            childDirected = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
