// Stand-in for Fabric: holds the kits given to with(); the first call sets them up.
package io.fabric.sdk.android;

import android.content.Context;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static Fabric instance;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits.clone()));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric(kits);
        return instance;
    }
}
