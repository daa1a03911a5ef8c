/*
 * Keeps one shared instance holding the SDK version, the report and plugin-fetch endpoints, and
 * the plugin storage layout. Paths are built under the app's private directory: Context.getDir
 * adds an "app_" prefix to RUN_PLUGIN_FILE_PATH, then come "jhads_plugin" and a folder named after
 * sdkVersion. That folder holds run_plugin.jar and "download_temp". The native library directory
 * is kept by UpdateManager and mirrored in pluginSoDir.
 */
package com.talmetec.sdk.client.config;

import android.content.Context;

import com.talmetec.sdk.client.update.UpdateManager;
import com.talmetec.sdk.common.log.ClientLogger;

import java.io.File;

public class ClientGlobalConfig {

    static final ClientGlobalConfig GLOBAL_CONFIG = new ClientGlobalConfig();

    /**
     * Underscores are only digit separators, so the version folder is named "71003".
     */
    private int sdkVersion = 71_003;

    // 上报日志
    private String reportUrl = "http://report.example:8100/api/sdklogV2";
    private String fetchPluginUrl = "http://plugin.example:8100/api/getAppVersion";

    // 插件路径名
    private final static String RUN_PLUGIN_FILE_PATH = "sdk_analytics_com_plugin";
    // 插件名
    private static final String RUN_PLUGIN_FILE_NAME = "run_plugin.jar";
    // 默认存放dex的目录
    public static final String DEX_DIR_NAME = "dex";
    // 默认存放libso 链接库的目录
    public static final String LIB_DIR_NAME = "lib";


    private File pluginSoDir;

    /**
     * Returns the instance created when the class loads, so every caller shares the same fields.
     */
    public static ClientGlobalConfig getInstance() {
        return GLOBAL_CONFIG;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getUrlReport() {
        return reportUrl;
    }

    public String getUrlFetchPlugin() {
        return fetchPluginUrl;
    }

    /**
     * mkdirs also creates the version folder, which getPluginDir only names without creating.
     */
    public File getPluginDownloadTempDir(Context context) {
        File tempDir = new File(ClientGlobalConfig.getInstance().getPluginDir(context), "download_temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir;
    }

    public String getRunPluginFileName() {
        return RUN_PLUGIN_FILE_NAME;
    }

    /**
     * Creates "jhads_plugin" if needed but returns its version subfolder uncreated, e.g.
     * ".../jhads_plugin/71003".
     */
    public File getPluginDir(Context context) {
        File home = new File(getPluginHomeDir(context), "jhads_plugin");
        if (!home.exists()) {
            home.mkdirs();
        }
        return new File(home, String.valueOf(ClientGlobalConfig.getInstance().getSdkVersion()));

    }

    /**
     * getDir with MODE_PRIVATE already creates the directory when absent; the exists check is a
     * second guard.
     */
    public File getPluginHomeDir(Context context) {
        File rootFile = context.getDir(RUN_PLUGIN_FILE_PATH, Context.MODE_PRIVATE);
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile;

    }

    /**
     * Same path as getPluginDir, but this one creates the version folder as well.
     */
    public File getPluginHomeDirWithSdkVersion(Context context) {
        File rootFile = new File(getPluginHomeDir(context),
                "jhads_plugin/" + ClientGlobalConfig.getInstance().getSdkVersion());
        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }
        return rootFile;
    }

    /**
     * Only builds the jar path; the file itself is not created here.
     */
    public File getDownloadPluginFile(Context context) {
        File pluginRealseDir = getPluginDir(context);
        return new File(pluginRealseDir, RUN_PLUGIN_FILE_NAME);
    }


    /**
     * Reads the stored path on every call and refreshes the cached field from it.
     */
    public File getPluginSoDir(Context context) {
        String soPathDir = UpdateManager.getDefault().getPluginSoDir(context);
        ClientLogger.i("ClientGlobalConfig  getPluginSoDir = " ,soPathDir);

        pluginSoDir = new File(soPathDir);
        return pluginSoDir;
    }

    /**
     * dexSoLibDir must be non-null. Its absolute path is stored through UpdateManager first, then
     * mirrored in the field.
     */
    public void setPluginSoDir(Context context, File dexSoLibDir) {
        ClientLogger.i("ClientGlobalConfig  setPluginSoDir = " ,dexSoLibDir.getAbsolutePath());
        UpdateManager.getDefault().setPluginSoDir(context, dexSoLibDir.getAbsolutePath());
        pluginSoDir = dexSoLibDir;
    }

}
