// Stand-in for the third-party ad SDK behind com.lanveto.ad.ThirdSdkAdAssistant: each request is
// answered with a plain TextView that names the ad position.
package standin.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanveto.ad.ThirdSdkAdAssistant;
import com.lanveto.ad.ThridSdkAdBean;

import java.util.HashMap;
import java.util.Map;

public class PlainAdAssistant implements ThirdSdkAdAssistant {
    private final Map<Integer, View> cache = new HashMap<>();
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void setDebug(boolean isDebug) {
    }

    @Override
    public int getVersionCode() {
        return 1;
    }

    @Override
    public String getVersionName() {
        return "1.0";
    }

    @Override
    public Object getSdkAdParams(Object... params) {
        return null;
    }

    @Override
    public Object setSdkAdParams(Object... params) {
        return null;
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @Override
    public boolean isSdkAd(int posId) {
        return true;
    }

    @Override
    public ThridSdkAdBean getAdSdkData(int posId, int[] adIndex, int percent) {
        return null;
    }

    /** params[0] is the position id; the answer's params[0] is the ad view. */
    @Override
    public void requestAdSdkData(RequestCallBack adCallback, Object... params) {
        int posId = (Integer) params[0];
        AdSdkConfig config = new AdSdkConfig();
        config.setPosId(posId);
        adCallback.onRequset(config, params);
        View view = cache.computeIfAbsent(posId, id -> {
            TextView text = new TextView(context);
            text.setText("广告位 " + id);
            return text;
        });
        adCallback.onResponse(config, view);
    }

    @Override
    public boolean fetchSplashAD(Activity context, Object... params) {
        return false;
    }
}
