/*
 * Defines one common contract for third-party ad SDKs. It covers setup, debug and version queries,
 * open-ended parameter get and set calls, cache clearing, per-position lookups, splash fetching
 * and asynchronous requests that report through RequestCallBack. Nested listener interfaces carry
 * splash, rewarded-video and express or interaction events; most of them pass a ThridSdkAdBean, so
 * callers see every SDK in one shape. AdSdkConfig is a Parcelable record of one placement's
 * settings. Its static isRequestAd decides whether another request may be made for that placement.
 */
package com.lanveto.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

public interface ThirdSdkAdAssistant {

    /*初始化，*/
    void init(Context context);

    void setDebug(boolean isDebug);

    int getVersionCode();

    String getVersionName();

    Object getSdkAdParams(Object... params);

    Object setSdkAdParams(Object... params);

    void clearCache();

    boolean isSdkAd(int posId);

    ThridSdkAdBean getAdSdkData(int posId, int[] adIndex, int percent);

    void requestAdSdkData(RequestCallBack adCallback, Object... params);

    boolean fetchSplashAD(Activity context, Object... params);

    /**
     * Splash callbacks; onADTick passes the remaining countdown in milliseconds.
     */
    interface SdkSplashADListener {

        void onADDismissed();

        void onNoAD(int code, String msg);

        void onADPresent();

        void onADClicked(boolean isApiAd);

        void onADTick(long millisUntilFinished);

        void onADExposure();

    }


    /**
     * Rewarded-video callbacks; every method except onSkippedVideo takes the ThridSdkAdBean first,
     * so one listener can serve several ads and tell them apart.
     */
    interface SdkRewardADListener {
        void onError(ThridSdkAdBean adBean, int code, String msg);

        void onRewardVerify(ThridSdkAdBean adBean, boolean rewardVerify, int rewardAmount, String rewardName);

        void onVideoComplete(ThridSdkAdBean adBean);

        void onVideoError(ThridSdkAdBean adBean);

        void onSkippedVideo(boolean isVideoBack, ThridSdkAdBean adBean);

        void onADLoad(ThridSdkAdBean adBean);

        void onVideoCached(ThridSdkAdBean adBean);

        void onADShow(ThridSdkAdBean adBean);

        void onADExpose(ThridSdkAdBean adBean);

        void onADClick(ThridSdkAdBean adBean);

        void onADClose(ThridSdkAdBean adBean);
    }


    /**
     * Express and interaction ad callbacks; the bean parameter is named sdkId but carries a full
     * ThridSdkAdBean.
     */
    interface SdkExpressAdInteractionAd {

        void onAdShow(ThridSdkAdBean sdkId);

        void onAdClicked(ThridSdkAdBean sdkId);

        void onAdDismiss(ThridSdkAdBean sdkId, String name);

        void onRenderFail(View view, String msg, int code);

        boolean onRenderSuccess(View view, float width, float height);

        void onInteractionAdLoad(ThridSdkAdBean sdkAdBean);

        void onError(int code, String msg);
    }


    /*以下为约定，把其他sdk的数据统一格式，方便管理*/
    public static class AdSdkConfig implements Parcelable {
        //起始时间戳,创建时获取
        long expireTimestamp;
        /**
         * The field declaration order differs from the parcel order, so keep writeToParcel and the
         * Parcel constructor in step rather than following this list.
         */
        String placementId;
        /*是否激活*/
        boolean isOpen;

        int posId;

        int position;

        String viewId;
        /*请求最多次数*/
        int requesetNum;

        String master;

        /*描述*/
        String desc;
        /*广告访问说明*/
        String ads_access_method;
        /*appid*/
        String appid;
        /**
         * Must be non-empty, or isRequestAd returns false whatever the other fields hold.
         */
        String pid;

        /*厂商类型*/
        int pidType;

        /**
         * isRequestAd compares this cap against the size of the caller's list.
         */
        public int getRequesetNum() {
            return requesetNum;
        }

        public void setRequesetNum(int requesetNum) {
            this.requesetNum = requesetNum;
        }

        public void setOpen(boolean open) {
            isOpen = open;
        }

        public int getPosId() {
            return posId;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void setPosId(int posId) {
            this.posId = posId;
        }

        public String getViewId() {
            return viewId;
        }

        public void setViewId(String viewId) {
            this.viewId = viewId;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAppid() {
            return appid;
        }

        public String getPid() {
            return pid;
        }

        public int getPidType() {
            return pidType;
        }

        public void setPidType(int pidType) {
            this.pidType = pidType;
        }

        public boolean isOpen() {
            return isOpen;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public String getMaster() {
            return master;
        }

        public void setMaster(String master) {
            this.master = master;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getAds_access_method() {
            return ads_access_method;
        }

        public void setAds_access_method(String ads_access_method) {
            this.ads_access_method = ads_access_method;
        }

        public long getExpireTimestamp() {
            return expireTimestamp;
        }

        /**
         * Returns false for a null config, a closed one, or one whose pid is null or ""
         * (TextUtils.isEmpty treats both as empty). Otherwise it returns true when the list is
         * null or holds fewer items than requesetNum. Only the count is read, never the elements.
         * Example: with requesetNum 3, a list of 2 gives true and a list of 3 gives false. With
         * requesetNum 0, any non-null list gives false, while a null list still gives true.
         */
        public static boolean isRequestAd(AdSdkConfig adSdkConfig, List formatPlcidLocationPos) {
            if (adSdkConfig == null || !adSdkConfig.isOpen() || TextUtils.isEmpty(adSdkConfig.getPid())) {
                return false;
            } else if (formatPlcidLocationPos == null || formatPlcidLocationPos.size() < adSdkConfig.getRequesetNum()) {
                return true;
            } else
                return false;
        }

        /**
         * 0 means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is written as a single byte, 1 or 0. The 13 values must stay in exactly
            // the order the Parcel constructor reads them, or every later field is misread.
            dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
            dest.writeInt(this.requesetNum);
            dest.writeString(this.appid);
            dest.writeString(this.pid);
            dest.writeInt(this.pidType);
            dest.writeLong(this.expireTimestamp);
            dest.writeString(this.placementId);
            dest.writeInt(this.posId);
            dest.writeInt(this.position);
            dest.writeString(this.viewId);
            dest.writeString(this.master);
            dest.writeString(this.desc);
            dest.writeString(this.ads_access_method);
        }

        /**
         * Stamps expireTimestamp with the current epoch milliseconds; no setter exists, so only
         * this constructor and the parcel can set it.
         */
        public AdSdkConfig() {
            expireTimestamp = System.currentTimeMillis();
        }

        /**
         * Reads back in the same sequence writeToParcel uses; any non-zero byte restores isOpen as
         * true.
         */
        protected AdSdkConfig(Parcel in) {
            this.isOpen = in.readByte() != 0;
            this.requesetNum = in.readInt();
            this.appid = in.readString();
            this.pid = in.readString();
            this.pidType = in.readInt();
            this.expireTimestamp = in.readLong();
            this.placementId = in.readString();
            this.posId = in.readInt();
            this.position = in.readInt();
            this.viewId = in.readString();
            this.master = in.readString();
            this.desc = in.readString();
            this.ads_access_method = in.readString();
        }

        /**
         * Android unmarshals a Parcelable through a public static field with exactly this name, so
         * it must not be renamed.
         */
        public static final Parcelable.Creator<AdSdkConfig> CREATOR = new Parcelable.Creator<AdSdkConfig>() {
            @Override
            public AdSdkConfig createFromParcel(Parcel source) {
                return new AdSdkConfig(source);
            }

            @Override
            public AdSdkConfig[] newArray(int size) {
                return new AdSdkConfig[size];
            }
        };
    }

    /**
     * Callback pair passed to requestAdSdkData; both methods hand back the placement's AdSdkConfig
     * plus free-form extra values.
     */
    public interface RequestCallBack {
        void onRequset(AdSdkConfig adSdkConfig, Object... params);

        void onResponse(AdSdkConfig adSdkConfig, Object... params);
    }

}
