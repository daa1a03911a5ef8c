/*
 * Puts ad views from the shared ad assistant into the express and banner containers of the main
 * screen, and hides them again. Each show asks AdManager's assistant for the position's ad. On
 * response, it swaps the container's content for the returned view and makes the container
 * visible. Hide empties the container and sets it GONE. isNativeAdShowing reads that visibility,
 * so it is true from a response until hideNativeAd.
 */
package com.game.app.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.game.app.ad.outer.BbAdParamsObj;
import com.lanveto.ad.ThirdSdkAdAssistant;

/**
 * Shows the ads of the main screen in their containers.
 */
public class AdController {
    /** Position of the banner when showBanner gets no params. */
    public static final int BANNER_POS_ID = 302;
    private final FrameLayout expressContainer;
    private final FrameLayout bannerContainer;

    public AdController(Activity activity, FrameLayout expressContainer, FrameLayout bannerContainer,
                        FrameLayout floatIconContainer, ImageView floatIconClose) {
        this.expressContainer = expressContainer;
        this.bannerContainer = bannerContainer;
        // The close icon only hides the float icon container; nothing here shows it again.
        floatIconClose.setOnClickListener(v -> floatIconContainer.setVisibility(View.GONE));
    }

    public void showNativeAd(BbAdParamsObj params) {
        show(expressContainer, params.posId);
    }

    public boolean isNativeAdShowing() {
        return expressContainer.getVisibility() == View.VISIBLE;
    }

    public void hideNativeAd() {
        hide(expressContainer);
    }

    public void showBanner(BbAdParamsObj params) {
        // Null params ask for position 302; otherwise the params' own position is used.
        show(bannerContainer, params == null ? BANNER_POS_ID : params.posId);
    }

    public void hideBanner() {
        hide(bannerContainer);
    }

    /** Asks the assistant for the ad of the position and shows its view in the container. */
    private void show(FrameLayout container, int posId) {
        // AdManager.init must have run first, since getAssistant returns the assistant that init
        // created.
        AdManager.getInstance().getAssistant().requestAdSdkData(new ThirdSdkAdAssistant.RequestCallBack() {
            @Override
            public void onRequset(ThirdSdkAdAssistant.AdSdkConfig adSdkConfig, Object... params) {
            }

            @Override
            public void onResponse(ThirdSdkAdAssistant.AdSdkConfig adSdkConfig, Object... params) {
                // Old views are removed first, so repeated shows leave one ad view. The first
                // response param must be a View, or the cast throws.
                container.removeAllViews();
                container.addView((View) params[0]);
                container.setVisibility(View.VISIBLE);
            }
        }, posId);
    }

    private void hide(FrameLayout container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
