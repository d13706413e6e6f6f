/*
 * File and stream helpers built around one chunked copy loop: they read an asset into a string,
 * copy a Uri into a private file, delete files only under the app's own directories, and check
 * whether a media URL still resolves. Paths are made canonical before the app-directory test, so a
 * path whose .. segments lead out of those directories is rejected. The public methods return null
 * or false on failure instead of throwing.
 */
package cn.zendenia.light.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.zendenia.light.EdgeApplication;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 文件与流的工具方法。
 */
public class IOUtils {

    private static final String COPY_PREFIX = "copy_";

    /**
     * 关闭流，null 忽略；关闭失败只打印异常。
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // A failed close is only printed; the caller receives no signal.
            e.printStackTrace();
        }
    }

    /**
     * 关闭流，null 和任何异常都忽略。
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Catches Exception rather than just IOException, so runtime errors from close are
        // swallowed too.
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 读取 assets 中的文本文件（UTF-8），文件不存在或读取失败时返回 null。
     */
    public static String readAssetFileContent(String assetPath) {
        InputStream in = null;
        try {
            in = EdgeApplication.getInstance().getAssets().open(assetPath);
            // The whole asset is collected before decoding, so multi-byte UTF-8 characters are
            // never split across buffer reads.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing asset raises FileNotFoundException, a subclass of IOException, so it also
            // ends here as null.
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 把 uri 指向的内容复制到 dir（为 null 时用应用的私有目录）下的新文件，返回该文件；失败返回 null。
     */
    public static File copyUriToFile(Context context, Uri uri, File dir) {
        if (uri == null) {
            return null;
        }
        if (dir == null) {
            // The default is internal files storage, one of the roots isInAppDir accepts, so
            // copies made there can later be removed by deleteFile.
            dir = context.getFilesDir();
        }
        // exists is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The name is the prefix, the current time in milliseconds and the extension, for example
        // copy_<millis>.jpg for an image/jpeg content Uri.
        File file = new File(dir, COPY_PREFIX + System.currentTimeMillis() + getExtension(context, uri));
        InputStream in = null;
        OutputStream out = null;
        try {
            // A Uri with no scheme, such as one parsed from a bare path, is read as a plain file;
            // any other scheme goes through the ContentResolver.
            if (uri.getScheme() == null) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            // openInputStream may return null instead of throwing, for example when the provider
            // has crashed.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            copy(in, out);
            out.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // The output is closed before the partial file is deleted, and out is set to null so
            // that finally does not close it a second time.
            closeQuietly(out);
            out = null;
            file.delete();
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 只删除应用自己目录（files、cache 及其外部目录）中的副本；相册原图、raw 资源、assets 和
     * 其它位置的文件都不删除。返回是否删除了文件。
     */
    public static boolean deleteFile(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        String path;
        // A file: URL is decoded by Uri, so escapes such as %20 become real characters; an
        // absolute path is taken as it is.
        if (url.startsWith("file:")) {
            path = Uri.parse(url).getPath();
        } else if (url.startsWith("/")) {
            path = url;
        } else {
            // content://、android.resource:// 以及 assets 中的文件名
            return false;
        }
        // getPath is null for opaque forms such as file:abc.
        if (path == null) {
            return false;
        }
        try {
            File file = new File(path).getCanonicalFile();
            // isFile also refuses directories, so whole folders are never removed here.
            if (!file.isFile() || !isInAppDir(EdgeApplication.getInstance(), file)) {
                return false;
            }
            return file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 媒体是否存在：android.resource:// 查资源，content:// 尝试打开，其余按文件路径（可带 file: 前缀）。
     */
    public static boolean isMediaExists(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        Context context = EdgeApplication.getInstance();
        // A bare path parses with a null scheme and falls through to the last branch.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            return isResourceExists(context, uri);
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            AssetFileDescriptor fd = null;
            try {
                // Opening a read descriptor shows that the provider still serves the item and that
                // read access still holds; the descriptor is closed right away.
                fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                return fd != null;
            } catch (Exception e) {
                return false;
            } finally {
                closeQuietly(fd);
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath() != null && new File(uri.getPath()).isFile();
        } else {
            // Covers bare file paths; any other unrecognised scheme is also tested as a path.
            return new File(url).isFile();
        }
    }

    private static boolean isResourceExists(Context context, Uri uri) {
        try {
            String pkg = uri.getAuthority();
            // An authority naming another package loads that app's resources, which throws
            // NameNotFoundException when it is not installed; the catch turns that into false.
            Resources resources = pkg == null || pkg.equals(context.getPackageName())
                    ? context.getResources()
                    : context.getPackageManager().getResourcesForApplication(pkg);
            List<String> segments = uri.getPathSegments();
            if (segments.size() == 1) {
                // android.resource://pkg/id
                return resources.getResourceName(Integer.parseInt(segments.get(0))) != null;
            } else if (segments.size() == 2) {
                // android.resource://pkg/type/name
                return resources.getIdentifier(segments.get(1), segments.get(0), pkg) != 0;
            }
        } catch (Exception e) {
            return false;
        }
        // Zero segments or more than two are not a recognised resource form.
        return false;
    }

    /**
     * The external directories are null when shared storage is unavailable, which is why the loop
     * skips null entries.
     */
    private static boolean isInAppDir(Context context, File file) throws IOException {
        File[] dirs = {context.getFilesDir(), context.getCacheDir(),
                context.getExternalFilesDir(null), context.getExternalCacheDir()};
        String path = file.getPath();
        for (File dir : dirs) {
            // The appended separator stops a sibling such as files_old from matching files; file
            // is already canonical, so both sides compare in the same form.
            if (dir != null && path.startsWith(dir.getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private static String getExtension(Context context, Uri uri) {
        String ext = null;
        try {
            // getType may be null or may throw for non-content Uris; in either case the name-based
            // fallback below is used.
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        } catch (Exception ignored) {
        }
        if (ext == null) {
            String name = uri.getLastPathSegment();
            // Requiring a dot after index 0 skips names without a dot and hidden names, so
            // photo.jpg yields jpg while .nomedia yields nothing.
            if (name != null && name.lastIndexOf('.') > 0) {
                ext = name.substring(name.lastIndexOf('.') + 1);
            }
        }
        // Returns the extension with its leading dot, or an empty string so the copied file simply
        // has no extension.
        return StringUtils.isBlank(ext) ? "" : "." + ext;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks until read returns -1; neither stream is closed here, because
        // callers own both.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
