/*
 * Builds the user page. On submit it trims the phone number; when nothing is entered it shows a
 * toast and stops. Otherwise it passes the number to PlainSignIn.signIn, stores the result in
 * AppPreferences and closes the host activity.
 */
package com.game.app.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.commonview.prompt.ToastPrompter;
import com.game.app.R;
import com.game.app.global.AppPreferences;

import standin.signin.PlainSignIn;

/**
 * User page: signs in with a phone number and stores the user id under "user_id".
 */
public class LoginFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        EditText phone = root.findViewById(R.id.login_phone);
        root.findViewById(R.id.login_submit).setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                ToastPrompter.getInstance().show(getActivity(), "请输入手机号");
                return;
            }
            // Each successful submit overwrites any earlier user_id.
            AppPreferences.getInstance().putString("user_id", PlainSignIn.signIn(number));
            // Finishing the host activity ends the page once the id is stored.
            getActivity().finish();
        });
        return root;
    }
}
