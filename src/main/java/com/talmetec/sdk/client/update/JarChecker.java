package com.talmetec.sdk.client.update;

import android.content.Context;

import com.talmetec.sdk.client.config.ClientGlobalConfig;
import com.talmetec.sdk.client.plugin.PluginLoader;
import com.talmetec.sdk.common.log.ClientLogger;

import dalvik.system.DexClassLoader;

import java.io.File;

public class JarChecker {

    public static boolean check(Context context, File file, int updateNow) {
        try {
            File dexTempDir = new File(file.getParent(), ClientGlobalConfig.DEX_DIR_NAME);
            if (!dexTempDir.exists()) {
                dexTempDir.mkdirs();
            }
            DexClassLoader dexClassLoader = new DexClassLoader(
                    file.getPath(),
                    dexTempDir.getAbsolutePath(),
                    null,
                    JarChecker.class.getClassLoader());

            Class<?> aClass = dexClassLoader.loadClass("com.talmetec.sdk.facade.AdPluginImpl");
            PluginLoader.getInstance(context).reload(file, aClass, updateNow);
        } catch (Exception e) {
            ClientLogger.i("JarChecker", " check fail " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        ClientLogger.i("JarChecker", " check success ");
        return true;
    }
}
