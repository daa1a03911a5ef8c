package com.game.component.third.net.convert;

import com.game.component.third.net.model.RawResponse;

/**
 * Turns a raw response into the caller's type.
 */
public interface Converter<T> {
    T convert(RawResponse response) throws Exception;
}
