/*
 * Starts the SDK in two steps: it gets a PluginLoader for the context, asks it to load the ad
 * plugin, then calls init on the object that comes back.
 */
package com.talmetec.sdk.client;

import android.content.Context;

import com.talmetec.sdk.client.plugin.PluginLoader;
import com.talmetec.sdk.common.log.ClientLogger;

/*广告平台方的初始化SDK方法，对方可使用该方法，指定SDK的上下文环境*/
public class AdClientInit {


    public final static String TAG = AdClientInit.class.getSimpleName();


    public static void init(Context context) {

        ClientLogger.i(TAG, "init enter----------------");

        PluginLoader.getInstance(context).
                loadAdPlugin().init(context);


    }

    /**
     * Also passes the configuration to both the loader and the plugin's init.
     */
    public static void init(Context context, SdkConfiguration configuration) {
        ClientLogger.i(TAG, "init enter 2 ----------------");
        PluginLoader.getInstance(context, configuration).
                loadAdPlugin().init(context, configuration);
    }

}
