/*
 * Decodes packets pushed by the message platform on the IO worker thread. A ping rearms
 * StockQuoteHeartbeat and, when a service is held and ThemeManager reports active, answers with a
 * pong that echoes the ping's timestamp. A response carries a JSON body whose "data" string is a
 * pipe-separated record. The endpoint picks quote, pankou or broker-queue parsing, and the result
 * is posted on EventBus: the quote as a normal event, everything else sticky. Blank fields become
 * null, or 0 for int fields.
 */
package com.sollenex.android.base.push;

import android.text.TextUtils;

import com.zalrino.messageplatform.protocol.MessagePacket;
import com.zalrino.messageplatform.protocol.Operation;
import com.zalrino.messageplatform.protocol.Response;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.push.event.QuotecWrapper;
import com.sollenex.android.base.util.ThreadPools;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.broker.manager.StockBrokerDataManager;
import com.sollenex.android.stock.model.Quotec;
import com.sollenex.android.stockchart.holder.BrokerQueue;
import com.sollenex.android.stockchart.holder.PankouHolder;
import com.sollenex.android.stockchart.holder.TradeDetailList;
import com.sollenex.android.stockchart.model.PankouData;
import com.sollenex.android.stockchart.model.TradeBroker;
import com.sollenex.android.stockchart.model.TradeTick;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.functions.Action0;

public final class StockQuotePushHandler {

    public static void handlePush(final MessagePacket packet) {
        PushLogger2.debug("StockQuotePushHandler", "command:" + packet.toString());
        // The packet is decoded off the caller's thread, so the send and the EventBus posts below
        // happen on the IO worker.
        ThreadPools.ioWorker.schedule(new Action0() {
            @Override
            public void call() {
                MessagePacket.MessageType type = MessagePacket.MessageType.typeOf(packet);
                // A packet of a type this app has no class for is dropped.
                if (type == null) {
                    return;
                }
                switch (type) {
                    case QUOTE_PING:
                        long timestamp = ((MessagePacket.QuotePing) packet).timestamp;
                        PushLogger2.debug("StockQuoteHeartbeat", "receiveHeartbeat");
                        // Every ping rearms the watchdog, so the timeout event fires only when
                        // pings stop for timeoutMillis.
                        StockQuoteHeartbeat.INSTANCE.restart();
                        // The reference may never have been set, or its service may have been
                        // collected; both give null and no pong is sent.
                        MessageService messageService = StockQuoteHeartbeat.INSTANCE.serviceRef != null &&
                                StockQuoteHeartbeat.INSTANCE.serviceRef.get() != null ? StockQuoteHeartbeat.INSTANCE.serviceRef.get() : null;
                        if (messageService != null && ThemeManager.getInstance().active) {
                            PushLogger2.debug("StockQuoteHeartbeat", "send pong");
                            MessagePacket.QuotePong quotePong = new MessagePacket.QuotePong();
                            quotePong.timestamp = timestamp;
                            messageService.send(quotePong);
                        }
                        break;
                    case RESPONSE:
                        try {
                            Response response = (Response) packet;
                            String data;
                            try {
                                // Invalid JSON or a missing "data" key is printed and drops the
                                // packet.
                                data = new JSONObject(
                                        new String(response.body, Charset.forName("UTF-8"))).getString
                                                ("data");
                                PushLogger2.debug("StockQuotePushHandler", "Endpoint:" + response
                                        .endpoint + ",body:" + data);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            // Limit -1 keeps trailing empty fields so the indexes stay aligned:
                            // "A|1||" gives four elements, not two.
                            String[] properties = data.split("\\|", -1);
                            if (Operation.QUOTE.name().equals(response.endpoint)) {
                                // Quote fields are positional. Index 1 is required: a blank
                                // timestamp becomes null, Long.parseLong throws, and the outer
                                // catch drops the packet. Fewer than 18 fields throws the same
                                // way.
                                blankToNull(properties);
                                Quotec quotec = new Quotec();
                                quotec.symbol = properties[0];
                                quotec.timestamp = Long.parseLong(properties[1]);
                                quotec.current = parseDouble(properties[2]);
                                // Example: "1.5" gives 1.5f, and a blank field gives null.
                                quotec.percent = (properties[3] != null && !TextUtils.isEmpty(properties[3])) ? Float.valueOf
                                        ( Float.parseFloat(properties[3]) ) : null;
                                quotec.change = parseDouble(properties[4]);
                                quotec.high = parseDouble(properties[5]);
                                quotec.low = parseDouble(properties[6]);
                                quotec.volume = parseDouble(properties[7]);
                                quotec.amount = parseDouble(properties[8]);
                                quotec.marketCapital = parseDouble(properties[9]);
                                quotec.floatMarketCapital = parseDouble(properties[10]);
                                quotec.turnoverRate = parseDouble(properties[11]);
                                quotec.avgPrice = parseDouble(properties[12]);
                                quotec.amplitude = parseDouble(properties[17]);
                                // The quote is posted before the tick is built, so a bad tick
                                // field below does not stop it.
                                EventBus.getDefault().post(new QuotecWrapper(quotec));

                                TradeTick tick = null;
                                // A blank field is null here, and Boolean.parseBoolean(null) is
                                // false; only "true", in any case, builds a tick.
                                if (Boolean.parseBoolean(properties[15])) {
                                    tick = new TradeTick();
                                    tick.symbol = quotec.symbol;
                                    tick.volume = parseLong(properties[13]);
                                    tick.side = parseInt(properties[14]);
                                    tick.level = parseInt(properties[16]);
                                    // When the current price is missing, the tick price falls back
                                    // to 0.
                                    tick.price = quotec.current == null ? 0d: quotec.current;
                                    tick.timestamp = quotec.timestamp;
                                }

                                if (tick != null){
                                    List<TradeTick> tickList = new ArrayList<TradeTick>();
                                    tickList.add(tick);
                                    TradeDetailList tradeDetailList = new TradeDetailList(tickList);
                                    tradeDetailList.label = tick.symbol;
                                    // Sticky, so a subscriber that registers later still gets the
                                    // last trade tick.
                                    EventBus.getDefault().postSticky(tradeDetailList);
                                }
                            } else if (Operation.PANKOU.name().equals(response.endpoint)) {
                                // blankToNull is not applied here; the parse helpers already treat
                                // empty fields as missing.
                                PankouData pankouData = parsePankou(properties);
                                PankouHolder pankouHolder = new PankouHolder(pankouData);
                                pankouHolder.caption = pankouData.symbol;
                                EventBus.getDefault().postSticky(pankouHolder);
                            } else if (Operation.BROKER_QUEUE.name().equals(response.endpoint)) {
                                List<TradeBroker> buyListBrokers = StockBrokerDataManager
                                        .getInstance().createPushBuyBrokerItem(properties);
                                List<TradeBroker> sellListBrokers = StockBrokerDataManager
                                        .getInstance().createPushSellBrokerItem(properties);
                                BrokerQueue brokerQueue = new BrokerQueue(buyListBrokers, sellListBrokers);
                                brokerQueue.title = properties[0];
                                // Pushed queues are posted with visible false; BrokerUpdateTask
                                // posts HTTP snapshots with true.
                                brokerQueue.visible = false;
                                EventBus.getDefault().postSticky(brokerQueue);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        });
    }

    /**
     * The header uses indexes 0 to 7, so the level loop starts at 8 and stops at 68. Level 1 uses
     * 8 to 13 and level 2 uses 14 to 19. An array shorter than 68 throws
     * ArrayIndexOutOfBoundsException. The symbol at index 0 is taken unconverted.
     */
    static PankouData parsePankou(String[] parts){
        PankouData pankouData = new PankouData();
        int index = 0;

        pankouData.symbol = parts[index++];
        pankouData.timestamp = parseLong(parts[index++]);
        pankouData.price = parseDouble(parts[index++]);
        pankouData.buyPct = parseDouble(parts[index++]);
        pankouData.sellPct = parseDouble(parts[index++]);
        pankouData.diff = parseLong(parts[index++]);
        pankouData.ratio = parseDouble(parts[index++]);
        pankouData.level = parseInt(parts[index++]);

        List<PankouData.PankouTradeItem> pankouTradeItems = new ArrayList<PankouData.PankouTradeItem>();

        // ten levels after the header, six fields each
        while (index < 68) {
            PankouData.PankouTradeItem item = new PankouData.PankouTradeItem();

            item.buyPrice = parseDouble(parts[index++]);
            item.buyVolume = parseLong(parts[index++]);
            item.buyNumber = parseInt(parts[index++]);
            item.sellPrice = parseDouble(parts[index++]);
            item.sellVolume = parseLong(parts[index++]);
            item.sellNumber = parseInt(parts[index++]);

            pankouTradeItems.add(item);
        }

        pankouData.pankouItems = pankouTradeItems;
        return pankouData;
    }

    /**
     * Null or empty gives null; text that is not a number throws NumberFormatException to the
     * caller.
     */
    static Double parseDouble(String str) {
        return !TextUtils.isEmpty(str) ? Double.parseDouble(str) : null;
    }

    static Long parseLong(String str) {
        return !TextUtils.isEmpty(str) ? Long.parseLong(str) : null;
    }

    /**
     * Unlike the other helpers, a missing value gives 0, not null.
     */
    static int parseInt(String str) {
        return !TextUtils.isEmpty(str) ? Integer.parseInt(str) : 0;
    }

    /**
     * Only exact empty strings are replaced, in place; whitespace-only fields stay as they are.
     */
    static void blankToNull(String[] array) {
        for (int i = 0; i < array.length; i++) {
            if ("".equals(array[i])) {
                array[i] = null;
            }
        }
    }

}
