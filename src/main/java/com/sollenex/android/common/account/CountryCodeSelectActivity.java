/*
 * Shows a searchable, sectioned list of country dialing codes and returns the picked country to
 * the caller. onCreate loads the codes from a JSON asset through loadCountryCodes and sorts them.
 * It then splits them into a leading frequently-used group plus one group per initial letter, and
 * hands the groups to CountryCodeAdapter. Typed search text goes to the adapter's filter. Clicking
 * a country sets RESULT_OK with its name and code extras and finishes.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.common.ThemedActivity;
import com.sollenex.android.common.adapter.CountryCodeAdapter;
import com.sollenex.android.common.json.GsonProvider;
import com.sollenex.android.common.model.CountryCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CountryCodeSelectActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideActionBar();
        setContentView(R.layout.cmy_country_code_select);

        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ListView countryList = (ListView) findViewById(R.id.country_code_list);
        ((EditText) findViewById(R.id.search_text)).setHint(R.string.search_country_hint);

        // Sorting before grouping keeps each letter group in CountryCode's natural order, because
        // items are appended to their groups in list order.
        ArrayList<CountryCode> dataset = loadCountryCodes();
        Collections.sort(dataset);

        List<String> sections = new ArrayList<>();
        // The resource holds comma-separated names that are compared against cnName. hotSelection
        // has one slot per name, so the frequently-used group keeps the resource's order rather
        // than the sorted order.
        String[] hotSelectionArray = getString(R.string.frequently_used_country).split(",");
        CountryCode[] hotSelection = new CountryCode[hotSelectionArray.length];
        // A TreeMap keeps the letter groups in ascending key order, e.g. A before B, whatever
        // order the letters first appear in.
        Map<String, List<CountryCode>> allMatchedItems = new TreeMap<String, List<CountryCode>>();
        for (int i = 0; i < dataset.size(); ++i) {
            CountryCode item = dataset.get(i);

            // Upper-casing with Locale.US keeps section keys the same on devices whose default
            // locale changes letter casing.
            String section = item.pyName.substring(0, 1).toUpperCase(Locale.US);
            if (!sections.contains(section)) {
                sections.add(section);
            }

            List<CountryCode> items;
            if (!allMatchedItems.containsKey(section)) {
                items = new ArrayList<>();
                allMatchedItems.put(section, items);
            } else {
                items = allMatchedItems.get(section);
            }

            // A country named in the frequently-used list goes only into its fixed slot and is
            // left out of its letter group, so it is listed once. Its letter still gets a group,
            // which may end up empty.
            boolean isHotSelection = false;
            for (int j = 0; j < hotSelection.length; ++j) {
                if (item.cnName.equals(hotSelectionArray[j])) {
                    hotSelection[j] = item;
                    isHotSelection = true;
                    break;
                }
            }
            if (!isHotSelection) {
                items.add(item);
            }
        }

        List<Pair<String, List<CountryCode>>> finalDataSource = new ArrayList<Pair<String, List<CountryCode>>>();
        // The frequently-used group is always first, ahead of all the TreeMap's letter groups.
        finalDataSource.add(Pair.create("常用", Arrays.asList(hotSelection)));
        for (Map.Entry<String, List<CountryCode>> me : allMatchedItems.entrySet()) {
            finalDataSource.add(Pair.create(me.getKey(), me.getValue()));
        }
        final CountryCodeAdapter adapter = new CountryCodeAdapter(this, finalDataSource);
        countryList.setAdapter(adapter);

        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-runs the adapter's filter with the whole current text.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position that the adapter maps to no country gives null and is ignored, so the
                // screen stays open.
                CountryCode cc = (CountryCode) adapter.getItem(position);
                if (cc != null) {
                    Intent data = new Intent();
                    data.putExtra("extra_country_name", cc.cnName);
                    data.putExtra("extra_country_code", cc.code);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        setTheme(R.style.SNB_Theme);
    }

    /**
     * Reads the whole "country_code" asset into memory in 512-byte chunks and decodes it as UTF-8
     * only after all bytes are in, so a multi-byte character split across chunks is not garbled.
     * Gson then parses it as a list of CountryCode. Any exception is printed and the method
     * returns null.
     */
    private ArrayList<CountryCode> loadCountryCodes() {
        ArrayList<CountryCode> codes = null;
        InputStream is = null;
        try {
            is = getAssets().open("country_code");
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int len;
            byte[] buf = new byte[512];
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            String json = new String(os.toByteArray(), "UTF-8");
            Gson gson = GsonProvider.getGson();
            Type collectionType = new TypeToken<ArrayList<CountryCode>>() {}.getType();
            codes = gson.fromJson(json, collectionType);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not reading succeeded, and a failure to close is
            // ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return codes;
    }

}
