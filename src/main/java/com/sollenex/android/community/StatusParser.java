/*
 * Turns the body of a single-status response into a Status with its recommend cards attached. The
 * text is parsed once into a JsonObject, and that same tree is mapped onto Status through
 * StatusTypeToken and scanned for an optional recommend_cards array. Each card is sorted by its
 * "type" into user, status, stock or cube lists. USER, STATUS and STOCK cards are read directly by
 * Gson. CUBE cards are built by hand from their RecommendCube elements. Then the first card of
 * each kind is set on the status, which is returned as an Object as the Parser interface requires.
 */
package com.sollenex.android.community;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sollenex.android.community.recommend.RecommendCardTypes;
import com.sollenex.android.community.model.Cube;
import com.sollenex.android.community.model.RecommendCard;
import com.sollenex.android.community.model.RecommendCube;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.request.Parser;
import com.sollenex.android.net.util.GsonHolder;

import java.util.ArrayList;
import java.util.Iterator;

final class StatusParser implements Parser {

    final CommunityApi api;

    StatusParser(CommunityApi communityApi) {
        this.api = communityApi;
    }

    @Override // com.sollenex.android.foundation.request.Parser
    public final Object parse(String result) {
        // Parsing into a tree first lets both the status mapping and the card scan read the same
        // data without parsing the string twice.
        JsonObject statusJson = GsonHolder.getGson().fromJson(result, JsonObject.class);
        StatusTypeToken statusTypeToken = new StatusTypeToken(this);
        Status status = GsonHolder.getGson().fromJson(statusJson, statusTypeToken.getType());
        RecommendCardTypes.RecommendCards cards = new RecommendCardTypes.RecommendCards();
        cards.userCards = new ArrayList<>();
        cards.statusCards = new ArrayList<>();
        cards.stockCards = new ArrayList<>();
        cards.cubeCards = new ArrayList<>();
        // Cards are read only when the key exists and holds neither Java null nor JSON null;
        // otherwise the status comes back with no recommend cards set.
        if (statusJson.has("recommend_cards") && statusJson.get("recommend_cards") != null && !statusJson.get("recommend_cards").isJsonNull()) {
            JsonArray cardsArray = statusJson.get("recommend_cards").getAsJsonArray();
            int size = cardsArray.size();
            for (int i = 0; i < size; i++) {
                JsonElement cardJson = cardsArray.get(i);
                JsonObject cardObj = cardJson.getAsJsonObject();
                String cardType = cardObj.get("type").getAsString();
                // Type names are compared case-sensitively and each card matches at most one
                // branch; any other type is ignored.
                if (cardType != null && cardType.equals("USER")) {
                    RecommendCard card = GsonHolder.getGson().fromJson(cardJson, new RecommendCardTypes.UserCardType().getType());
                    cards.userCards.add(card);
                }
                if (cardType != null && cardType.equals("STATUS")) {
                    RecommendCard<Status> card2 = GsonHolder.getGson().fromJson(cardJson, new RecommendCardTypes.StatusCardType().getType());
                    cards.statusCards.add(card2);
                }
                if (cardType != null && cardType.equals("STOCK")) {
                    RecommendCard card3 = GsonHolder.getGson().fromJson(cardJson, new RecommendCardTypes.StockCardType().getType());
                    cards.stockCards.add(card3);
                }
                if (cardType != null && cardType.equals("CUBE")) {
                    // Only the card's "elements" array is read here, as a list of RecommendCube,
                    // not the whole card.
                    ArrayList<RecommendCube> cardCubes = GsonHolder.getGson().fromJson(cardObj.get("elements"), new RecommendCardTypes.CubeCardType().getType());
                    ArrayList<Cube> cubes = new ArrayList<Cube>();
                    Iterator<RecommendCube> it = cardCubes.iterator();
                    while (it.hasNext()) {
                        RecommendCube recommendCube = it.next();
                        // Each element is unwrapped to its Cube, which then receives the wrapper's
                        // owner, its hasExist flag as following, and its recommend reason.
                        Cube cube = recommendCube.getCube();
                        cube.setOwner(recommendCube.getOwner());
                        cube.setFollowing(recommendCube.isHasExist());
                        cube.setRecommendReason(recommendCube.getRecommendReason());
                        cubes.add(cube);
                    }
                    RecommendCard<Cube> card4 = new RecommendCard<Cube>();
                    // Name, id and location come from the card object itself, since the card was
                    // not built by Gson.
                    card4.setName(cardObj.get("name").getAsString());
                    card4.setId(cardObj.get("id").getAsString());
                    card4.setLocation(cardObj.get("location").getAsInt());
                    card4.setElements(cubes);
                    cards.cubeCards.add(card4);
                }
            }
        }
        // Only the first card of each kind is kept, so with two USER cards only the first one
        // reaches the status.
        if (cards.userCards.size() > 0) {
            status.setRecommendUserCard(cards.userCards.get(0));
        }
        if (cards.statusCards.size() > 0) {
            status.setRecommendStatusCard(cards.statusCards.get(0));
        }
        if (cards.stockCards.size() > 0) {
            status.setRecommendStockCard(cards.stockCards.get(0));
        }
        if (cards.cubeCards.size() > 0) {
            status.setRecommendCubeCard(cards.cubeCards.get(0));
        }
        return status;
    }
}
