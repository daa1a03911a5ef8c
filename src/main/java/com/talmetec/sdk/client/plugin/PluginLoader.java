/*
 * Builds one loader per process that chooses where the ad plugin's code comes from, prepares its
 * files on disk and produces the AdPlugin object the rest of the SDK calls. The constructor takes
 * a class loader from SdkToolsLoader when a matching tools or demo app is installed. Otherwise it
 * reads the stored update version, switches the jar and dex paths to that version's directory,
 * extracts native libraries, builds a DexClassLoader and reflectively calls the plugin's static
 * getInstance. Failures are reported through ReportManager and fall back to AdPluginDefaultImpl or
 * to a one-time rollback to the bundled jar. reload later swaps in an updated plugin on the main
 * thread.
 */
package com.talmetec.sdk.client.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.sdk.client.ErrorCode;
import com.talmetec.sdk.client.SdkConfiguration;
import com.talmetec.sdk.client.config.ClientGlobalConfig;
import com.talmetec.sdk.client.plugin.interfaces.AdPlugin;
import com.talmetec.sdk.client.plugin.interfaces.AdPluginDefaultImpl;
import com.talmetec.sdk.client.report.ReportManager;
import com.talmetec.sdk.client.update.UpdateCallback;
import com.talmetec.sdk.client.update.UpdateManager;
import com.talmetec.sdk.common.log.ClientLogger;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginLoader {
    private static final String TAG = "PluginLoader";

    private static volatile PluginLoader instance = null;
    /**
     * Double-checked locking on the volatile field: only the first caller's context is used, and
     * later contexts are ignored.
     */
    public static PluginLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader(context);//初始化，以及给Adplugin赋值
                }
            }
        }
        return instance;
    }

    private static SdkConfiguration sdkConfiguration;
    /**
     * The configuration is overwritten on every call, even after the instance exists, so reload
     * passes whatever the last caller supplied to init; construction itself never reads it.
     */
    public static PluginLoader getInstance(Context context, SdkConfiguration configuration) {
        sdkConfiguration = configuration;
        if (instance == null) {
            synchronized (PluginLoader.class) {
                if (instance == null) {
                    instance = new PluginLoader(context);//初始化，以及给Adplugin赋值
                }
            }
        }
        return instance;
    }

    /**
     * The retry loops run index 1 through this value, so with 2 each asset copy or library
     * extraction is tried at most twice.
     */
    private static int MAX_RETRY_TIMES = 2;//拷贝jar 或 释放so 失败时的最大尝试次数
    private static String PLUGIN_IMPL_CLASS_NAME = "com.talmetec.sdk.facade.AdPluginImpl";//通过热插拔加载的外部类的包名和类名

    private final Context context;
    /**
     * Volatile because reload assigns it from a main-thread Runnable while other threads read it
     * through loadAdPlugin.
     */
    private volatile AdPlugin adPlugin;
    /**
     * Plugin produced by initClassLoader; reload restores adPlugin to it when an updated plugin
     * fails to load or init.
     */
    private AdPlugin baseAdPlugin;
    private DexClassLoader dexClassLoader;
    private String pluginJarPath;//dex文件路径
    private File homeDir;
    private File dexOutputDir;//dex优化目录
    private int sdkVersion;//当前apk安装包携带的版本号
    private int pluginVersion;//插件版本号，即更新包版本号
    /**
     * Stops initClassLoader and autoRollbackPlugin from calling each other endlessly when the
     * rolled-back jar also fails to load.
     */
    private boolean rollbackTried;//类加载失败时只回滚一次

    private PluginLoader(Context context) {
        // Only the application context is kept, so the process-wide singleton does not hold on to
        // an Activity.
        this.context = context.getApplicationContext();

         /* 获取sdk 版本号 */
        sdkVersion = ClientGlobalConfig.getInstance().getSdkVersion();
        /* 获取home 目录 */
        homeDir = ClientGlobalConfig.getInstance().getPluginHomeDirWithSdkVersion(context);

        // Must run before the mode check, because both loadSdkTools and pluginUpdate read
        // dexOutputDir and pluginJarPath.
        setPath();//设置文件路径 及 生成需要的目录

        /*检查是否使用插件工程 或和者demo */
        if (SdkToolsLoader.checkUseTools(this.context)) {
            loadSdkTools();
        } else {
            ClientLogger.i(TAG, "-- release mode -- ");
            // The stored version is loaded synchronously here; the update request that follows
            // only logs its result and returns false.
            pluginUpdate();//检查及升级
            UpdateManager.getDefault().update(this.context, new UpdateCallback() {
                @Override
                public boolean callback(int code, Object arg) {
                    ClientLogger.i(TAG, "pluginUpdate --- code = " + code + " arg = " + arg);
                    return false;
                }
            });
        }
    }

    /**
     * 设置 jar文件路径 和 dex输出目录
     */
    private void setPath() {
        /* 设置dex输出目录 */
        dexOutputDir = new File(homeDir, ClientGlobalConfig.DEX_DIR_NAME);
        /* 判断sdk home dex 目录 是否存在，不存在则 创建该目录*/
        if (!dexOutputDir.exists()) {
            dexOutputDir.mkdirs();
        }

        String runPluginFileName = ClientGlobalConfig.getInstance().getRunPluginFileName();
        // Default points at the bundled jar name directly under homeDir; pluginUpdate may swap
        // this for a version subdirectory.
        pluginJarPath = new File(homeDir, runPluginFileName).getAbsolutePath();
    }

    /**
     * 检查插件是否需要更新
     */
    private void pluginUpdate() {

        if (checkPluginUpdate()) {
            // The stored value -1000 asks for a rollback; autoRollbackPlugin builds the class
            // loader itself, so this returns without reaching initClassLoader below.
            if(pluginVersion==-1000){
                autoRollbackPlugin();
                return;
            }
            // The directory is named by the version number, e.g. version 205 gives homeDir/205
            // holding the jar plus its dex and lib subdirectories.
            File versionDir = new File(homeDir, pluginVersion + "");//拼接新的版本号目录

            File dexDir = new File(versionDir, ClientGlobalConfig.DEX_DIR_NAME);//拼接dex目录路径
            File libDir = new File(versionDir, ClientGlobalConfig.LIB_DIR_NAME);//拼接so 目录路径
            File pluginFile = new File(versionDir, ClientGlobalConfig.getInstance().getRunPluginFileName());//拼接jar路径

            //判断插件jar文件是否存在
            if (pluginFile.exists()) {
                // Native libraries are extracted only when the lib directory is missing or empty,
                // so an already prepared version is not unpacked again.
                if (!libDir.exists() || libDir.list().length <= 0) {//如果不存在目录 或 目录下没有文件，则进行解压
                    ClientLogger.i(TAG, "updatePluginLibDir = " + libDir + " no exists -- go release");
                    releaseSo(pluginFile);
                }

                /* 删除抽取的之前的dex文件 保存当前的dex文件 */
                try {
                    // A failure here is only reported; the switch to the new jar still happens
                    // below.
                    PluginHelper.deleteOldDirWithFile(homeDir, pluginVersion + "", sdkVersion + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    ClientLogger.i(TAG, "exception app_dex create fail" + e.toString());
                    ReportManager.getDefault().startReport(context, ErrorCode.ERROR_DELETE_OLD_PLUGIN);
                }

                // Paths change only when the version's jar exists; otherwise the setPath defaults
                // stay and the bundled jar is loaded.
                this.pluginJarPath = pluginFile.getAbsolutePath();
                this.dexOutputDir = dexDir;
            }
        }

        // Reached both when there is no update and after switching to an update directory.
        initClassLoader();
    }

    /**
     * 检查插件是否有更新包
     *
     * @return true or  false
     */
    private boolean checkPluginUpdate() {
        pluginVersion = UpdateManager.getDefault().getLastPluginVersionCode(this.context);
        boolean isUpdate = false;
        /* 判断插件的版本号 如果插件版本号 大于安装包携带的版本号 或为-1000(需回滚) 则执行以下代码 */
        if (pluginVersion > this.sdkVersion || pluginVersion==-1000) {
            isUpdate = true;
        } else {
            ClientLogger.i(TAG, "pluginVersion" + "--Version：" + pluginVersion + " no update");
        }
        return isUpdate;
    }

    private void initClassLoader() {
        if (pluginJarPath != null && dexOutputDir != null) {
            // Copies the bundled jar from assets only if the file at pluginJarPath is missing,
            // e.g. on first run or after a rollback wiped homeDir.
            copyJarAndReleaseSo();

            try {
                // The SDK's own class loader is the parent, so the AdPlugin interface resolves to
                // the same class on both sides and the cast in loadAdPlugin can succeed.
                dexClassLoader = new DexClassLoader(
                        pluginJarPath,
                        dexOutputDir.getAbsolutePath(),
                        null,
                        PluginLoader.class.getClassLoader()
                );

                ClientLogger.i(TAG, "this.pluginJarPath = " + pluginJarPath + "  this.dexOutputDir = " + dexOutputDir);

            } catch (Throwable e) {
                if (!rollbackTried) {
                    rollbackTried = true;
                    // The rollback re-enters initClassLoader, which sets adPlugin; this outer call
                    // then continues to loadAdPlugin, which returns that object through its early
                    // return.
                    autoRollbackPlugin();
                }
                ClientLogger.i(TAG, "exception while init plugin class loader" + e.getMessage());
                ReportManager.getDefault().startReport(context, ErrorCode.ERROR_CREATE_DEX_CLASSLOADER);
            }

            baseAdPlugin = loadAdPlugin();
            adPlugin = baseAdPlugin;
        } else {
            // Reached only when setPath produced a null path or directory.
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_CREATE_DEX_DIR);
        }
    }

    /**
     * 如果插件jar文件不存在，则从assets中拷贝一份并释放so
     */
    private void copyJarAndReleaseSo() {
        File jarFile = new File(pluginJarPath);
        try {
            if (!jarFile.exists()) {
                // The empty file is created first and then filled by the asset copy.
                jarFile.createNewFile();
                boolean copyResultFromAssets = false;
                for (int index = 1; index <= MAX_RETRY_TIMES; index++) {//失败时重试
                    copyResultFromAssets = PluginHelper.copyFileFromAssets(this.context, ClientGlobalConfig.getInstance().getRunPluginFileName(), jarFile);//从Assets中拷贝jar 文件
                    ClientLogger.i(TAG, "copyResult fromAssets = " + copyResultFromAssets);
                    if (copyResultFromAssets) break;
                }
                if (!copyResultFromAssets) {
                    // Deleting the partial file makes the exists check fail next start, so the
                    // copy is attempted again.
                    jarFile.delete();//删除拷贝失败的文件，下次启动重新拷贝
                    ReportManager.getDefault().startReport(context, ErrorCode.ERROR_COPY_ASSET_PLUGIN);
                }
                releaseSo(jarFile);//释放so
            }
        } catch (IOException e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "exception app_dex create fail" + e.getMessage());
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_CREATE_DEX_FILE);
        }
    }

    /**
     * Picks the ABI from the SDK's class loader, extracts that ABI's libraries from the jar with
     * retries, and on success records the directory in ClientGlobalConfig for later native
     * loading.
     */
    private void releaseSo(File jarFile) {
        File soDir = null;
        String deviceCpuABI = PluginHelper.getReleaseCPUAbi(PluginLoader.class.getClassLoader());
        ClientLogger.i(TAG, "deviceCpuABI = " + deviceCpuABI);
        for (int index = 1; index <= MAX_RETRY_TIMES; index++) {
            soDir = PluginHelper.releaseSoFromJar(jarFile.getAbsolutePath(), deviceCpuABI);
            ClientLogger.i(TAG, "releaseResult soDir = " + (soDir == null ? null : soDir.getAbsolutePath()));
            if (soDir != null) {
                ClientGlobalConfig.getInstance().setPluginSoDir(this.context, soDir);
                 break;
            }
        }
        if (soDir == null) {
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_PLUGIN_RELEASE_SO);
        }

    }

    /**
     * Returns the cached plugin if present; otherwise each failure gets its own error report and
     * an AdPluginDefaultImpl carrying the reason, so a failed load still yields a working default
     * object.
     */
    public AdPlugin loadAdPlugin() {
        /* 已加载则直接return adPlugin */
        if (this.adPlugin != null) {
            return this.adPlugin;
        }

        ClientLogger.i(TAG, "loadAdPlugin----------------------");

        /* 判断dexClassLoader是否为空 空则返回AdPluginDefaultImpl */
        if (dexClassLoader == null) {
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_NOT_FOUND_DEX_CLASSLOADER);
            return new AdPluginDefaultImpl("ClassLoader NotFound");
        }

        /* 利用反射动态加载的代码 去初始化插件 */
        try {
            // getInstance is static, so the object passed to invoke below is not used as a
            // receiver.
            Class<?> clazz = dexClassLoader.loadClass(PLUGIN_IMPL_CLASS_NAME);
            /* 反射getInstance方法 */
            Method method = clazz.getDeclaredMethod("getInstance");
            /* 获取返回值 及AdPlugin */
            return (AdPlugin) method.invoke(clazz);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_NOT_FOUND_PLUGIN_IMPL_CLASS_METHOD);
            return new AdPluginDefaultImpl("NoSuchMethodException(" + e.getMessage() + ")");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_NOT_FOUND_PLUGIN_IMPL_CLASS_NAME);
            return new AdPluginDefaultImpl("ClassNotFoundException(" + e.getMessage() + ")");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_NOT_FOUND_PLUGIN_IMPL_ILLEGAL);
            return new AdPluginDefaultImpl("IllegalAccessException(" + e.getMessage() + ")");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_NOT_FOUND_PLUGIN_IMPL_INVOCATION);
            return new AdPluginDefaultImpl("InvocationTargetException(" + e.getMessage() + ")");
        } catch (Exception e) {
            e.printStackTrace();
            ReportManager.getDefault().startReport(context, ErrorCode.ERROR_NOT_FOUND_PLUGIN_IMPL_UNKNOW);
            return new AdPluginDefaultImpl(e.getMessage());
        }
    }

    /**
     * Saving sdkVersion as the last version makes the next checkPluginUpdate see no update, and
     * deleting homeDir forces initClassLoader to copy the bundled jar from assets again.
     */
    private void autoRollbackPlugin() {
        UpdateManager.getDefault().saveLastPluginVersionCode(context,sdkVersion);

        PluginHelper.deleteFiles(homeDir,true);//删除文件夹

        setPath();
        initClassLoader();
        // Re-read after the save, so pluginVersion now equals sdkVersion.
        pluginVersion = UpdateManager.getDefault().getLastPluginVersionCode(this.context);//根据之前保存的版本号 自动回滚
    }

    /**
     * True once a class loader exists, even if the plugin itself fell back to AdPluginDefaultImpl.
     */
    public boolean isReady() {
        return dexClassLoader != null;
    }

    public DexClassLoader getClassLoader() {
        return this.dexClassLoader;
    }

    /**
     * Registers the plugin jar as an extra asset path through reflection so resources packed in
     * the jar can be read; returns null if any step throws.
     */
    public Resources getResources() {

        Resources aPluginResources = null;
        try {
            AssetManager am = AssetManager.class.newInstance();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", new Class[] { String.class });
            addAssetPath.invoke(am, this.pluginJarPath);

            aPluginResources = new Resources(am, context.getResources().getDisplayMetrics(),context.getResources().getConfiguration());
        } catch(Exception e) {
            e.printStackTrace();
        }

        return aPluginResources;
    }

    /**************** for debug ****************/
    /**
     * 使用tool
     */
    private void loadSdkTools() {
        // In this mode adPlugin is not set here; it is filled lazily the first time loadAdPlugin
        // is called.
        ClientLogger.i(TAG, "-- debug mode -- ");

        try {
            dexClassLoader = SdkToolsLoader.getDexClassLoader(context, this.dexOutputDir.getAbsolutePath());

            if (this.dexClassLoader != null) {
                if (this.pluginJarPath != null && this.dexOutputDir != null) {
                    //从调试apk中释放so
                    String deviceCpuABI = PluginHelper.getReleaseCPUAbi(PluginLoader.class.getClassLoader());
                    // Native libraries come from the installed debug APK; if that fails, the
                    // bundled jar is copied and extracted instead.
                    File soDir = PluginHelper.releaseSoFromApk(SdkToolsLoader.getApkPath(), homeDir.getAbsolutePath(), deviceCpuABI);
                    ClientLogger.i(TAG, "SdkTools soDir= " + (soDir == null ? null : soDir.getPath()));
                    if (soDir == null) {
                        copyJarAndReleaseSo();
                    } else {
                        ClientGlobalConfig.getInstance().setPluginSoDir(this.context, soDir);
                    }
                }
            }

        } catch (Exception e) {
            ClientLogger.i(TAG, "loadSdkTools Exception = " + e.getMessage());
        }
    }

    /**
     * Always re-extracts native libraries from the given jar; only loadMode 1 also creates and
     * installs the plugin from the given class.
     */
    public void reload(File pluginJar, Class aPluginClass, int loadMode) {
        ClientLogger.i(TAG, "--- reload ---");

        try {
            releaseSo(pluginJar);

            if (loadMode == 1) {
                final AdPlugin updatePlugin = (AdPlugin) aPluginClass.getDeclaredMethod
                        ("getInstance").invoke(aPluginClass);

                // Init runs later on the main thread, so adPlugin keeps returning the previous
                // plugin until it succeeds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The two-argument init is used only when a configuration was supplied
                            // through the getInstance overload.
                            if (sdkConfiguration == null){
                                updatePlugin.init(context);
                            } else {
                                updatePlugin.init(context, sdkConfiguration);
                            }
                            adPlugin = updatePlugin;
                        } catch (Exception e) {
                            e.printStackTrace();
                            ClientLogger.i(TAG, "reload adPlugin init exception = " + e.getMessage());
                            adPlugin = baseAdPlugin;
                        }
                    }
                });
            }
        } catch (Exception e) {
            ClientLogger.i(TAG, "reload Exception = " + e.getMessage());
            adPlugin = baseAdPlugin;
        }
    }

}
