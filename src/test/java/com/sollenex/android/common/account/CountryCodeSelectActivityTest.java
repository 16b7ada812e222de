/*
 * Checks the country code picker: positions 1 and 4 of the opened list must hold 中国 and 美国, so the
 * order of that block is part of the test. Typing a pinyin search then narrows the list, and
 * tapping a row returns RESULT_OK with the country's name and dialling code as extras.
 */
package com.sollenex.android.common.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.CountryCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CountryCodeSelectActivityTest {

    @Test
    public void listsFrequentCountriesFirstAndReturnsTheOneFoundBySearch() {
        CountryCodeSelectActivity activity = Robolectric.buildActivity(CountryCodeSelectActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.country_code_list);
        assertEquals("中国", ((CountryCode) list.getAdapter().getItem(1)).cnName);
        assertEquals("美国", ((CountryCode) list.getAdapter().getItem(4)).cnName);

        ((EditText) activity.findViewById(R.id.search_text)).setText("xinjiapo");
        // Idling the main looper lets the search that setText triggers finish before the row is
        // clicked, so position 1 refers to the filtered list.
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals("新加坡", Shadows.shadowOf(activity).getResultIntent().getStringExtra("extra_country_name"));
        assertEquals("65", Shadows.shadowOf(activity).getResultIntent().getStringExtra("extra_country_code"));
    }
}
