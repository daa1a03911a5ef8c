package com.game.app;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.game.app.ad.AdController;
import com.game.app.deliver.ExitManager;
import com.game.app.event.OpenWebViewEvent;
import com.game.app.global.AppPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the main screen: the ad controller and the first-run consent dialog.
 */
public class BaseMainActivity extends AppCompatActivity {
    protected AdController adController;

    public Context getContext() {
        return this;
    }

    /** The back press is left to the main screen's double-press rule. */
    @Override
    public void onBackPressed() {
    }

    /**
     * Consent dialog. Its links post OpenWebViewEvent; agreeing stores 0 under "bb_protocol_dialog",
     * declining closes the app.
     */
    protected void showProtocolDialog() {
        View view = View.inflate(this, R.layout.dialog_protocol_consent, null);
        view.findViewById(R.id.protocol_service_link).setOnClickListener(v ->
                EventBus.getDefault().post(new OpenWebViewEvent(OpenWebViewEvent.EventType.SERVICE)));
        view.findViewById(R.id.protocol_privacy_link).setOnClickListener(v ->
                EventBus.getDefault().post(new OpenWebViewEvent(OpenWebViewEvent.EventType.PRIVACY)));
        new AlertDialog.Builder(this)
                .setTitle(R.string.protocol_dialog_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> AppPreferences.getInstance().putInt("bb_protocol_dialog", 0))
                .setNegativeButton("不同意", (dialog, which) -> {
                    finish();
                    ExitManager.getInstance().exitApp();
                })
                .show();
    }
}
