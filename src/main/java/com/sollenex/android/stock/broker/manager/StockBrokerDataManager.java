/*
 * Keeps a broker queue as two fixed tables of 20 TradeBroker slots, buy (side 1) and sell (side
 * -1), where the slot index is level minus one. The tables are filled from an HTTP JSON response,
 * from push string arrays, or from parsed TradeBroker objects. They are static and get their
 * default empty slots on the call that constructs the singleton, so every caller shares them.
 * Slots are edited in place and each update method returns the table it touched, so a view holding
 * a returned list sees later updates. The createPush methods instead build a separate one-item
 * list and leave the tables alone.
 */
package com.sollenex.android.stock.broker.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.stockchart.model.TradeBroker;

import java.util.ArrayList;
import java.util.List;

public class StockBrokerDataManager {

    /**
     * Double-checked locking: volatile makes the assigned instance visible to threads that skip
     * the synchronized block.
     */
    private static volatile StockBrokerDataManager instance = null;

    /**
     * Shared by all users of the singleton; after initDefaultData it holds 20 slots, and slot i
     * holds level i + 1.
     */
    private static List<TradeBroker> buyBrokerList = new ArrayList<>();

    private static List<TradeBroker> sellBrokerList = new ArrayList<>();

    private StockBrokerDataManager(){

    }


    /**
     * The default slots are created inside the same lock, and only on the call that constructs the
     * instance.
     */
    public static StockBrokerDataManager getInstance(){
        if(instance == null){
            synchronized (StockBrokerDataManager.class){
                if(instance == null) {
                    instance = new StockBrokerDataManager();
                    initDefaultData();
                }
            }
        }
        return instance;
    }

    //初始化默认数据
    private static void initDefaultData(){

        // Each slot starts with an empty symbol, a level from 1 to 20 and no trade items, so
        // itemTotal is 0 and BrokerView shows -- for it.
        for(int i = 0; i < 20; i++){
           TradeBroker buyTradeBroker = createBrokerItem("", 1, i + 1, new ArrayList<TradeBroker.BrokerTradeItem>());
           buyBrokerList.add(buyTradeBroker);
        }


        for(int i = 0; i < 20; i++){
            TradeBroker sellTradeBroker = createBrokerItem("", -1, i + 1, new ArrayList<TradeBroker.BrokerTradeItem>());
            sellBrokerList.add(sellTradeBroker);
        }

    }

    //重置数据
    public void resetBrokerList(){
        // Both tables are emptied and refilled with 20 new slot objects. Lists already returned to
        // callers are these same list objects, so they now hold the new slots.
        if(buyBrokerList != null && buyBrokerList.size() > 0){
            buyBrokerList.clear();
        }

        if(sellBrokerList != null && sellBrokerList.size() > 0){
            sellBrokerList.clear();
        }

        initDefaultData();

    }

    //创建brokerItem的包装类
    private static TradeBroker createBrokerItem(String symbol, int side, int level, List<TradeBroker.BrokerTradeItem> tradeItemList){
        // itemTotal mirrors the list size and is 0 for a null or empty list.
        TradeBroker tradeBroker = new TradeBroker();
        tradeBroker.symbol = symbol;
        tradeBroker.side = side;
        tradeBroker.level = level;
        tradeBroker.tradeItems = tradeItemList;

        if(tradeItemList != null && tradeItemList.size() > 0) {
            tradeBroker.itemTotal = tradeItemList.size();
        }else{
            tradeBroker.itemTotal = 0;
        }

        return tradeBroker;

    }

    //更新http买经纪商数据
    public List<TradeBroker> updateHttpBuyBrokerList(JsonObject object){

        // Reads data.buy. Each element carries symbol, side and level, plus a brokers array of
        // broker code strings.
        JsonArray jsonArray = object.getAsJsonObject("data").getAsJsonArray("buy");
        JsonObject jsonObject;
        String symbol;
        int side;
        int level;
        JsonArray brokerIdsArray;
        List<TradeBroker.BrokerTradeItem>  brokerTradeItemList;
        TradeBroker.BrokerTradeItem tradeItem;

        if(jsonArray != null && jsonArray.size() > 0) {
            for (int j = 0; j < jsonArray.size(); j++) {
                jsonObject = jsonArray.get(j).getAsJsonObject();
                symbol = JsonUtils.getStringOrDefault(jsonObject, "symbol", null);
                // Missing fields fall back to a null symbol and to 0 for side and level. The level
                // picks the slot, so it has to be between 1 and 20.
                side = JsonUtils.getIntOrDefault(jsonObject, "side", 0);
                level = JsonUtils.getIntOrDefault(jsonObject, "level", 0);

                brokerIdsArray = jsonObject.getAsJsonArray("brokers");

                //包含多个BrokerId数据
                brokerTradeItemList = new ArrayList<>();

                if (brokerIdsArray != null && brokerIdsArray.size() > 0) {

                    for (int k = 0; k < brokerIdsArray.size(); k++) {

                        //每个item的数据
                        tradeItem = new TradeBroker.BrokerTradeItem();

                        // getAsString reads each element of brokers as a broker code string.
                        tradeItem.broker = brokerIdsArray.get(k).getAsString();
                        brokerTradeItemList.add(tradeItem);
                    }
                }

                //更新数据
                updateBuyBrokerItem(symbol, side, level, brokerTradeItemList);
            }
        }else{
            //进行默认数据的初始化操作
            resetBrokerList();
        }

        // Returns the shared buy table, whether it was updated or reset. An empty or missing buy
        // array resets both tables, sell included.
        return buyBrokerList;
    }

    //更新http的卖经纪商数据
    public List<TradeBroker> updateHttpSellBrokerList(JsonObject object){
        // Works like the buy parser, but on data.sell and the sell table. An empty or missing sell
        // array also resets the buy table.
        JsonArray jsonArray = object.getAsJsonObject("data").getAsJsonArray("sell");
        JsonObject jsonObject;
        String symbol;
        int side;
        int level;
        JsonArray brokerIdsArray;
        List<TradeBroker.BrokerTradeItem> brokerTradeItemList;
        TradeBroker.BrokerTradeItem tradeItem;

        if (jsonArray != null && jsonArray.size() > 0) {
            for (int j = 0; j < jsonArray.size(); j++) {
                jsonObject = jsonArray.get(j).getAsJsonObject();
                symbol = JsonUtils.getStringOrDefault(jsonObject, "symbol", null);
                side = JsonUtils.getIntOrDefault(jsonObject, "side", 0);
                level = JsonUtils.getIntOrDefault(jsonObject, "level", 0);

                brokerIdsArray = jsonObject.getAsJsonArray("brokers");

                //包含多个BrokerId数据
                brokerTradeItemList = new ArrayList<>();

                if (brokerIdsArray != null && brokerIdsArray.size() > 0) {

                    for (int k = 0; k < brokerIdsArray.size(); k++) {

                        //每个item的数据
                        tradeItem = new TradeBroker.BrokerTradeItem();

                        tradeItem.broker = brokerIdsArray.get(k).getAsString();
                        brokerTradeItemList.add(tradeItem);
                    }
                }

                //更新数据
                updateSellBrokerItem(symbol, side, level, brokerTradeItemList);
            }
        }
        else{
            //进行默认数据的初始化操作
            resetBrokerList();
        }

        return sellBrokerList;
    }

    //更新push 买经纪商的数据
    public List<TradeBroker> updatePushBuyBrokerList(final String[] broker){

        // The push array is read as [symbol, side, level, broker codes...], so it needs at least
        // four elements. Only side 1 is applied; any other side leaves the table unchanged. A
        // non-numeric side or level throws NumberFormatException from parseInt.
        if(broker[1] != null && parseInt(broker[1]) == 1){

            List<TradeBroker.BrokerTradeItem> tradeItemList = new ArrayList<>();

            TradeBroker.BrokerTradeItem tradeItem;

            // The literal text "null" at index 3 means there are no brokers at this level.
            // Otherwise every element from index 3 on becomes one trade item:
            // {"S","1","2","1234","5678"} sets slot 1 (level 2) to two items.
            if(!broker[3].equals("null")){
                for(int i = 3; i < broker.length;i++){
                    tradeItem = new TradeBroker.BrokerTradeItem();
                    tradeItem.broker = broker[i];
                    tradeItemList.add(tradeItem);
                }
            }

            updateBuyBrokerItem(broker[0],parseInt(broker[1]),parseInt(broker[2]),tradeItemList);

        }

        return buyBrokerList;

    }

    //更新push 卖经纪商的数据
    public List<TradeBroker> updatePushSellBrokerList(final String[] broker){
        // Same as the buy version, but it accepts only side -1 and writes the sell table.
        if(broker[1] != null && parseInt(broker[1]) == -1){

            List<TradeBroker.BrokerTradeItem> tradeItemList = new ArrayList<>();
            TradeBroker.BrokerTradeItem tradeItem;

            if(!broker[3].equals("null")){
                for(int i = 3; i < broker.length;i++){
                    tradeItem = new TradeBroker.BrokerTradeItem();
                    tradeItem.broker = broker[i];
                    tradeItemList.add(tradeItem);
                }
            }

            updateSellBrokerItem(broker[0],parseInt(broker[1]),parseInt(broker[2]),tradeItemList);

        }

        return sellBrokerList;

    }

    //更新push 买经纪商的数据
    public List<TradeBroker> updatePushBuyBroker(TradeBroker tradeBroker){
        // Puts an already parsed TradeBroker into the slot for its level, storing its tradeItems
        // list by reference. Anything not on side 1 is ignored.
        if(tradeBroker != null && tradeBroker.side == 1) {
            Log.i("hesheng","updatePushBuyBroker:"+tradeBroker.toString());
            updateBuyBrokerItem(tradeBroker.symbol, tradeBroker.side, tradeBroker.level, tradeBroker.tradeItems);
        }
        return buyBrokerList;
    }

    //更新push 卖经纪商的数据
    public List<TradeBroker> updatePushSellBroker(TradeBroker tradeBroker){
        // Sell counterpart: it accepts only side -1.
        if(tradeBroker != null && tradeBroker.side == -1) {
            Log.i("hesheng","updatePushSellBroker:"+tradeBroker.toString());
            updateSellBrokerItem(tradeBroker.symbol, tradeBroker.side, tradeBroker.level, tradeBroker.tradeItems);
        }
        return sellBrokerList;
    }


    //创建push推送的买经纪商数据
    public List<TradeBroker> createPushBuyBrokerItem(final String[] buyBrokerPush){
        // Returns null when the side is not 1, so callers must check for it. Otherwise it returns
        // a one-element list with a new TradeBroker that is not stored in the tables.
        List<TradeBroker> list = null;

        if(buyBrokerPush[1] != null && parseInt(buyBrokerPush[1]) == 1){

             list =  new ArrayList<>();
             TradeBroker tradeBroker = new TradeBroker();
             tradeBroker.symbol = buyBrokerPush[0];
             tradeBroker.side = parseInt(buyBrokerPush[1]);
             tradeBroker.level = parseInt(buyBrokerPush[2]);

             List<TradeBroker.BrokerTradeItem> tradeItemList = new ArrayList<>();

             TradeBroker.BrokerTradeItem tradeItem;

             // Same array layout as updatePushBuyBrokerList: "null" at index 3 means no brokers.
             // Otherwise indexes 3 onward are broker codes and itemTotal is their count.
             if(!buyBrokerPush[3].equals("null")){

                 int size = buyBrokerPush.length;
                 for(int i = 3; i < size;i++){
                        tradeItem = new TradeBroker.BrokerTradeItem();
                        tradeItem.broker = buyBrokerPush[i];
                        tradeItemList.add(tradeItem);
                 }

                 tradeBroker.tradeItems = tradeItemList;
                 tradeBroker.itemTotal = tradeItemList.size();

             }else{
                 tradeBroker.tradeItems = tradeItemList;
                 tradeBroker.itemTotal = 0;
             }

            Log.i("henry", "createPushBuyBrokerItem:" + tradeBroker.toString());
            list.add(tradeBroker);
        }

        return list;

    }

    public List<TradeBroker> createPushSellBrokerItem(final String[] sellBrokerPush){

        List<TradeBroker> list = null;
        // Sell version: the result is null unless the side is -1, and the TradeBroker it builds is
        // likewise not stored.
        if(sellBrokerPush[1] != null && parseInt(sellBrokerPush[1]) == -1){

            list =  new ArrayList<>();
            TradeBroker tradeBroker = new TradeBroker();
            tradeBroker.symbol = sellBrokerPush[0];
            tradeBroker.side = parseInt(sellBrokerPush[1]);
            tradeBroker.level = parseInt(sellBrokerPush[2]);

            List<TradeBroker.BrokerTradeItem> tradeItemList = new ArrayList<>();

            TradeBroker.BrokerTradeItem tradeItem;

            if(!sellBrokerPush[3].equals("null")){

                int size = sellBrokerPush.length;
                for(int i = 3; i < size;i++){
                    tradeItem = new TradeBroker.BrokerTradeItem();
                    tradeItem.broker = sellBrokerPush[i];
                    tradeItemList.add(tradeItem);
                }

                tradeBroker.tradeItems = tradeItemList;
                tradeBroker.itemTotal = tradeItemList.size();

            }else{
                tradeBroker.tradeItems = tradeItemList;
                tradeBroker.itemTotal = 0;
            }

            Log.i("henry","createPushSellBrokerItem:"+tradeBroker.toString());
            list.add(tradeBroker);

        }

        return list;

    }

    //更新买盘数据 当每个牌子的数据，只会有一个
    private void updateBuyBrokerItem(String symbol, int side, int level, List<TradeBroker.BrokerTradeItem> tradeItems){

        // Only the slot at level - 1 changes, so one update replaces one level. The size check
        // skips the update while the table is empty, and level has to be 1 to 20 for get to
        // succeed.
        if(buyBrokerList != null && buyBrokerList.size() > 0 ) {
            //更新固定的level
            //进行数据的修改，其实是一个Ojbect引用添加，push推送数据，只会有一个数据过来，通过level来区别是哪个数据
            TradeBroker tradeBroker = buyBrokerList.get(level - 1);
            tradeBroker.symbol = symbol;
            tradeBroker.side = side;
            tradeBroker.level = level;

            // Both branches store the given list, which may be null; only itemTotal differs, set
            // to its size or to 0.
            if(tradeItems != null && tradeItems.size() > 0){
                tradeBroker.itemTotal = tradeItems.size();
                tradeBroker.tradeItems = tradeItems;
            }else{
                tradeBroker.tradeItems = tradeItems;
                tradeBroker.itemTotal = 0;
            }

        }
    }

    //更新卖出的数据
    private void updateSellBrokerItem(String symbol, int side, int level, List<TradeBroker.BrokerTradeItem> tradeItems){
        // Same in-place slot update, applied to the sell table.
        if(sellBrokerList != null && sellBrokerList.size() > 0 ){
            //更新固定的level
            //进行数据的修改，其实是一个Ojbect引用添加，push推送数据，只会有一个数据过来，通过level来区别是哪个数据
            TradeBroker tradeBroker = sellBrokerList.get(level - 1);
            tradeBroker.symbol = symbol;
            tradeBroker.side = side;
            tradeBroker.level = level;

            if(tradeItems != null && tradeItems.size() > 0){
                tradeBroker.itemTotal = tradeItems.size();
                tradeBroker.tradeItems = tradeItems;
            }else{
                tradeBroker.tradeItems = tradeItems;
                tradeBroker.itemTotal = 0;
            }
        }
    }

    /**
     * Null or empty text gives 0; any other text goes to Integer.parseInt, which throws
     * NumberFormatException if it is not a whole number. A side of 0 matches neither 1 nor -1, so
     * the push methods skip such arrays.
     */
    private static int parseInt(String value){
        int valueInt = 0;
        if(!TextUtils.isEmpty(value)){
              valueInt =  Integer.parseInt(value);
        }
        return valueInt;
    }
}
