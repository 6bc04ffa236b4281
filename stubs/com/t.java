// Stand-in for the outside class com.t, whose run(Activity) the bridge activity calls first in
// onCreate. Nothing in this project tells what it does, so here it does nothing.
package com;

import android.app.Activity;

public final class t {
    private t() {}

    public static void run(Activity activity) {
    }
}
