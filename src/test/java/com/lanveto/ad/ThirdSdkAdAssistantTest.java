/*
 * Checks two things on AdSdkConfig: when isRequestAd allows another ad request, and that CREATOR
 * reads back each field that writeToParcel wrote.
 */
package com.lanveto.ad;

import static com.lanveto.ad.ThirdSdkAdAssistant.AdSdkConfig.isRequestAd;
import static org.junit.Assert.*;

import android.os.Parcel;
import com.lanveto.ad.ThirdSdkAdAssistant.AdSdkConfig;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThirdSdkAdAssistantTest {
    @Test public void isRequestAdNeedsOpenConfigWithPidAndRoomLeft() {
        assertFalse(isRequestAd(null, null));
        AdSdkConfig c = new AdSdkConfig();
        c.setPid("p");
        c.setRequesetNum(2);
        // The config is not open yet, so this is false even with a pid and a limit.
        assertFalse(isRequestAd(c, null));
        c.setOpen(true);
        assertTrue(isRequestAd(c, null));
        // With a limit of 2, one earlier entry still leaves room and two do not; a null list
        // counts as no entries.
        assertTrue(isRequestAd(c, List.of(1)));
        assertFalse(isRequestAd(c, List.of(1, 2)));
        c.setPid("");
        // An empty pid fails the same way as a missing one.
        assertFalse(isRequestAd(c, null));
    }

    @Test public void parcelRoundTrip() {
        AdSdkConfig c = new AdSdkConfig();
        c.setOpen(true);
        c.setRequesetNum(3);
        c.setAppid("a");
        c.setPid("p");
        c.setPidType(5);
        c.setPlacementId("pl");
        c.setPosId(7);
        c.setPosition(2);
        c.setViewId("v");
        c.setMaster("m");
        c.setDesc("d");
        c.setAds_access_method("am");
        Parcel p = Parcel.obtain();
        c.writeToParcel(p, 0);
        // Rewinds the parcel so that CREATOR starts reading where writing began.
        p.setDataPosition(0);
        AdSdkConfig r = AdSdkConfig.CREATOR.createFromParcel(p);
        p.recycle();
        assertTrue(r.isOpen());
        assertEquals(3, r.getRequesetNum());
        assertEquals("a", r.getAppid());
        assertEquals("p", r.getPid());
        assertEquals(5, r.getPidType());
        // No expire timestamp was set, so this checks that its default survives the round trip.
        assertEquals(c.getExpireTimestamp(), r.getExpireTimestamp());
        assertEquals("pl", r.getPlacementId());
        assertEquals(7, r.getPosId());
        assertEquals(2, r.getPosition());
        assertEquals("v", r.getViewId());
        assertEquals("m", r.getMaster());
        assertEquals("d", r.getDesc());
        assertEquals("am", r.getAds_access_method());
    }
}
