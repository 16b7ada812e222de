/*
 * Subclassing TypeToken captures ArrayList<PublicTimeline>, so Gson can rebuild the cached
 * recommended items as that list type.
 */
package com.sollenex.android;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.community.model.PublicTimeline;

import java.util.ArrayList;

final class RecommendTypeToken extends TypeToken<ArrayList<PublicTimeline>> {
    final PublicTimelineFragment fragment;
    RecommendTypeToken(PublicTimelineFragment fragmentx)
    {
        fragment = fragmentx;
    }

}
