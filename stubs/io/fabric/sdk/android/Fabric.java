// Stand-in for the Fabric SDK (not served): there is no crash-reporting backend to start here.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
