/*
 * Holds the context, INetModule and optional IBbNetExtraBusiness gathered by the Builder.
 * executeInit pushes the module and the extra-business hooks into their singletons. Calling
 * executeInit again replaces both. If bindBbNetExtraBusiness was never called, null is injected
 * and BbNetExtraBusiness does nothing.
 */
package com.game.component.third.net.okhttp;

import ab.b_2;

import android.content.Context;
import android.support.annotation.NonNull;

public class NetModuleConfig {

    private final Context mContext;
    private final INetModule mINetModule;
    private final IBbNetExtraBusiness mIBbNetExtraBusiness;


    public Context getApplicationContext() {
        return mContext;
    }

    private NetModuleConfig(Builder builder) {
        mContext = builder.mContext;
        mINetModule = builder.iNetModule;
        mIBbNetExtraBusiness = builder.iBbNetExtraBusiness;
    }


    public void executeInit() {
        b_2.a();
        // The stored context is not passed on here; it is exposed only through
        // getApplicationContext.
        BbNetModuleProxy.getInstance().init(mINetModule);
        BbNetExtraBusiness.getInstance().inject(mIBbNetExtraBusiness);
    }


    public static class Builder {

        private Context mContext;
        private INetModule iNetModule;
        private IBbNetExtraBusiness iBbNetExtraBusiness;

        /**
         * Context and module are required at construction; the extra-business hook is optional and
         * set through bindBbNetExtraBusiness.
         */
        public Builder(@NonNull Context context, @NonNull INetModule module) {
            this.mContext = context;
            this.iNetModule = module;
        }

        public Builder bindBbNetExtraBusiness(IBbNetExtraBusiness iBbNetExtraBusiness) {
            this.iBbNetExtraBusiness = iBbNetExtraBusiness;
            return this;
        }

        public NetModuleConfig build() {
            return new NetModuleConfig(this);
        }
    }
}
