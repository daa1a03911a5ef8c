/*
 * Process-wide singleton that forwards network error statistics, network checks, permission
 * prompts, AB id saving and the dev-mode query to an injected IBbNetExtraBusiness. Until inject is
 * called, or after null is injected, each void method does nothing and isDevModel returns false.
 */
package com.game.component.third.net.okhttp;

/**
 * 网络额外的一些业务逻辑
 */
public class BbNetExtraBusiness implements IBbNetExtraBusiness {
	private IBbNetExtraBusiness impl;

	private BbNetExtraBusiness() {
	}

	/**
	 * The holder class delays creating the instance until getInstance first runs, and JVM class
	 * initialisation guarantees a single instance.
	 */
	private static class SingleHolder {
		static BbNetExtraBusiness instance = new BbNetExtraBusiness();
	}

	public static BbNetExtraBusiness getInstance() {
		return SingleHolder.instance;
	}

	/**
	 * Replaces any earlier implementation; NetModuleConfig.executeInit calls this with whatever
	 * was bound, possibly null.
	 */
	public void inject(IBbNetExtraBusiness impl) {
		this.impl = impl;
	}

	@Override
	public void requestCheckNetwork(String requestHost, String baseUrl, String errorCode) {
		if (impl != null){
			impl.requestCheckNetwork(requestHost, baseUrl, errorCode);
		}
	}

	@Override
	public void sendApiErrorStatistics(String baseUrl, long duraMinute, String requestUrl, int httpCode, String httpMsg, String errorCode, String hit) {
		if (impl != null){
			impl.sendApiErrorStatistics(baseUrl, duraMinute, requestUrl, httpCode, httpMsg, errorCode, hit);
		}
	}

	@Override
	public void sendDnsErrorStatistics(String host, String diskTouch, int inetError, String errorMsg, String usedIp) {
		if (impl != null){
			impl.sendDnsErrorStatistics(host, diskTouch, inetError, errorMsg, usedIp);
		}
	}

	@Override
	public void tipGrantPermission() {
		if (impl != null){
			impl.tipGrantPermission();
		}
	}

	@Override
	public void saveAbId(String abId) {
		if (impl != null){
			impl.saveAbId(abId);
		}
	}

	@Override
	public boolean isDevModel() {
		return impl != null && impl.isDevModel();
	}
}
