/*
 * Contract supplied through NetModuleConfig.Builder: application context, per-URL encryption
 * choice, identity code, content-type check, OkHttpClient selection by request type, DNS lookup
 * and API domain. BbNetModuleProxy wraps the installed implementation and supplies fallbacks when
 * none is set.
 */
package com.game.component.third.net.okhttp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.game.component.third.net.okhttp.dns.DNSPointer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import okhttp3.OkHttpClient;

public interface INetModule {

    /**
     * Identity codes run from 0 to 5; BbNetModuleProxy returns Identity_Bb before a module is
     * installed.
     */
    int Identity_Bb = 0;
    int Identity_Mp = 1;
    int Identity_Kd = 2;
    int Identity_Wk = 3;
    int Identity_Reader = 4;
    int Identity_Game = 5;

    /**
     * Source-retention marker annotation with no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IdentityDef {
    }

    Context getApplicationContext();

    /**
     * 是否需要模块加解密的数据
     *
     * @return true:需要加解密
     */
    boolean encryption(String url);

    int provideIdentity();

    boolean contentTypeNotJson(String contentType);

    /**
     * 根据个模块的权衡 返回适合的OkHttpClient
     * 必须是已经初始化的
     */
    @NonNull
    OkHttpClient findSuitableOkHttpClient(int requestTypeInt);

    @Nullable
    List<DNSPointer> queryDNSListByDomain(String domain);

    String API_DOMAIN();
}
