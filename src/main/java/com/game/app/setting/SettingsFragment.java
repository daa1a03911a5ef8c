/*
 * Page of four switches, each tied to a boolean in SettingsStore. A switch starts at its stored
 * value, and each change is written back at once. The debug_mode switch also updates DebugLog
 * right away, so logging follows it without a restart.
 */
package com.game.app.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.app.R;

import settings.SettingsStore;
import video.game.commom.lab.logger.DebugLog;

/**
 * Engineer settings: one switch per stored debug key.
 */
public class SettingsFragment extends Fragment {
    /**
     * IDS and KEYS are parallel: IDS[i] is the switch for KEYS[i], so both arrays must keep the
     * same order and length.
     */
    private static final int[] IDS = {R.id.switch_debug_mode, R.id.switch_test_env,
            R.id.switch_net_encryption, R.id.switch_not_use_https};
    private static final String[] KEYS = {"debug_mode", "test_env_switch",
            "Net_encryption_toggle", "kg_not_use_https"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        for (int i = 0; i < IDS.length; i++) {
            String key = KEYS[i];
            SwitchCompat sw = root.findViewById(IDS[i]);
            // The stored state is set before the listener is attached, so filling in the switch
            // does not write the value back.
            sw.setChecked(SettingsStore.getInstance().getBoolean(key, false));
            sw.setOnCheckedChangeListener((button, checked) -> {
                SettingsStore.getInstance().putBoolean(key, checked);
                if (key.equals("debug_mode")) {
                    DebugLog.setDebug(checked);
                }
            });
        }
        return root;
    }
}
