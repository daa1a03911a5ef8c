/*
 * Contract injected into BbNetExtraBusiness, which forwards each of its six methods unchanged when
 * an implementation is set and skips them otherwise.
 */
package com.game.component.third.net.okhttp;

/**
 * 网络额外的一些业务
 */
public interface IBbNetExtraBusiness {

    void requestCheckNetwork(String requestHost, String baseUrl, String errorCode);

    void sendApiErrorStatistics(String baseUrl, long duraMinute, String requestUrl, int httpCode, String httpMsg, String errorCode, String hit);

    void sendDnsErrorStatistics(String host, String diskTouch, int inetError, String errorMsg, String usedIp);

    void tipGrantPermission();

    void saveAbId(String abId);

    boolean isDevModel();

}
