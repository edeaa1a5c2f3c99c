package io.fabric.sdk.android;

import android.content.Context;

/** Plain stand-in for Fabric (crash reporting, discontinued and served by no registry): it keeps the kits it is given. */
public class Fabric {

    private static Fabric singleton;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
