/*
 * IllegalArgumentException subtype that only adds a message constructor.
 */
package com.game.component.third.net.okhttp;

/**
 * 客户端数据非法
 */
public class ClientInvalidDataException extends IllegalArgumentException {
	public ClientInvalidDataException(String s) {
		super(s);
	}
}
