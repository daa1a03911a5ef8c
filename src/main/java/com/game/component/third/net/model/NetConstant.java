package com.game.component.third.net.model;

/**
 * Header name, request-type codes and MIME type strings shared by the network module classes.
 */
public interface NetConstant {
    //以下是一些常量配置
    public static final String USER_AGENT = "User-Agent";

    //requestType
    public static final int RequestType_default = 0;//默认类别，最普通的请求类型
    public static final int RequestType_noPublicParams = 1;//不带公参的请求类型
    public static final int RequestType_async = 2;//异步网络请求
    @Deprecated
    public static final int RequestType_asyncSpecial = 3;//特殊类型异步网络请求
    public static final int RequestType_asyncStatistic = 4;//统计类型异步网络请求
    public static final int RequestType_gameCenter = 6;//游戏中心请求
    public static final int RequestType_adAsyncStatistic = 7;//广告统计类型异步网络请求

    /**
     * Request-type values are not in numeric order: 5 is declared here between 4 and 6, and the Bb
     * red-packet types jump to 200 and 201.
     */
    public static final int RequestType_redPacket = 5;//红包请求

    public static final int RequestType_BbRedPacket = 200;
    public static final int RequestType_BbRedPacket_async = 201;

    public static final String NetModuleTag = "NetModuleTag";


    /**
     * OkHttpAESRequestInterceptor compares a body's content type against this exact string, so a
     * JSON type written without the charset suffix is not encrypted.
     */
    public static final String MIME_TYPE_JSON = "application/json; charset=utf-8";
    public static final String MIME_TYPE_FORM = "application/x-www-form-urlencoded";
    /**
     * Media type given to the gzipped, AES-encrypted body that replaces a matching JSON request
     * body.
     */
    public static final String MIME_TYPE_STREAM = "application/octet-stream";
}
