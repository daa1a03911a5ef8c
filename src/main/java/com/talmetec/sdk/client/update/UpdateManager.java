package com.talmetec.sdk.client.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.talmetec.sdk.client.ClientAes;
import com.talmetec.sdk.client.config.ClientGlobalConfig;
import com.talmetec.sdk.common.device.DeviceInfo;
import com.talmetec.sdk.common.net.NetFileRequest;
import com.talmetec.sdk.common.net.NetJsonPostRequest;
import com.talmetec.sdk.common.net.NetListener;
import com.talmetec.sdk.common.net.NetRequest;
import com.talmetec.sdk.common.net.NetResponse;
import com.talmetec.sdk.common.net.NetSubmitter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新插件
 */
public class UpdateManager {

    final static String TAG = "UpdateManager";
    SharedPreferences sp;
    static final UpdateManager updateManager = new UpdateManager();
    AtomicBoolean fetching = new AtomicBoolean(false);


    public static UpdateManager getDefault() {
        return updateManager;
    }

    void init(Context context) {
        sp = context.getSharedPreferences("update_manager_" + ClientGlobalConfig.getInstance().getSdkVersion(), Context.MODE_PRIVATE);
    }

    private void checkInit(Context context) {
        if (null == sp) {
            init(context);
        }
    }

    /**
     * update 入口
     *
     * @param context
     * @param updateCallback 回调
     */
    public void update(final Context context, final UpdateCallback updateCallback) {
        Log.i(TAG, "update enter");
        checkInit(context);
        if (fetching.compareAndSet(false, true)) {
            startFetch(context, updateCallback);
        }
    }


    /**
     * 开始更新
     *
     * @param context
     * @param updateCallback
     */
    private void startFetch(final Context context, final UpdateCallback updateCallback) {
        Log.i(TAG, "startFetch enter");
        JSONObject jsonContent = new JSONObject();
        DeviceInfo deviceInfo = new DeviceInfo(context);
        try {
            jsonContent.put("sdk_version", ClientGlobalConfig.getInstance().getSdkVersion());
            jsonContent.put("app_package", deviceInfo.getPackageName());
            jsonContent.put("app_version", deviceInfo.getAPPVersion());
            jsonContent.put("device_id", deviceInfo.getDeviceUserId());
            jsonContent.put("phone_brand", deviceInfo.getDeviceBrand());
            jsonContent.put("phone_model", deviceInfo.getDeviceModel());
            jsonContent.put("os_version", deviceInfo.getOsVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetJsonPostRequest request = NetJsonPostRequest.create(ClientGlobalConfig.getInstance().getUrlFetchPlugin(), jsonContent);
        try {
            Log.i(TAG, jsonContent.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetSubmitter service = NetSubmitter.sFactory.create();

        service.submit(request, NetSubmitter.Priority.High, new NetListener() {
            @Override
            public void onResponse(NetRequest request, NetResponse response) {
                Log.i(TAG, "statusCode = " + response.getStatusCode() + " , tid = " + Thread.currentThread().getId());
                if (response.getStatusCode() == 200) {
                    try {
                        String content = response.getStringContent();
                        String decodeContent = ClientAes.decode(content);
                        if (!TextUtils.isEmpty(decodeContent)) {
                            Log.i(TAG, "onResponse decodeContent = " + decodeContent);
                            JSONObject jsonObjectContent = new JSONObject(decodeContent);
                            UpdateInfo updateInfo = UpdateInfo.build(jsonObjectContent);
                            handleUpdateInfo(context, updateInfo, updateCallback);
                        } else {
                            onFetchEnd(106, updateCallback);
                            Log.i(TAG, "onResponse not found content");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        onFetchEnd(103, updateCallback);
                        Log.i(TAG, "onResponse exception = " + e.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFetchEnd(104, updateCallback);
                    } catch (ClientAes.AESDecodeException e) {
                        e.printStackTrace();
                        onFetchEnd(105, updateCallback);
                    }

                } else {
                    onFetchEnd(102, updateCallback);
                }
            }

            @Override
            public void onException(Exception e) {
                Log.i(TAG, "onException = " + e);
                onFetchEnd(101, updateCallback);
                fetching.set(false);
            }
        });
    }

    /**
     * 插件更新回调
     *
     * @param codeWithNetIoe
     * @param updateCallback
     */
    private void onFetchEnd(int codeWithNetIoe, UpdateCallback updateCallback) {
        Log.i(TAG, "onFetchEnd enter , code = " + codeWithNetIoe);
        fetching.set(false);
        updateCallback.callback(codeWithNetIoe, null);
    }

    /**
     * 处理插件更新信息
     *
     * @param updateInfo     更新信息
     * @param updateCallback
     */
    private void handleUpdateInfo(Context context,
                                  final UpdateInfo updateInfo,
                                  final UpdateCallback updateCallback) {
        Log.i(TAG, "handleUpdateInfo enter");
        int serverVersionCode = updateInfo.getSdkVersionCode();
        Log.i(TAG, "serverVersionCode = " + serverVersionCode);
        int localVersionCode = getLastPluginVersionCode(context);
        Log.i(TAG, "localVersionCode = " + localVersionCode);
        if (serverVersionCode == -1000) {
            if (localVersionCode != ClientGlobalConfig.getInstance().getSdkVersion()) {
                saveLastPluginVersionCode(context, serverVersionCode);
            }
            onFetchEnd(-1000, updateCallback);
        } else if (serverVersionCode == localVersionCode) {
            Log.i(TAG, "handleUpdateInfo (serverVersionCode == localVersionCode)");
            onFetchEnd(-1, updateCallback);
        } else {
            //开始下载文件
            if (TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
                onFetchEnd(100, updateCallback);
                Log.i(TAG, "download url empty");
            } else {
                startDownload(context, updateInfo, updateCallback);
            }
        }
    }

    /**
     * 下载插件
     *
     * @param context
     * @param updateInfo     更新信息
     * @param updateCallback
     */
    private void startDownload(
            final Context context,
            final UpdateInfo updateInfo,
            final UpdateCallback updateCallback) {
        Log.i(TAG, "startDownload enter");
        NetFileRequest fileRequest = NetFileRequest.create(updateInfo.getDownloadUrl());
        NetSubmitter service = NetSubmitter.sFactory.create();

        service.submit(fileRequest, NetSubmitter.Priority.High, new NetListener() {
            @Override
            public void onResponse(NetRequest request, NetResponse response) {
                String dirName = String.valueOf(updateInfo.getSdkVersionCode());
                String fileName = ClientGlobalConfig.getInstance().getRunPluginFileName();

                File pluginDir = ClientGlobalConfig.getInstance().getPluginDir(context);
                File versionDir = new File(pluginDir, dirName);
                if (!versionDir.exists()) {
                    versionDir.mkdirs();
                }

                File newFile = new File(versionDir, fileName);
                if (newFile.exists()) {
                    newFile.delete();
                }
                String outPutFilePath = newFile.getAbsolutePath();
                File newPluginFile = null;
                try {
                    newPluginFile = response.getFile(outPutFilePath);
                    Log.i(TAG, "newPluginFile onResponse = "
                            + newPluginFile.exists() + " , path = "
                            + newPluginFile.getAbsolutePath());
                    if (newPluginFile.exists()) {
                        //verify the plugin by loading it
                        if (JarChecker.check(context, newPluginFile, updateInfo.getUpdateNow())) {
                            if (backupCurrentRunPlugin(context)) {
                                saveLastPluginVersionCode(context, updateInfo.getSdkVersionCode());
                                fetching.set(false);
                                updateCallback.callback(150, newPluginFile);
                            } else {
                                onFetchEnd(111, updateCallback);
                            }
                        } else {
                            newPluginFile.delete();
                            onFetchEnd(110, updateCallback);
                        }

                    } else {
                        onFetchEnd(109, updateCallback);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    //error ioe
                    onFetchEnd(108, updateCallback);
                }
            }

            @Override
            public void onException(Exception e) {
                Log.i(TAG, "startDownload file onException = " + e);
                onFetchEnd(107, updateCallback);
            }
        });
    }

    /**
     * 备份
     */
    private boolean backupCurrentRunPlugin(Context context) {
        return true;
    }

    /**
     * 获取上次更新的插件标示
     *
     * @param context
     */
    public int getLastPluginVersionCode(Context context) {
        checkInit(context);
        return sp.getInt("plugin_last_version_code", ClientGlobalConfig.getInstance().getSdkVersion());
    }

    public void removeLastPluginVersionCode(Context context) {
        checkInit(context);
        sp.edit().remove("plugin_last_version_code").commit();
    }

    /**
     * 记录当前正在运行的插件版本号。
     *
     * @param context
     * @param versionCode 插件版本标识
     */
    public void saveLastPluginVersionCode(Context context, int versionCode) {
        checkInit(context);
        sp.edit().putInt("plugin_last_version_code", versionCode).commit();
    }

    public void setPluginSoDir(Context context, String so_dir) {
        checkInit(context);
        sp.edit().putString("plugin_so_dir", so_dir).commit();
    }

    public String getPluginSoDir(Context context) {
        checkInit(context);
        return sp.getString("plugin_so_dir", "");
    }

}
