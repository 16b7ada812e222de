/*
 * Lets the user edit debug settings for web pages: an enable switch, an HTTPS switch, a host and a
 * port, kept in the app's default shared preferences. onViewCreated reads the stored values into
 * the two check boxes and two text fields, falling back to off, off, a built-in host and "80".
 * onBackPressed writes the widgets back, so edits are saved only when the screen is left through
 * back. That method uses the preferences field assigned in onViewCreated, so the view must have
 * been created first.
 */
package com.sollenex.android.common.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ResourceHelper;
import com.sollenex.android.common.ThemedFragment;

/**
 * @Description :h5配置调试
 */
public class H5DebugConfigFragment extends ThemedFragment {

    private android.widget.CheckBox switchBox;
    private CheckBox httpsBox ;

    private EditText ipInput;
    private EditText portInput;

    /**
     * Assigned only in onViewCreated; onBackPressed dereferences it, so a back press before view
     * creation would throw a NullPointerException.
     */
    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_h5_debug_config, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle("H5debug页面");

        switchBox = (android.widget.CheckBox) view.findViewById(R.id.frag_h5_debug_config_switch);
        httpsBox=(android.widget.CheckBox)view.findViewById(R.id.frag_h5_debug_config_https);
        ipInput = (EditText) view.findViewById(R.id.frag_h5_debug_config_ip);
        portInput = (EditText) view.findViewById(R.id.frag_h5_debug_config_port);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean switchState = preferences.getBoolean(ResourceHelper.getString2(R.string.key_h5_debug_config_enable), false);
        boolean switchStateHttps=preferences.getBoolean(ResourceHelper.getString2(R.string.key_h5_debug_config_https_enable), false);
        String ip = preferences.getString(ResourceHelper.getString2(R.string.key_h5_debug_config_ip), "app-host.example");
        // The port is read and stored as text, never parsed, so whatever is typed, including an
        // empty string, is saved unchanged at the next back press.
        String port = preferences.getString(ResourceHelper.getString2(R.string.key_h5_debug_config_port), "80");

        switchBox.setChecked(switchState);
        httpsBox.setChecked(switchStateHttps);
        ipInput.setText(ip);
        portInput.setText(port);
    }

    @Override
    public boolean onBackPressed() {
        // The four keys written here are the same four read in onViewCreated, so each value
        // round-trips between the widgets and preferences.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ResourceHelper.getString2(R.string.key_h5_debug_config_enable), switchBox.isChecked());
        editor.putBoolean(ResourceHelper.getString2(R.string.key_h5_debug_config_https_enable), httpsBox.isChecked());
        editor.putString(ResourceHelper.getString2(R.string.key_h5_debug_config_ip), ipInput.getText().toString());
        editor.putString(ResourceHelper.getString2(R.string.key_h5_debug_config_port), portInput.getText().toString());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // readers in the same process see the new values immediately.
        editor.apply();
        // The parent's result decides whether the back press counts as handled; saving happens
        // either way.
        return super.onBackPressed();
    }

}
