/*
 * Decides whether the SDK should load its code from a separately installed tools app or demo app,
 * and builds class loaders over that app's APK. checkUseTools is the entry point: the tools
 * package must be installed, be signed like the host and expose the bool resource
 * is_open_dex_debug; if that flag is false the demo package is checked the same way with
 * is_run_demo. Each package that passes the signature check stores its name and APK path in static
 * fields, even when its flag is off. getDexClassLoader, getApkPath and getPathClassLoader read
 * those fields, so they depend on a prior check.
 */
package com.talmetec.sdk.client.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.talmetec.sdk.common.log.ClientLogger;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.util.List;

public class SdkToolsLoader {

    private static final String TAG = "SdkToolsLoader";
    private static String PLUGIN_TOOLS_PACKAGE_NAME = "com.talmetec.sdk.tools";
    private static  String DEMO_PACKAGE_NAME = "com.adsdk.demo";

    /**
     * Null until a check accepts a package whose signature matches the host.
     */
    private static String packageCodePath;//插件工程或demo工程的安装包路径

    private static String packageName = null;
    private static String label = null;

    /**
     * 检查是否又插件工程或者demo工程存在
     *
     * @param context 上下文
     * @return true or false
     */
    public static boolean checkUseTools(Context context) {

        // Stays false on any missing package, signature mismatch, missing flag or exception.
        boolean isReturn = false;
        try {
            Resources resources = getResources(context, PLUGIN_TOOLS_PACKAGE_NAME);
            if (resources != null) {
                PackageInfo packageInfo = getPackageInfoByPackageName(context, PLUGIN_TOOLS_PACKAGE_NAME);
                if (packageInfo != null && isSignedByHost(context, PLUGIN_TOOLS_PACKAGE_NAME)) {
                    packageName = packageInfo.packageName;//包名
                    packageCodePath = packageInfo.applicationInfo.sourceDir;//获取插件工程安装包路径

                    // getIdentifier returns 0 when the resource does not exist; in that case the
                    // result stays false and the demo app is not consulted.
                    int id = resources.getIdentifier("is_open_dex_debug", "bool", PLUGIN_TOOLS_PACKAGE_NAME);

                    if (id > 0) {
                        boolean isRunTool = resources.getBoolean(id);
                        if (isRunTool) {
                            isReturn = isRunTool;
                            ClientLogger.i(TAG, "run tools ----");
                        } else {
                            // A passing demo check overwrites packageName and packageCodePath with
                            // the demo's values.
                            boolean isRunDemo = checkUseDemo(context);
                            isReturn = isRunDemo;
                            ClientLogger.i(TAG, "run demo ----");
                        }
                    }
                }
            }
        } catch (Exception e) {
            ClientLogger.i(TAG, "checkUseTools Exception = " + e.getMessage());
        }

        ClientLogger.i(TAG, "checkUseTools isReturn = " + isReturn);
        return isReturn;
    }

    /**
     * Same checks as the tools path: the package must be installed, be signed like the host, and
     * have is_run_demo set to true.
     */
    public static boolean checkUseDemo(Context context) {
        try {
            Resources resources = getResources(context, DEMO_PACKAGE_NAME);
            if (resources != null) {
                PackageInfo packageInfo = getPackageInfoByPackageName(context, DEMO_PACKAGE_NAME);
                if (packageInfo != null && isSignedByHost(context, DEMO_PACKAGE_NAME)) {
                    packageName = packageInfo.packageName;
                    packageCodePath = packageInfo.applicationInfo.sourceDir;//获取demo工程安装包路径

                    int id = resources.getIdentifier("is_run_demo", "bool", DEMO_PACKAGE_NAME);

                    if (id > 0) {
                        boolean isRun = resources.getBoolean(id);
                        if (isRun) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ClientLogger.i(TAG, "checkUseDome Exception = " + e.getMessage());
        }

        return false;
    }

    /**
     * Only SIGNATURE_MATCH counts, so a package that is not installed or is signed differently
     * gives false.
     */
    private static boolean isSignedByHost(Context context, String otherPackageName) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), otherPackageName)
                == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * 获取 相应的资源文件 xml文件
     *
     * @param context     上下文
     * @param packageName 包名
     * @return Resources
     */
    public static Resources getResources(Context context, String packageName) {
        // Returns null when the package is not installed, because the lookup exception is caught.
        PackageManager pm = context.getPackageManager();
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resources;
    }

    /**
     * 通过包名获取应用信息  如果该包名的应用存在 则返回 应用信息
     *
     * @param context     上下文
     * @param packageName 包名
     * @return PackageInfo
     */
    public static PackageInfo getPackageInfoByPackageName(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // Wraps the three-argument overload and turns a missing package into null instead of an
        // exception.
        int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA;
        try {
            packageInfo = getPackageInfoByPackageName(context, packageName, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * 通过包名 获取应用信息
     *
     * @param context     上下文
     * @param packageName 包名
     * @param flags       获取应用信息时的标记
     * @return packageInfo
     */
    public static PackageInfo getPackageInfoByPackageName(Context context, String packageName, int flags) throws Exception {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * 获取DexClassLoader
     * @param context  上下文
     * @param outDexPath dex优化输出目录
     * @return DexClassLoader
     */
    public static DexClassLoader getDexClassLoader(Context context, String outDexPath) {
        // Loads from the APK path recorded by the last successful check, with this class's loader
        // as parent; returns null if construction throws.
        DexClassLoader dexClassLoader = null;

        try {
            ClientLogger.i(TAG, "getDexClassLoader -- packageCodePath = " + packageCodePath);
            //第一个参数 为插件工程或demo工程的安装包路径
            dexClassLoader = new DexClassLoader(
                    packageCodePath,
                    outDexPath,
                    null,
                    SdkToolsLoader.class.getClassLoader()
            );

            if (dexClassLoader != null) {
                ClientLogger.i(TAG, " ToolsOrDemo dexClassLoader get success ");
            } else {
                ClientLogger.i(TAG, "ToolsOrDemo dexClassLoader get fail ");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "ToolsOrDemo dexClassLoader = " + e.getMessage());

        }

        return dexClassLoader;
    }

    /**
     * Null unless a check has recorded a package.
     */
    public static String getApkPath() {
        return packageCodePath;
    }

    /**
     * 判断设备上是否安装了插件实体工程
     *
     * @param context 上下文
     * @return ture or false
     */
    public static boolean checkSdkTools(Context context) {

        // Scans all installed packages and stops at the first tools package name; every scanned
        // name is written to packageName, so after a miss it holds the last package scanned.
        boolean isToolsProject = false; //设备上存在com.analytics.sdk.tools 这个工程，则为true

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);//获取已安装包的信息

        for (PackageInfo packageInfo : packages) {

            packageName = packageInfo.packageName;//包名
            if (!packageName.equals(PLUGIN_TOOLS_PACKAGE_NAME)) {//判断包名是不是 插件工程实体的包名
                continue;
            }

            label = pm.getApplicationLabel(packageInfo.applicationInfo).toString();//应用名
            isToolsProject = true;
            ClientLogger.i(TAG, "packageName = " + packageName);
            ClientLogger.i(TAG, "label = " + label);
            break;
        }

        return isToolsProject;
    }

    /**
     * PathClassLoader
     * @param context 上下文
     * @return PathClassLoader
     */
    public static PathClassLoader getPathClassLoader(Context context) {
        // Uses packageName from an earlier check or scan, requires a signature match, then builds
        // a PathClassLoader over that package's APK with the host's loader as parent; returns null
        // on mismatch or exception.
        PathClassLoader pathClassLoader = null;

        try {
            if (!isSignedByHost(context, packageName)) {
                ClientLogger.i(TAG, "pathClassLoader get fail ");
                return null;
            }
            Context otherCtx = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
            pathClassLoader = new PathClassLoader(otherCtx.getPackageResourcePath(), context.getClassLoader());

            if (pathClassLoader != null) {
                ClientLogger.i(TAG, "pathClassLoader get success ");
            } else {
                ClientLogger.i(TAG, "pathClassLoader get fail ");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "PathClassLoader = " + e.getMessage());
        }

        return pathClassLoader;
    }
}
