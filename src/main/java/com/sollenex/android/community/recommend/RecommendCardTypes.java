/*
 * Groups a status response's recommend cards by kind and gives each kind a Gson TypeToken subclass
 * that captures its generic type for deserialization.
 */
package com.sollenex.android.community.recommend;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.account.model.User;
import com.sollenex.android.community.model.Cube;
import com.sollenex.android.community.model.RecommendCard;
import com.sollenex.android.community.model.RecommendCube;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;

/**
 * The recommend cards of a status response by kind, and the Gson types each kind is read with.
 */
public final class RecommendCardTypes {

    /**
     * The user and stock lists use the raw RecommendCard type, so the payload type of their cards
     * comes only from the token each card was read with.
     */
    public static final class RecommendCards {
        public ArrayList<RecommendCard> userCards;
        public ArrayList<RecommendCard<Status>> statusCards;
        public ArrayList<RecommendCard> stockCards;
        public ArrayList<RecommendCard<Cube>> cubeCards;
    }

    /**
     * Subclassing TypeToken keeps the generic argument at runtime, so Gson reads the card's
     * payload as a User instead of a generic map.
     */
    public static final class UserCardType extends TypeToken<RecommendCard<User>> {
    }

    public static final class StatusCardType extends TypeToken<RecommendCard<Status>> {
    }

    public static final class StockCardType extends TypeToken<RecommendCard<JsonObject>> {
    }

    /**
     * Unlike the other tokens, this one reads a whole list of RecommendCube, not a single card.
     */
    public static final class CubeCardType extends TypeToken<ArrayList<RecommendCube>> {
    }
}
