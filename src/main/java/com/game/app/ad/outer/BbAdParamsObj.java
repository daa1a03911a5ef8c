package com.game.app.ad.outer;

/**
 * Parameters of an ad request.
 */
public class BbAdParamsObj {
    public final int posId;

    public BbAdParamsObj(int posId) {
        this.posId = posId;
    }
}
