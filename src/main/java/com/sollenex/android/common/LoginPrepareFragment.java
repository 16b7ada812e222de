package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.SessionManager;

/**
 * Shown on the trade tab while no broker account is signed in: a prompt and a button that opens the
 * broker login (the app login first, for a guest).
 */
public class LoginPrepareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_prepare, container, false);
        view.findViewById(R.id.login_prepare_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SessionManager.AccountManager.getInstance().isGuest) {
                    SessionManager.login(getContext());
                } else {
                    startActivity(new Intent(getContext(), BrokerLoginActivity.class));
                }
            }
        });
        return view;
    }
}
