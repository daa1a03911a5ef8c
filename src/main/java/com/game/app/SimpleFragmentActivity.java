/*
 * Hosts one of three pages (settings, feedback or login), chosen by an int extra that startPage
 * writes into the intent. onCreate reads that extra only on a fresh start and places the matching
 * fragment in the content frame under a single tag; after recreation the fragment manager restores
 * it instead. The settings and feedback pages set an action bar title, while the user page hides
 * the action bar and tints the status bar.
 */
package com.game.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.game.app.setting.FeedbackFragment;
import com.game.app.setting.SettingsFragment;
import com.game.app.user.LoginFragment;

import statusbar.StatusBarHelper;

import video.game.commom.lab.utils.IntentUtils;

public class SimpleFragmentActivity extends AppCompatActivity {
    public static final int PAGE_SETTING = 1;
    public static final int PAGE_FEEDBACK = 2;
    public static final int PAGE_USER = 3;
    private static final String EXTRA_WHO = "who";
    private static final String FRAGMENT_TAG = "who_fragment";

    /**
     * Writes the page number into the caller's own bundle when one is given, so its other extras
     * travel along; passing null starts with an empty bundle.
     */
    public static void startPage(Context ctx, int who, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(EXTRA_WHO, who);
        Intent intent = new Intent(ctx, SimpleFragmentActivity.class);
        intent.putExtras(bundle);
        IntentUtils.safeStartActivity(ctx, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // An unknown or missing page number, for which getInt returns 0, adds no fragment
                // and leaves the screen empty.
                if (bundle.getInt(EXTRA_WHO) == PAGE_SETTING) {
                    getSupportActionBar().setTitle(R.string.setting);
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new SettingsFragment(), FRAGMENT_TAG).commitAllowingStateLoss();
                }

                if (bundle.getInt(EXTRA_WHO) == PAGE_FEEDBACK) {
                    getSupportActionBar().setTitle(R.string.feedback);
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new FeedbackFragment(), FRAGMENT_TAG).commitAllowingStateLoss();
                }
                if (bundle.getInt(EXTRA_WHO) == PAGE_USER) {
                    getSupportActionBar().hide();
                    StatusBarHelper.setStatusBarColor("#F5F5F5", this);
                    getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new LoginFragment(), FRAGMENT_TAG).commitAllowingStateLoss();
                }
            }
        }
    }
}
