/*
 * Tests PluginHelper's file work on real temporary folders: copying from assets or another file,
 * extracting native .so entries for one ABI from a jar or apk, the delete helpers, and picking an
 * ABI name from a class loader. The helper archives and trees store each entry's own name as its
 * content, so reading a file shows which entry produced it, and left lists what remains in a
 * folder.
 */
package com.talmetec.sdk.client.plugin;

import static org.junit.Assert.*;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginHelperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File tree(String... paths) throws IOException {
        File d = tmp.newFolder();
        for (String p : paths) {
            File f = new File(d, p);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), p.getBytes());
        }
        return d;
    }

    private static String left(File d) throws IOException {
        try (Stream<Path> s = Files.walk(d.toPath())) {
            // skip(1) drops the root itself; the sorted relative paths give a stable comma list,
            // and an empty folder gives an empty string.
            return s.skip(1).map(p -> d.toPath().relativize(p).toString()).sorted().collect(Collectors.joining(","));
        }
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    private static File zip(File f, String... entries) throws IOException {
        try (ZipOutputStream z = f.getName().endsWith(".jar") ? new JarOutputStream(new FileOutputStream(f)) : new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                z.write(e.getBytes());
            }
        }
        return f;
    }

    @Test public void copiesFromAssetsAndFromOtherFile() throws IOException {
        File d = tmp.newFolder(), out = new File(d, "out"), copy = new File(d, "copy"), big = new File(d, "big");
        Context ctx = RuntimeEnvironment.getApplication();
        // Robolectric's binary resources read assets only from apks, so one is added here.
        ctx.getAssets().addAssetPath(zip(new File(d, "a.apk"), "assets/plugin.jar").getPath());
        assertTrue(PluginHelper.copyFileFromAssets(ctx, "plugin.jar", out));
        assertEquals("assets/plugin.jar", read(out));
        // A missing asset returns false instead of throwing.
        assertFalse(PluginHelper.copyFileFromAssets(ctx, "missing.jar", out));
        Files.write(big.toPath(), "0123456789".repeat(1000).getBytes());
        assertTrue(PluginHelper.copyFileFromOther(big, copy));
        assertEquals(read(big), read(copy));
        assertFalse(PluginHelper.copyFileFromOther(new File(d, "none"), copy));
    }

    @Test public void releasesSoFromJarAndApkSkippingEntriesOutsideTarget() throws IOException {
        File root = tmp.getRoot(), p = tmp.newFolder("p");
        // Two entries match arm, one is another ABI, one lies outside lib, and one uses ..
        // segments to climb out of the folder.
        String jar = zip(new File(p, "x.jar"), "lib/arm/a.so", "lib/x86/b.so", "assets/arm.so",
                "lib/../../evil/arm/c.so", "lib/arm/d/e.so").getPath();
        // The result is lib/arm/d, the folder of e.so. Only a.so and d/e.so are written next to
        // the jar; b.so, assets/arm.so and the climbing entry are not.
        assertEquals(new File(p, "lib/arm/d"), PluginHelper.releaseSoFromJar(jar, "arm"));
        assertEquals("lib,lib/arm,lib/arm/a.so,lib/arm/d,lib/arm/d/e.so,x.jar", left(p));
        assertEquals("lib/arm/a.so", read(new File(p, "lib/arm/a.so")));
        assertNull(PluginHelper.releaseSoFromJar(jar, "mips"));
        String apk = zip(new File(root, "x.apk"), "lib/v8/libsdk_core.so", "lib/v8/libo.so", "lib/x86/libsdk_core.so",
                "lib/v8/../../../evil/libsdk_core.so").getPath();
        File d = new File(root, "d");
        // Only libsdk_core.so under lib/v8 lands in d; libo.so, the x86 copy and the climbing
        // entry are skipped.
        assertEquals(new File(d, "lib/v8"), PluginHelper.releaseSoFromApk(apk, d.getPath(), "v8"));
        assertEquals("lib,lib/v8,lib/v8/libsdk_core.so", left(d));
        assertFalse(new File(root, "evil").exists());
    }

    @Test public void deleteHelpersRemoveWhatTheyDocument() throws IOException {
        File d = tree("a", "s/b", "s/t/c");
        // With false the files go but s and s/t remain; with true the root itself is then removed.
        PluginHelper.deleteDirWihtFile(d, false);
        assertEquals("s,s/t", left(d));
        PluginHelper.deleteDirWihtFile(d, true);
        assertFalse(d.exists());
        d = tree("a", "s/keep", "keep/c");
        // Only the top-level keep is spared, and s goes even though it holds a file named keep.
        PluginHelper.deleteDirWithFile(d, "keep");
        assertEquals("keep,keep/c", left(d));
        d = tree("top", "sdk1/x/y", "sdk2/v2/z", "other/w");
        // sdk1 is removed while sdk2 keeps its v2 folder; top and other, whose names lack sdk, are
        // untouched.
        PluginHelper.deleteOldDirWithFile(d, "v2", "sdk");
        assertEquals("other,other/w,sdk2,sdk2/v2,sdk2/v2/z,top", left(d));
        d = tree("a", "s/t/c", "u/b");
        PluginHelper.deleteFiles(d, false);
        assertEquals("s,s/t", left(d));
        PluginHelper.deleteFiles(d, true);
        // With true d is emptied but d itself stays, unlike deleteDirWihtFile with true.
        assertEquals("", left(d));
    }

    /**
     * A ClassLoader whose pathList holds an object with a nativeLibraryDirectories field, which
     * getReleaseCPUAbi can read; toString supplies the text used as a fallback.
     */
    static class Loader extends ClassLoader {
        final Object pathList;
        final String text;

        Loader(List<File> dirs, String text) {
            pathList = new Object() { final Object nativeLibraryDirectories = dirs; };
            this.text = text;
        }

        @Override public String toString() {
            return text;
        }
    }

    @Test public void releaseCpuAbiFromNativeDirsElseToStringElseArmeabi() {
        File v7 = new File("/data/app/x/lib/armeabi-v7a"), v5 = new File("/data/app/x/lib/armeabi"), v8 = new File("/data/app/x/lib/arm64");
        // armeabi-v7a among the directories wins over arm64 and over the text. A lone armeabi
        // folder wins over text naming v7a. With only arm64, the v7a path in the text is used.
        // When neither source names an armeabi folder, the result is armeabi.
        assertEquals("armeabi-v7a", PluginHelper.getReleaseCPUAbi(new Loader(List.of(v8, v7), "lib/armeabi")));
        assertEquals("armeabi", PluginHelper.getReleaseCPUAbi(new Loader(List.of(v5), "lib/armeabi-v7a")));
        assertEquals("armeabi-v7a", PluginHelper.getReleaseCPUAbi(new Loader(List.of(v8), "[" + v7 + "]")));
        assertEquals("armeabi", PluginHelper.getReleaseCPUAbi(new Loader(List.of(v8), "lib/arm64")));
    }
}
