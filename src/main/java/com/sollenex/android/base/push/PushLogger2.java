/*
 * Static wrappers over android.util.Log that add a shared prefix to each tag, so push logs can be
 * filtered together.
 */
package com.sollenex.android.base.push;

import android.util.Log;

public final class PushLogger2 {

    public static void warn(String tag, String msg){
        Log.w("[ PushLogger ] " + tag, msg);
    }

    public static void debug(String tag, String msg){
        Log.d("[ PushLogger ] " + tag, msg);

    }

}
