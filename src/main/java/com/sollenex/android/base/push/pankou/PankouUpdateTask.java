/*
 * Turns an HTTP pankou reply into PankouData on the IO worker and posts it as a sticky
 * PankouHolder. The holder is marked expanded and captioned with the symbol the request was made
 * for. All fields are read from the reply's "data" object. Any exception, such as a failed JSON
 * read, is logged, and then nothing is posted.
 */
package com.sollenex.android.base.push.pankou;

import com.google.gson.JsonObject;
import com.sollenex.android.base.push.PushLogger2;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.android.stockchart.model.PankouData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action0;

final class PankouUpdateTask implements Action0 {

    final PankouResponseListener listener;
    final JsonObject object;

    PankouUpdateTask(PankouResponseListener listener, JsonObject object) {
        this.listener = listener;
        this.object = object;
    }

    @Override
    public void call() {
        try {
            JsonObject jo = object.getAsJsonObject("data");
            PankouData pankouData = new PankouData();
            pankouData.symbol = JsonUtils.getStringOrDefault(jo, "symbol", null);
            pankouData.timestamp = JsonUtils.getLong(jo, "timestamp");
            pankouData.price = JsonUtils.getDouble(jo, "current");
            pankouData.buyPct = JsonUtils.getDouble(jo, "buypct");
            pankouData.sellPct = JsonUtils.getDouble(jo, "sellpct");
            // Diff and level fall back to 0 when absent; prices and volumes use JsonUtils' plain
            // getters.
            pankouData.diff = JsonUtils.getIntOrDefault(jo, "diff", 0);
            pankouData.ratio = JsonUtils.getDouble(jo, "ratio");
            pankouData.level = JsonUtils.getIntOrDefault(jo, "level", 0);

            List<PankouData.PankouTradeItem> items = new ArrayList<PankouData.PankouTradeItem>();
            // Keys are numbered per level, from 1 to 10. For i = 3 it reads bp3, bc3 and bn3 for
            // buying and sp3, sc3 and sn3 for selling. This gives the same ten levels as
            // parsePankou builds from a pushed record.
            for (int i = 1; i <= 10; i++) {
                PankouData.PankouTradeItem pankouItem = new PankouData.PankouTradeItem();
                pankouItem.buyPrice = JsonUtils.getDouble(jo, "bp" + i);
                pankouItem.buyVolume = JsonUtils.getLong(jo, "bc" + i);
                pankouItem.buyNumber = JsonUtils.getIntOrDefault(jo, "bn" + i, 0);

                pankouItem.sellPrice = JsonUtils.getDouble(jo, "sp" + i);
                pankouItem.sellVolume = JsonUtils.getLong(jo, "sc" + i);
                pankouItem.sellNumber = JsonUtils.getIntOrDefault(jo, "sn" + i, 0);

                items.add(pankouItem);
            }
            pankouData.pankouItems = items;
            PankouHolder pankouHolder = new PankouHolder(pankouData);
            pankouHolder.expanded = true;
            // The caption is the symbol the request asked for, not the one shown now.
            pankouHolder.caption = listener.symbol;
            // Sticky, so a view that subscribes later still gets this depth snapshot.
            EventBus.getDefault().postSticky(pankouHolder);
            PushLogger2.debug("PankouQueryEngine", "http盘口更新成功");

        } catch (Exception e) {
            PushLogger2.warn("PankouQueryEngine", "http盘口更新失败" + e.getMessage());
        }
    }

}
