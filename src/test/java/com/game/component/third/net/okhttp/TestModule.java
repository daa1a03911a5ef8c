/*
 * Gives the net library the INetModule it needs for tests. Every request type gets the one
 * OkHttpClient passed in, and a URL counts as encrypted only when it contains the given substring.
 * install wraps a new module in a NetModuleConfig and runs its init, and the tests call it in
 * setup before they build any request.
 */
package com.game.component.third.net.okhttp;

import android.content.Context;

import com.game.component.third.net.okhttp.dns.DNSPointer;

import java.util.List;

import okhttp3.OkHttpClient;

/** The caller's INetModule, as an app would write it: one client, encryption by URL part. */
public class TestModule implements INetModule {
    final OkHttpClient client;
    final String encryptedPart;

    public TestModule(OkHttpClient client, String encryptedPart) {
        this.client = client;
        this.encryptedPart = encryptedPart;
    }

    public static void install(Context context, OkHttpClient client, String encryptedPart) {
        new NetModuleConfig.Builder(context, new TestModule(client, encryptedPart)).build().executeInit();
    }

    /**
     * Returns null; the Context given to install goes only to NetModuleConfig.Builder and is never
     * kept here.
     */
    @Override public Context getApplicationContext() { return null; }
    @Override public boolean encryption(String url) { return url.contains(encryptedPart); }
    @Override public int provideIdentity() { return Identity_Game; }
    @Override public boolean contentTypeNotJson(String contentType) { return true; }
    @Override public OkHttpClient findSuitableOkHttpClient(int requestTypeInt) { return client; }
    @Override public List<DNSPointer> queryDNSListByDomain(String domain) { return null; }
    @Override public String API_DOMAIN() { return "api.test"; }
}
