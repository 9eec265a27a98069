/*
 * Stand-in for Fabric's SDK initialiser, which no package registry serves (see README, "Stand-ins").
 * It only keeps the kits it is handed; nothing is reported anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric(Arrays.asList(kits));
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
