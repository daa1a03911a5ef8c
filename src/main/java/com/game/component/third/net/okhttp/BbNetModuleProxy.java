/*
 * Singleton facade over the INetModule installed by NetModuleConfig.executeInit, so other network
 * classes can call module hooks without holding the module. Before init, each method returns a
 * fixed fallback. Callers must therefore check hasInit or accept those defaults.
 */
package com.game.component.third.net.okhttp;

import android.content.Context;
import android.support.annotation.NonNull;

import com.game.component.third.net.okhttp.dns.DNSPointer;

import java.util.List;

import okhttp3.OkHttpClient;

public class BbNetModuleProxy implements INetModule {
	private INetModule mImpl;

	private BbNetModuleProxy() {
	}

	private static class SingleHolder {
		static BbNetModuleProxy instance = new BbNetModuleProxy();
	}

	public static BbNetModuleProxy getInstance() {
		return SingleHolder.instance;
	}

	public void init(@NonNull INetModule module) {
		mImpl = module;
	}

	public boolean hasInit() {
		return mImpl != null;
	}

	@Override
	public Context getApplicationContext() {
		return mImpl != null ? mImpl.getApplicationContext() : null;
	}

	@Override
	public boolean encryption(String url) {
		// Defaults to true before init, so OkHttpAESRequestInterceptor still encrypts JSON bodies
		// when no module is installed.
		return mImpl == null || mImpl.encryption(url);
	}

	@Override
	public int provideIdentity() {
		// Falls back to Identity_Bb, which is 0.
		return mImpl != null ? mImpl.provideIdentity() : INetModule.Identity_Bb;
	}

	@Override
	public boolean contentTypeNotJson(String contentType) {
		return mImpl != null && mImpl.contentTypeNotJson(contentType);
	}

	@Override
	public OkHttpClient findSuitableOkHttpClient(int requestTypeInt) {
		// Returns null before init, so callers get no client until a module is installed.
		return mImpl != null ? mImpl.findSuitableOkHttpClient(requestTypeInt) : null;
	}

	@Override
	public List<DNSPointer> queryDNSListByDomain(String domain) {
		return mImpl != null ? mImpl.queryDNSListByDomain(domain) : null;
	}

	@Override
	public String API_DOMAIN() {
		return mImpl != null ? mImpl.API_DOMAIN() : null;
	}
}
