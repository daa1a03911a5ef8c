package com.talmetec.sdk.client.report;

import android.content.Context;
import android.os.Build;

import com.talmetec.sdk.common.device.DeviceInfo;

import java.util.UUID;

import org.json.JSONObject;

public class ReportData {

    public long time;
    public String action;

    public int typeCode;

    private ReportData() {

    }

    public static ReportData obtainDefault(int typeCode) {
        return obtain("default", typeCode);
    }

    public static ReportData obtain(
            String action,
            int typeCode) {

        ReportData reportData = new ReportData();
        reportData.time = System.currentTimeMillis();
        reportData.action = action;
        reportData.typeCode = typeCode;
        return reportData;
    }

    public JSONObject toJSON(Context context) {
        JSONObject jsonObject = new JSONObject();

        try {
            DeviceInfo deviceInfo = new DeviceInfo(context);
            jsonObject.put("reportId", UUID.randomUUID().toString());
            jsonObject.put("action", action);
            jsonObject.put("time", time);
            jsonObject.put("typeCode", typeCode);
            jsonObject.put("channel", "PLUGIN71003");
            jsonObject.put("version", 71003);
            jsonObject.put("deviceId", deviceInfo.getDeviceUserId());
            jsonObject.put("pkgName", deviceInfo.getPackageName());
            jsonObject.put("app_version", deviceInfo.getAPPVersion());
            jsonObject.put("imei", deviceInfo.getDeviceUserId());
            jsonObject.put("phone_brand", deviceInfo.getDeviceBrand());
            jsonObject.put("phone_model", deviceInfo.getDeviceModel());
            String osVersion = Build.VERSION.RELEASE;
            if (osVersion.length() == 1) {
                osVersion = osVersion + ".0.0";
            }
            if (osVersion.length() == 3) {
                osVersion = osVersion + ".0";
            }
            jsonObject.put("os_version", deviceInfo.getOsVersion());
            jsonObject.put("network_type", deviceInfo.getNetworkType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
