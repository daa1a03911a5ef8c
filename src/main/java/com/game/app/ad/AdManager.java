package com.game.app.ad;

import android.content.Context;

import com.lanveto.ad.ThirdSdkAdAssistant;

import standin.ad.PlainAdAssistant;

/**
 * Holds the ad assistant.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private ThirdSdkAdAssistant assistant;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Creates the ad assistant and initialises it. */
    public void init(Context context) {
        assistant = new PlainAdAssistant();
        assistant.init(context);
    }

    public ThirdSdkAdAssistant getAssistant() {
        return assistant;
    }

    /** Clears the assistant's cache. */
    public void destroy() {
        assistant.clearCache();
    }
}
