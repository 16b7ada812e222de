/*
 * Loads a JSON asset that maps broker codes to names into a concurrent map, which callers read
 * through the getter. initBrokerNameList must run before lookups return any names.
 */
package com.sollenex.android.stock.broker.manager;

import com.sollenex.android.base.util.ConfigUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BrokerNameMappingManager {

    private ConcurrentHashMap<String, String> brokerNameList = new ConcurrentHashMap<String, String>();

    private final String BROKER_NAME_MAPPING_FILE = "broker_code_name_map.json";


    /**
     * A JSONException ends the loop and is only printed, so entries put before it stay in the map.
     * Calling again puts the same keys again and overwrites their values.
     */
    public void initBrokerNameList(){
        try {
            JSONObject jsonObject = new JSONObject(ConfigUtils.readAsset(BROKER_NAME_MAPPING_FILE));
            Iterator<String> keys = jsonObject.keys();
            while(keys.hasNext()){
                String key =  keys.next();
                String value = jsonObject.getString(key);
                brokerNameList.put(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ConcurrentHashMap<String, String> getBrokerNameList(){
        return brokerNameList;
    }
}
