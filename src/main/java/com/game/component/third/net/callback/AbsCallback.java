package com.game.component.third.net.callback;

import com.game.component.third.net.convert.Converter;
import com.game.component.third.net.model.NetException;
import com.game.component.third.net.model.NetResponse;

/**
 * Callback of an enqueued request; it also converts the raw response, see Request.enqueue.
 */
public abstract class AbsCallback<T> implements Converter<T> {

    public abstract void onSuccess(NetResponse<T> response);

    public abstract void onFailure(NetException e);
}
