package com.talmetec.sdk.client.report;

import android.content.Context;
import android.util.Log;

import com.talmetec.sdk.client.config.ClientGlobalConfig;
import com.talmetec.sdk.common.net.NetJsonPostRequest;
import com.talmetec.sdk.common.net.NetListener;
import com.talmetec.sdk.common.net.NetRequest;
import com.talmetec.sdk.common.net.NetResponse;
import com.talmetec.sdk.common.net.NetSubmitter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    final static String TAG = "ReportManager";
    static final ReportManager reportManager = new ReportManager();


    public static ReportManager getDefault() {
        return reportManager;
    }

    public void startReport(Context context, int typeCode) {
        ReportData reportData = ReportData.obtainDefault(typeCode);
        startReport(context, reportData);
    }

    public void startReport(Context context, ReportData reportData) {
        Log.i(TAG, "startReport enter");
        JSONObject jsonParams = reportData.toJSON(context);
        NetJsonPostRequest request = NetJsonPostRequest.create(
                ClientGlobalConfig.getInstance().getUrlReport(),
                jsonParams);
        try {
            Log.i(TAG, jsonParams.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetSubmitter service = NetSubmitter.sFactory.create();

        service.submit(request, NetSubmitter.Priority.High, new NetListener() {
            @Override
            public void onResponse(NetRequest request, NetResponse response) {
                Log.i(TAG, "statusCode = " + response.getStatusCode() + " , tid = " + Thread.currentThread().getId());
                try {
                    String content = response.getStringContent();
                    Log.i(TAG, "onResponse = " + content);
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onException(Exception e) {
                Log.i(TAG, "onException = " + e);
            }
        });
    }
}
