/*
 * Static helpers for loading plugins: copy a file out of the app's assets or from another file,
 * extract matching .so entries from a jar or apk into a directory, clear directories recursively,
 * and work out a CPU architecture name. The extract methods stream each matching archive entry
 * into a file under a base directory, skip entries whose canonical path leaves that directory, and
 * return the directory of the last file written. The ABI methods either read a ClassLoader's
 * native library directories by reflection, falling back to its toString text, or query the device
 * property once and cache the answer in a static field. The copy and extract methods catch IO
 * failures, log them and answer false or null instead of throwing.
 */
package com.talmetec.sdk.client.plugin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talmetec.sdk.common.helper.FileHelper;
import com.talmetec.sdk.common.log.ClientLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PluginHelper {
    private static final String TAG = PluginHelper.class.getSimpleName();
    /**
     * Chunk size in bytes for every copy loop in this class; each read moves at most this many
     * bytes.
     */
    private static int BUFFER = 4096;// 默认读取缓存大小
    /**
     * Cache filled by the first call of getCPUABI; once set, later calls return it without
     * starting another process, even when the first call failed and stored the armeabi fallback.
     */
    private static String CPUABI;// cpu架构

    public PluginHelper() {
    }

    /**
     * <p>功能描述:从assets拷贝文件</p>
     *
     * @param context       上下文
     * @param apkPath       assets中的文件路径
     * @param exportApkPath 导出目的文件
     * @return boolean       返回类型
     */
    public static boolean copyFileFromAssets(Context context, String apkPath, File exportApkPath) {
        ClientLogger.i(TAG, "copyFileFromAssets enter");
        InputStream input = null;
        FileOutputStream output = null;
        try {
            // The asset is opened through the application context, so any Context may be passed;
            // apkPath is relative to the assets root.
            input = context.getApplicationContext().getAssets().open(apkPath);
            //外部存储库
            output = new FileOutputStream(exportApkPath.getAbsolutePath());
            byte[] mByte = new byte[BUFFER];
            int byteCount = 0;
            // 读取字节
            while ((byteCount = input.read(mByte)) != -1) {
                output.write(mByte, 0, byteCount);

            }
            output.flush();
            // The finally block still closes both streams before the caller receives true.
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "copyFileFromAssets read or write IOException = " + e.getMessage());
        } finally {

            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an IOException; a partly written target file may remain on disk.
        return false;
    }


    /**
     * <p>功能描述:文件拷贝</p>
     *
     * @param srcFile    拷贝源文件
     * @param exportApkPath 导出目的文件
     * @return boolean  返回类型
     */
    public static boolean copyFileFromOther(File srcFile, File exportApkPath) {
        ClientLogger.i(TAG, "copyFileFromOther enter");
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // Same chunked copy as copyFileFromAssets but from a file; the input is opened first,
            // so a missing source fails here and false is returned without creating the target.
            input = new FileInputStream(srcFile);
            output = new FileOutputStream(exportApkPath);
            byte[] mByte = new byte[BUFFER];
            int byteCount = 0;
            while ((byteCount = input.read(mByte)) != -1) {
                output.write(mByte, 0, byteCount);

            }
            output.flush();
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "copyFileFromOther read or write IOException = " + e.getMessage());
        } finally {

            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * <p>功能描述:从Jar中释放所有指定的so到Jar所在目录</p>
     *
     * @param jarPath  Jar路径
     * @param fileName so路径中需包含的名称
     * @return File       最后释放的so所在目录，失败时为null
     */
    public static File releaseSoFromJar(String jarPath, String fileName) {
        ClientLogger.i(TAG, "releaseSoFromJar enter " + jarPath);
        // Extracted files go under the jar's own parent directory, keeping each entry's path:
        // /x/plugin.jar with entry lib/armeabi/libfoo.so yields /x/lib/armeabi/libfoo.so.
        File jarFile = new File(jarPath);
        JarInputStream jis = null;
        FileInputStream fis = null;
        File outfile = null;//输出soFile
        File fileParent = null;//so所在目录
        File releaseDir = null;//遍历正常结束时返回的目录

        try {
            fis = new FileInputStream(jarFile);
            jis = new JarInputStream(new BufferedInputStream(fis));
            JarEntry nextJEntry = null;
            byte[] buffer;
            try {
                // getNextJarEntry also positions jis so that jis.read below returns only this
                // entry's bytes and -1 at its end.
                while ((nextJEntry = jis.getNextJarEntry()) != null) {
                    buffer = new byte[BUFFER];
                    if (nextJEntry.isDirectory()) {
                        //目录不做处理
                    } else {
                        //内部包含指定的Lib的.so
                        if (nextJEntry.getName().contains("lib/") && nextJEntry.getName().contains(fileName)) {
                            //so的路径
                            String soPath = jarFile.getParent() + File.separator + nextJEntry.getName();
                            // Entry names with segments such as ../ that resolve outside the jar's
                            // directory are skipped and the walk goes on; an IOException from
                            // resolving canonical paths falls to the outer catch and the method
                            // returns null.
                            if (!isInsideDir(new File(jarFile.getParent() + File.separator), new File(soPath))) {
                                ClientLogger.i(TAG, "skip entry outside release dir " + nextJEntry.getName());
                                continue;
                            }
                            outfile = new File(soPath);
                            // 保证指定的.so文件的路径存在
                            fileParent = outfile.getParentFile();
                            // mkdirs builds the whole chain of missing directories; its result is
                            // not checked, so a failure shows up as FileNotFoundException when the
                            // stream is opened.
                            if (!fileParent.exists()) {
                                fileParent.mkdirs();
                            }
                            BufferedOutputStream bos = null;
                            try {

                                //输出相关
                                FileOutputStream fos = new FileOutputStream(outfile);
                                bos = new BufferedOutputStream(fos, BUFFER);
                                int len = -1;
                                // 读取字节
                                while ((len = jis.read(buffer, 0, BUFFER)) != -1) {
                                    bos.write(buffer, 0, len);
                                }
                                bos.flush();
                                bos.close();

                                // On success move to the next entry; only a write failure falls
                                // through to the return null below, abandoning the rest of the
                                // archive.
                                continue;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ClientLogger.i(TAG, "entryFile create FileNotFoundException");
                            } catch (IOException e) {
                                e.printStackTrace();
                                ClientLogger.i(TAG, "entryFile read or write IOException");
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        ClientLogger.i(TAG, "entryFile close IOException");
                                    }
                                }
                            }
                            // 释放失败则停止遍历
                            return null;

                        }

                    }
                }
                ClientLogger.i(TAG, "getNextJarEntry end");
                // Reached only after the whole archive was read; fileParent is the directory of
                // the last extracted file, so it stays null when no entry matched, the same result
                // as a failure.
                releaseDir = fileParent;
            } catch (IOException e) {
                e.printStackTrace();
                ClientLogger.i(TAG, "getNextJarEntry IOException");
            } finally {
                if (jis != null) {
                    try {
                        jis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ClientLogger.i(TAG, "jos close IOException");
                    }
                }

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "FileNotFoundException");
        } catch (IOException e) {
            e.printStackTrace();
            ClientLogger.i(TAG, "JarInputStream create IOException");
            // Only this path closes fis directly; once jis exists, closing it in the inner finally
            // also closes the wrapped file stream.
            FileHelper.closeIO(fis);
        }

        return releaseDir;
    }

    /**
     * <p>功能描述:释放apk中的so</p>
     *
     * @param apkPath apk路径
     * @param apkdir  apkdir的解压路径
     * @param abi     架构
     * @return File  最后释放的so所在目录，失败时为null
     */
    public static File releaseSoFromApk(String apkPath, String apkdir, String abi) {
        ClientLogger.i(TAG, "releaseSoFromApk enter " + apkPath);
        File apkFile = new File(apkPath);
        ZipInputStream zis = null;
        ZipEntry nextZipEntry = null;
        File fileParent = null;//so所在目录
        File releaseDir = null;//遍历正常结束时返回的目录
        try {
            //读取Apk
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(apkFile)));
            byte[] buffer;
            try {
                // Only entries whose name contains lib/, the given abi and libsdk_core.so are
                // extracted; matching is by substring, so an abi of armeabi also matches
                // lib/armeabi-v7a/libsdk_core.so.
                while ((nextZipEntry = zis.getNextEntry()) != null) {
                    buffer = new byte[BUFFER];
                    if (nextZipEntry.isDirectory()) {
                        //目录不做处理
                    } else {
                        //解压出来的.so
                        if (nextZipEntry.getName().contains("lib/") && nextZipEntry.getName().contains(abi) && nextZipEntry.getName()
                                .contains("libsdk_core.so")) {
                            //保证路径存在
                            File entryFile = new File(apkdir + File.separator + nextZipEntry.getName());
                            // Same containment check as the jar case; an IOException from it is
                            // caught below and the method returns null.
                            if (!isInsideDir(new File(apkdir + File.separator), entryFile)) {
                                ClientLogger.i(TAG, "skip entry outside release dir " + nextZipEntry.getName());
                                continue;
                            }
                            fileParent = entryFile.getParentFile();
                            if (!fileParent.exists()) {
                                fileParent.mkdirs();
                            }
                            BufferedOutputStream bos = null;
                            try {

                                //输出相关
                                FileOutputStream fos = new FileOutputStream(entryFile);
                                bos = new BufferedOutputStream(fos, BUFFER);
                                int len = -1;
                                // 读取字节
                                while ((len = zis.read(buffer, 0, BUFFER)) != -1) {
                                    bos.write(buffer, 0, len);
                                }
                                bos.flush();
                                bos.close();
                                // Each fully written entry lets the walk go on; if several entries
                                // match, the last one written decides the returned directory.
                                continue;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                ClientLogger.i(TAG, "entryFile create FileNotFoundException");
                            } catch (IOException e) {
                                e.printStackTrace();
                                ClientLogger.i(TAG, "entryFile read or write IOException");
                            } finally {
                                if (bos != null) {
                                    try {
                                        bos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        ClientLogger.i(TAG, "entryFile close IOException");
                                    }
                                }
                            }
                            // 释放失败则停止遍历
                            return null;

                        }
                    }


                }
                ClientLogger.i(TAG, "getNextJarEntry end");
                releaseDir = fileParent;
            } catch (IOException e) {
                e.printStackTrace();
                ClientLogger.i(TAG, "getNextJarEntry IOException");
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ClientLogger.i(TAG, "jos close IOException");
                    }
                }

            }

        } catch (FileNotFoundException e) {
            // Only the FileInputStream constructor throws here, before anything has been opened,
            // so nothing needs closing.
            e.printStackTrace();
            ClientLogger.i(TAG, "FileNotFoundException");
        }

        return releaseDir;
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the test.
     * The trailing separator stops a sibling with a shared prefix from passing: for base /a/b,
     * /a/bc/x.so fails because it does not start with /a/b/. A file equal to the directory itself
     * also fails.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * <p>功能描述:删除dir下的所有文件</p>
     *
     * @param isSelf 是否删除自己
     */
    public static void deleteDirWihtFile(File dir, boolean isSelf) {
        // Returns quietly on null, missing or non-directory input.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        // Depth first: files go and subdirectories are emptied before any directory delete, since
        // File.delete cannot remove a non-empty directory; failed deletes are ignored.
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory())
                deleteDirWihtFile(file, isSelf); // 递规的方式删除文件夹
        }
        // isSelf is passed down the recursion, so with false every nested directory stays and only
        // files vanish, leaving an empty tree; with true the whole tree including dir is removed.
        if (isSelf) {
            dir.delete();// 删除目录本身
        }
    }

    /**
     * <p>功能描述:删除dir下的所有文件,除了excludeName文件</p>
     */
    public static void deleteDirWithFile(File dir, String excludeName) {
        // A directory whose own name equals excludeName is left untouched, at the top or at any
        // depth of the recursion; the test applies only to directories, so a plain file with that
        // name is still deleted.
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.getName().equals(excludeName))
            return;
        //存在且 是文件夹
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory()) {
                deleteDirWithFile(file, excludeName); // 递规的方式删除文件夹
                // Removing the emptied child fails silently when it still holds an excluded
                // directory, so the path down to it survives, e.g. dir/a/keep keeps a; dir itself
                // is never deleted.
                file.delete();
            }
        }
    }

    /**
     * <p>功能描述:删除dir下名称包含excludeOtherFile的旧目录</p>
     *
     * @param dir
     * @param excludeName
     * @param excludeOtherFile
     * @return void       返回类型
     */
    public static void deleteOldDirWithFile(File dir, String excludeName, String excludeOtherFile) {
        // Only immediate subdirectories whose names contain excludeOtherFile are touched; files
        // directly in dir and all other subdirectories stay.
        if (dir == null || !dir.exists() || !dir.isDirectory() || dir.getName().equals(excludeName))
            return;
        for (File file : dir.listFiles()) {
            if (file.isDirectory() && file.getName().contains(excludeOtherFile)) {
                // deleteDirWithFile returns at once for a directory named exactly excludeName; the
                // delete after it then removes the matched directory only if it ended up empty.
                deleteDirWithFile(file, excludeName); // 递规的方式删除文件夹
                file.delete();
            }
        }
    }

    /**
     * <p>功能描述:删除目录下所有文件</p>
     *
     * @param isSelf 是否删除自己
     */
    public static void deleteFiles(File dir, boolean isSelf) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete(); // 删除所有文件
            else if (file.isDirectory()) {
                // Unlike deleteDirWihtFile, each immediate subdirectory gets a delete attempt even
                // when isSelf is false, but deeper directories are kept then, so dir/a/b/x.so
                // loses x.so while a and b survive; with true everything below dir goes. dir
                // itself always remains.
                deleteDirWihtFile(file, isSelf); // 递规的方式删除文件夹
                file.delete();
            }
        }
    }

    /**
     * <p>功能描述:获取指定 ClassLoader所加载运行的.so的cpu架构</p>
     * <p>(1)先通过反射读取ClassLoader的pathList.nativeLibraryDirectories判断 </p>
     * <p>(2)失败时再通过ClassLoader.toString的结果判断 </p>
     *
     * @param clsloader android.content.Context.getClassLoader 方法返回参数
     *                  例如 Context..getClassLoader.toString 结果为："dalvik.system.PathClassLoader[DexPathList[[zip file "/data/app/com.talmetec.test-2.apk"],
     *                  nativeLibraryDirectories=[/data/app/com.talmetec.test-2/lib/arm64, /vendor/lib64, /previous/app/com.talmetec.test-2/base.apk, /system/lib64]]]"
     * @return "armeabi" or "armeabi-v7a"
     */
    public static String getReleaseCPUAbi(ClassLoader clsloader) {
        // Default kept when the reflective lookup and the toString lookup both throw.
        String cpuAbi = "armeabi";

        // Each helper answers only armeabi-v7a or armeabi; anything else, including arm64 or x86
        // directories, ends as an exception. With the toString text shown above, which holds
        // lib/arm64, both lookups fail and the result is armeabi.
        try {
            cpuAbi = getReleaseCPUAbiFromPathList(clsloader);
        } catch (Exception e) {

            try {
                cpuAbi = getReleaseCPUAbiFromToString(clsloader);
            } catch (Exception e2) {

            }
        }
        //如果出现未知异常，则返回默认值
        if (TextUtils.isEmpty(cpuAbi)) {
            cpuAbi = "armeabi";
        }

        return cpuAbi;
    }

    private static String getReleaseCPUAbiFromPathList(ClassLoader clsloader) throws Exception {

        try {

            // Below API 14 nothing is read and the method ends in the final throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // findField walks up from the loader's runtime class, so the field may be declared
                // by a superclass; a missing field throws NoSuchFieldException to the caller.
                Field fpclass = PluginHelper.findField(clsloader, "pathList");
                Object pPathList = fpclass.get(clsloader);

                Field pNativelibdir = PluginHelper.findField(pPathList, "nativeLibraryDirectories");

                if (pNativelibdir != null) {

                    Object ppNativelibdir = pNativelibdir.get(pPathList);
                    if (ppNativelibdir != null) {
                        List<File> nativeLibraryDirecties = new ArrayList<>();
                        // The value is accepted as either a File array or a List; any other type
                        // leaves the empty list and the method throws.
                        if (ppNativelibdir instanceof File[]) {
                            nativeLibraryDirecties = Arrays.asList((File[]) ppNativelibdir);
                        }
                        if (ppNativelibdir instanceof List) {
                            nativeLibraryDirecties = (List<File>) ppNativelibdir;
                        }

                        if (nativeLibraryDirecties != null && nativeLibraryDirecties.size() > 0) {
                           //遍历所有路径，获得
                            for (int i = 0; i < nativeLibraryDirecties.size(); i++) {

                                // Elements are cast to File here, so a list holding other types
                                // throws ClassCastException, which getReleaseCPUAbi treats like
                                // any failure and falls back.
                                File path = nativeLibraryDirecties.get(i);
                                // The v7a test must come first because lib/armeabi is a prefix of
                                // lib/armeabi-v7a; the first directory that matches either wins.
                                String abi = path.getAbsolutePath();
                                //路径包含armeabi-v7a时返回armeabi-v7a，包含armeabi时返回armeabi
                                if (abi.contains("lib/armeabi-v7a")) {
                                    return "armeabi-v7a";
                                } else if (abi.contains("lib/armeabi")) {
                                    return "armeabi";
                                }

                            }

                        }
                    }

                }
            }

        } catch (Throwable t) {
            // Logs and rethrows unchanged, so the caller can still choose the fallback.
            t.printStackTrace();
            throw t;
        }

        throw new Exception("not found cpu abi");
    }

    private static String getReleaseCPUAbiFromToString(ClassLoader clsloader) throws Exception {

        try {

            // Relies on the loader's toString listing its native library directories as text, as
            // in the example above; the same ordered substring tests run over the whole string.
            String str = clsloader.toString();
            if (TextUtils.isEmpty(str)) {
                throw new Exception("not found cpu abi");
            }

            if (str.contains("lib/armeabi-v7a")) {
                return "armeabi-v7a";
            } else if (str.contains("lib/armeabi")) {
                return "armeabi";

            }

        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }

        throw new Exception("not found cpu abi");

    }

    /**
     * <p>功能描述:查找Object的属性名称</p>
     *
     * @param instance Object的元素
     * @param name     属性名称
     * @return Field                   返回类型
     */
    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        // Searches declared fields from the runtime class upward, since getDeclaredField ignores
        // inherited ones; the first class that declares the name wins and its field is made
        // accessible before return.
        for (Class clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);

                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }

                return field;

            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            }
        }

        // Thrown only after every class up to Object has been checked without a match.
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    /**
     * <p>功能描述:获取CPU架构</p>
     * ro.product.cpu.abi  armeabi-v7a
     * ro.product.cpu.abi2 armeabi-v7a
     * ro.product.cpu.abi  arm64-v8a
     * ro.product.cpu.abi2 armeabi-v7a
     *
     * @return String    返回类型
     */
    public static String getCPUABI() {
        if (CPUABI == null) {
            Process process = null;
            BufferedReader bufferedReader = null;
            try {
                // Runs the getprop tool and reads only the first output line, e.g. arm64-v8a.
                process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                // readLine gives null on empty output; the contains call then throws and the catch
                // stores armeabi.
                String result = bufferedReader.readLine();
                // x86 is tested first and by substring, so x86_64 also maps to x86; arm64-v8a and
                // armeabi-v7a map to themselves and anything else to armeabi.
                if (result.contains("x86")) {
                    CPUABI = "x86";
                } else if (result.contains("arm64-v8a")) {
                    CPUABI = "arm64-v8a";
                } else if (result.contains("armeabi-v7a")) {
                    CPUABI = "armeabi-v7a";
                } else {
                    CPUABI = "armeabi";
                }

            } catch (Exception e) {
                //异常默认armeabi
                CPUABI = "armeabi";
            } finally {
                // The reader is closed and the process destroyed whether or not the read
                // succeeded.
                FileHelper.closeIO(bufferedReader);
                if (process != null) {
                    process.destroy();
                }
            }
        }
        return CPUABI;
    }

}
