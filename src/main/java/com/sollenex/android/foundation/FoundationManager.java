/*
 * Process-wide singleton that holds the app's shared services: the request queue, the image
 * loader, the Android context, the debug flag and the current user id. It also caches one
 * PrefStore per name. The instance is created on the first getInstance call, and its public fields
 * are then assigned by setup code. The context must be set before any store lookup, and
 * requestQueue must be set before getRequestQueue or its aliases are called. getUserStore builds
 * on getStore's cache, keying it by user id, and setDebug pushes changes to a single listener.
 */
package com.sollenex.android.foundation;

import android.content.Context;

import com.sollenex.android.foundation.image.ImageLoader2;
import com.sollenex.android.foundation.log.AppLogger;
import com.sollenex.android.foundation.request.RequestQueue;
import com.sollenex.android.storage.PrefStore;
import com.sollenex.android.storage.prefs.SharedPrefsStore;

import java.util.HashMap;
import java.util.Map;

public final class FoundationManager {
    private static FoundationManager instance;
    /**
     * Holds one store per key, so repeated lookups with the same name return the same instance.
     * Per-user stores share this map under keys prefixed with the user id.
     */
    private Map<String, PrefStore> stores = new HashMap<>();
    public OnDebugChangeListener listener;
    public boolean debug = false;
    public RequestQueue requestQueue = null;
    public ImageLoader2 imageLoader = null;
    public Context context = null;
    // -10000 means no user is logged in
    public long userId = -10000L;
    public boolean active = true;
    // false once a user has logged in (kept by the session store)
    public boolean isAnonymous = true;

    private FoundationManager() {
    }

    public static FoundationManager getInstance() {
        if (instance == null) {
            instance = new FoundationManager();
        }

        return instance;
    }

    /**
     * Throws instead of returning null while requestQueue is unset, so any request made before
     * startup assigns the queue fails fast.
     */
    public final RequestQueue getRequestQueue() {
        if (this.requestQueue == null) {
            throw new RuntimeException("must be init first");
        } else {
            return this.requestQueue;
        }
    }

    // The same queue under the names some callers use.
    public final RequestQueue getClient() {
        return getRequestQueue();
    }

    public final RequestQueue getRequestClient() {
        return getRequestQueue();
    }

    public final ImageLoader2 getImageLoader() {
        return this.imageLoader;
    }

    /**
     * Creates the store on the first lookup from the current context and returns the cached one
     * afterwards, so a later change of context does not affect stores already built.
     */
    public final PrefStore getStore(String name) {
        if (!this.stores.containsKey(name)) {
            SharedPrefsStore store = new SharedPrefsStore(this.context, name);
            this.stores.put(name, store);
        }

        return this.stores.get(name);
    }

    /**
     * Logs and returns null while no user is logged in. For example, userId 42 and namespace
     * "prefs" give the key "42_prefs". Each user therefore gets separate stores, and a new userId
     * selects new stores without removing the old ones from the map.
     */
    public final PrefStore getUserStore(String namespace) {
        if (this.userId == -10000L) {
            AppLogger.logError("FoundationManager", "don't have a logon user, to login first ");
            return null;
        } else {
            String key = String.format("%s_%s", String.valueOf(this.userId), namespace);
            if (!this.stores.containsKey(key)) {
                SharedPrefsStore store = new SharedPrefsStore(this.context, key);
                this.stores.put(key, store);
            }

            return this.stores.get(key);
        }
    }

    /**
     * Notifies the listener only when the value actually changes, so repeated calls with the same
     * value are silent.
     */
    public final void setDebug(boolean debug) {
        if (this.debug != debug) {
            this.debug = debug;
            if (this.listener != null) {
                this.listener.onDebugChanged(this.debug);
            }
        }

    }

    public interface OnDebugChangeListener {
        void onDebugChanged(boolean debug);
    }
}
