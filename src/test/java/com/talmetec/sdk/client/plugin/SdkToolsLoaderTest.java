/*
 * Tests SdkToolsLoader's checks against Robolectric's shadow package manager. checkUseTools needs
 * the tools package installed, signed like the host, and with a true is_open_dex_debug bool;
 * failing that it can still pass through checkUseDemo, which runs the same test on the demo
 * package and is_run_demo. checkSdkTools only asks whether the tools package is installed. The
 * host is signed before each test so that signatures can be compared.
 */
package com.talmetec.sdk.client.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkToolsLoaderTest {
    static final String TOOLS = "com.talmetec.sdk.tools", DEMO = "com.adsdk.demo";
    final Context ctx = RuntimeEnvironment.getApplication();
    final ShadowPackageManager spm = shadowOf(ctx.getPackageManager());

    @Before public void signHost() {
        // The host is signed aa, so a package installed with aa matches it and one with bb does
        // not.
        spm.getInternalMutablePackageInfo(ctx.getPackageName()).signatures = new Signature[] {new Signature("aa")};
    }

    private void install(String pkg, String sig) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.signatures = new Signature[] {new Signature(sig)};
        // Installing the same package name again replaces the earlier entry, which is how the
        // tests change a package's signature.
        spm.installPackage(pi);
    }

    // Robolectric cannot load another package's resources; this stands in for them.
    private void bool(String pkg, String name, boolean value) {
        Resources r = ctx.getResources();
        // Resources for pkg that resolve only this one bool name; any other name or type gives id
        // 0, and reading any id but the fixed one throws NotFoundException, as a missing resource
        // would.
        ShadowPackageManager.resources.put(pkg, new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override public int getIdentifier(String n, String type, String p) {
                return n.equals(name) && type.equals("bool") && p.equals(pkg) ? 0x7f7f0001 : 0;
            }

            @Override public boolean getBoolean(int id) {
                if (id != 0x7f7f0001) throw new NotFoundException();
                return value;
            }
        });
    }

    @Test public void toolsNeedInstalledHostSignedPackageWithTrueBool() {
        assertFalse(SdkToolsLoader.checkUseTools(ctx));
        install(TOOLS, "aa");
        assertFalse(SdkToolsLoader.checkUseTools(ctx));
        bool(TOOLS, "is_open_dex_debug", true);
        assertTrue(SdkToolsLoader.checkUseTools(ctx));
        install(TOOLS, "bb");
        // The bool is still true, but a bb signature now fails.
        assertFalse(SdkToolsLoader.checkUseTools(ctx));
    }

    @Test public void toolsBoolFalseDefersToDemo() {
        install(TOOLS, "aa");
        bool(TOOLS, "is_open_dex_debug", false);
        assertFalse(SdkToolsLoader.checkUseTools(ctx));
        install(DEMO, "aa");
        assertFalse(SdkToolsLoader.checkUseDemo(ctx));
        bool(DEMO, "is_run_demo", true);
        // The tools bool is false, but the demo package is signed aa and has is_run_demo true, so
        // checkUseTools passes.
        assertTrue(SdkToolsLoader.checkUseTools(ctx));
        install(DEMO, "bb");
        assertFalse(SdkToolsLoader.checkUseDemo(ctx));
        install(DEMO, "aa");
        bool(DEMO, "is_run_demo", false);
        assertFalse(SdkToolsLoader.checkUseDemo(ctx));
    }

    @Test public void checkSdkToolsFindsToolsPackage() {
        install("com.other", "bb");
        // The signature does not matter here: bb passes once the tools package is installed.
        assertFalse(SdkToolsLoader.checkSdkTools(ctx));
        install(TOOLS, "bb");
        assertTrue(SdkToolsLoader.checkSdkTools(ctx));
    }
}
