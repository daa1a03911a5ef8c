/*
 * Gives a do-nothing NativeAdData base for subclasses to extend, overriding only what they
 * support. Two methods break the stub pattern: isLoaded returns true, and load completes at once.
 * A caller therefore treats an unmodified instance as an ad that has already loaded and has no
 * content.
 */
package com.talmetec.sdk.client;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talmetec.sdk.client.media.MediaAdView;
import com.talmetec.sdk.client.media.NativeAdMediaListener;

import java.util.List;

/**
 * 说明，所有方法给于空实现，并返回 null、false 或默认值
 */
public class NativeAdDataAdapter implements NativeAdData {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public List<String> getImageList() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public int getDataSource() {
        return 0;
    }

    @Override
    public boolean isAppAd() {
        return false;
    }

    /**
     * The unchecked generic return lets null satisfy any T the caller picks.
     */
    @Override
    public <T> T getTag() {
        return null;
    }

    /**
     * Both bindView overloads return null, so callers must handle a null view when a subclass does
     * not override them.
     */
    @Override
    public View bindView(View adRoot, ViewGroup.LayoutParams adParma, FrameLayout.LayoutParams closeParma, List<View> clickableViews, NativeAdListener listener) {
        return null;
    }


    @Override
    public View bindView(View adRoot, ViewGroup.LayoutParams adParma, FrameLayout.LayoutParams closeParma, List<View> clickableViews, View skipContainer, NativeAdListener listener) {
        return null;
    }

    /**
     * Kept true to agree with load, which finishes immediately.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    /**
     * Calls onLoadCompleted before returning, so the callback runs on the caller's thread. The
     * listener must be non-null, or the call throws NullPointerException.
     */
    @Override
    public boolean load(AdLoadListener listener) {
        listener.onLoadCompleted();
        return true;
    }

    @Override
    public boolean isRecycled() {
        return false;
    }

    /**
     * Returns false and changes nothing, so isRecycled keeps reporting false afterwards.
     */
    @Override
    public boolean recycle() {
        return false;
    }

    @Override
    public void attach(Activity activity) {
    }

    @Override
    public void attach(Dialog dialog) {

    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public void startVideo() {

    }

    @Override
    public void pauseVideo() {

    }

    @Override
    public void resumeVideo() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stopVideo() {

    }

    @Override
    public void setVideoMute(boolean mute) {

    }

    @Override
    public void onVideoAdExposured(View video) {

    }

    @Override
    public boolean isVideoAdExposured() {
        return false;
    }

    @Override
    public boolean isBindedMediaView() {
        return false;
    }

    @Override
    public void bindMediaView(MediaAdView mediaAdView, VideoSettings videoSettings, NativeAdMediaListener mediaListener) {

    }

    @Override
    public void bindMediaView(MediaAdView parent, NativeAdMediaListener mediaListener) {

    }

    /**
     * Both video queries return -1 rather than 0, unlike the other numeric stubs.
     */
    @Override
    public int getVideoCurrentPosition() {
        return -1;
    }

    @Override
    public int getVideoDuration() {
        return -1;
    }
}
