/*
 * IOException that OkHttpRequest sets as the cause of 5xx failures.
 */
package com.game.component.third.net.okhttp;

import java.io.IOException;

/**
 * 服务端错误（5xx 或数据过大），不再重试
 */
public class ServerErrorException extends IOException {
	public ServerErrorException(String s) {
		super(s);
	}
}
