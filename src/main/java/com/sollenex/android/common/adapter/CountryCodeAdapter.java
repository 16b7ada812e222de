/*
 * Builds the rows of the country picker's sectioned list. The base adapter holds the groups, each
 * a header string paired with its countries, and this class only makes the header and country
 * views for them.
 */
package com.sollenex.android.common.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.model.CountryCode;

import java.util.List;

/**
 * The country picker's list: a letter (or "常用") header per section, then its countries with their
 * dialling codes.
 */
public class CountryCodeAdapter extends SectionedListAdapter<String, CountryCode> {

    private final LayoutInflater inflater;

    public CountryCodeAdapter(Context context, List<Pair<String, List<CountryCode>>> groups) {
        super(groups);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getGroupView(int groupPosition, View convertView) {
        // Reuses a recycled header view when one is given, and otherwise inflates one without a
        // parent.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.cmy_country_code_section, null));
        view.setText(getGroups().get(groupPosition).first);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView) {
        View view = convertView != null ? convertView : inflater.inflate(R.layout.cmy_country_code_item, null);
        // A null child gives a blank name and code; otherwise a code of "86" shows as "+86".
        CountryCode item = getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.country_name)).setText(item == null ? "" : item.cnName);
        ((TextView) view.findViewById(R.id.country_code)).setText(item == null ? "" : "+" + item.code);
        return view;
    }
}
