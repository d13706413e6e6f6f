/*
 * Static helpers for an edge-lighting app. They switch off stored features whose permissions are
 * missing, build the sorted list of installed apps a user can light up, and load background images
 * and video sizes with rotation applied. They also convert units, read loosely typed render
 * settings, and read or write always-on-display system settings. The app list flows from
 * scanAppList through shouldShow, which may append package names to the shared static topList, and
 * then into sort, whose tie-break comparator ranks by position in that same list. isCurrentAOD
 * caches its answer in two static fields and recomputes it at most once per minute.
 */
package cn.zendenia.light.utils;

import android.app.Activity;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.adapter2.AppListAdapter;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.permission.EdgePermission;
import cn.zendenia.light.permission.PermissionUtils;

import com.alibaba.fastjson.JSON;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AODUtils {

  /**
   * Ordered priority list used by COMPARATOR: a smaller index sorts earlier. The static block
   * seeds it, and shouldShow appends to it during scans, so appended packages always rank after
   * the seeded ones.
   */
  private static List<String> topList = new ArrayList<>();

  static {
    topList.add("com.whatsapp");
    topList.add("com.facebook.katana");
    topList.add("com.twitter.android");
    topList.add("com.instagram.android");
    topList.add("com.tencent.mm");
    topList.add("com.tencent.mobileqq");
    topList.add("com.samsung.android.incallui");
    topList.add("com.android.incallui");
  }

  /**
   * Turns off each enabled feature whose permission list is not fully granted. The launcher light
   * is tied to the same flash-UI permission list as the flash UI itself. EdgeConfig is saved once
   * at the end and only when something changed, while CallConfig is saved immediately.
   */
  public static void refreshEnableStatus(Context context) {
    EdgeConfig config = EdgeConfig.getInstance();
    CallConfig callConfig = CallConfig.getInstance();
    boolean save = false;
    if (!hasAllPermissions(context, PermissionUtils.getFlashUiPermissions(context))) {
      if (config.isEnableFlashUi()) {
        config.setEnableFlashUi(false);
        save = true;
      }
    }
    if (!hasAllPermissions(context, PermissionUtils.getFlashNotifyPermissions(context))) {
      if (config.isEnableFlashNotify()) {
        config.setEnableFlashNotify(false);
        save = true;
      }
    }
    if (!hasAllPermissions(context, PermissionUtils.getFlashUiPermissions(context))) {
      if (config.isLauncherLightEnabled()) {
        config.disableLauncherLight();
        save = true;
      }
    }
    if (!hasAllPermissions(context, PermissionUtils.getCallPermissions(context))) {
      if (callConfig.isCallEnabled()) {
        callConfig.setCallEnabled(false);
        callConfig.save();
      }
    }
    if (save) {
      config.save();
    }
  }

  private static boolean hasAllPermissions(Context context, List<EdgePermission> permissions) {
    return PermissionUtils.hasAllPermission(context, permissions, true);
  }

  /**
   * The hide request is posted to WindowUtils.handler, so it runs later on that handler's thread
   * and reads the window token at that moment, not at call time.
   */
  public static void hideInputMethod(Context context, EditText editText) {
    WindowUtils.handler.post(new Runnable() {
      @Override
      public void run() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    });
  }

  /**
   * Any failure to open the settings screen, such as the activity not existing on the device, is
   * printed and swallowed, so callers get no signal.
   */
  public static void requestAOD(Activity activity) {
    try {
      requestAODParent(activity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * AOD是否正在显示
   */
  public static boolean isAODShowing(Context context) {
    // Reads a system setting where 1 means showing; an absent key counts as 0, so the answer is
    // false.
    return Settings.System.getInt(context.getContentResolver(), "aod_show_state", 0) == 1;
  }

  private static void requestAODParent(Activity activity) {
    Intent intent = new Intent();
    // Targets the lock-screen settings activity of the platform settings app by explicit component
    // name.
    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$LockscreenSettingsActivity"));
    activity.startActivity(intent);
  }

  /**
   * The draw info travels as a JSON string extra, so it must be written with putDrawInfo under the
   * same extra name.
   */
  public static DrawInfo getDrawInfo(Intent intent, String extraName) {
    return DrawInfo.fromJson(intent.getStringExtra(extraName));
  }

  public static void putDrawInfo(Intent intent, String extraName, DrawInfo info) {
    intent.putExtra(extraName, info.toJson());
  }

  public static int getCurrentDisplayRotation() {
    return LightUtils.getRotation();

  }

  /**
   * Returns null when the package is not installed or its icon cannot be loaded, so callers must
   * handle null.
   */
  public static Drawable getDrawableOfPackage(String packageName) {
    try {
      return EdgeApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Below API 28 the call is unavailable, so Integer.MAX_VALUE is returned as a sentinel larger
   * than any real bucket value.
   */
  public static int getAppStandbyBucket() {
    if (Build.VERSION.SDK_INT >= 28) {
      UsageStatsManager m = (UsageStatsManager) EdgeApplication.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
      return m.getAppStandbyBucket();
    }
    return Integer.MAX_VALUE;
  }

  /**
   * Case-insensitive substring test, so for example "com.android.InCallUI" matches; null gives
   * false.
   */
  public static boolean maybeCalling(CharSequence info) {
    if (info != null) {
      return info.toString().toLowerCase().contains("incall");
    }
    return false;
  }

  /**
   * Filters the scan: skips this app itself and excluded packages. Package names containing
   * "incall" are accepted even without a launcher intent and are pinned into topList. Names
   * containing "messaging" are pinned but still need a launch intent to be shown. It is
   * synchronized because it mutates the static topList.
   */
  private static synchronized boolean shouldShow(Context context, String pkgName, PackageManager packageManager, ApplicationInfo appInfo) {
    if (pkgName.equals(context.getPackageName())) {
      return false;
    }
    if (LightUtils.shouldExclude(pkgName)) {
      return false;
    }
    if (maybeCalling(pkgName)) {
      if (!topList.contains(pkgName)) {
        topList.add(pkgName);
      }
      return true;
    }
    if (pkgName.contains("messaging")) {
      if (!topList.contains(pkgName)) {
        topList.add(pkgName);
      }
    }
    Intent intent = packageManager.getLaunchIntentForPackage(pkgName);
    return intent != null;
  }

  private static List<AppListAdapter.AppLightData> scanAllAppList(Context context, int type) {
    List<AppListAdapter.AppLightData> appList = new ArrayList<>();
    PackageManager packageManager = context.getPackageManager();
    // Which packages come back depends on package-visibility permission, which scanAppList logs
    // before scanning.
    List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    for (ApplicationInfo info : applicationInfos) {
      if (!shouldShow(context, info.packageName, packageManager, info)) {
        continue;
      }
      // Each kept app becomes unchecked data carrying its visible label and package name.
      appList.add(new AppListAdapter.AppLightData(type, String.valueOf(packageManager.getApplicationLabel(info)), info.packageName));
    }
    return appList;
  }

  /**
   * Merges the stored selections for this type into the fresh scan, then sorts. A stored entity
   * whose package is no longer installed or shown is ignored. For each entity only the first app
   * with an equal package name is marked checked and receives the stored draw info and id.
   */
  public static List<AppListAdapter.AppLightData> scanAppList(Context context, int type) {
    LogUtils.i("light_debug", "是否有权限:" + PermissionUtils.hasPermission(context, "android.permission.QUERY_ALL_PACKAGES"));
    List<AppListAdapter.AppLightData> appList = scanAllAppList(context, type);
    List<AppLightEntity> lights = DbManager.getInstance().listAppLight(type);
    if (CollectionUtils.isNotEmpty(lights)) {
      for (AppLightEntity entity : lights) {
        AppListAdapter.AppLightData light = null;
        Iterator<AppListAdapter.AppLightData> iterator = appList.iterator();
        while (iterator.hasNext()) {
          AppListAdapter.AppLightData data = iterator.next();
          if (data.getPackageName().equals(entity.getPackageName())) {
            light = data;
            break;
          }
        }
        if (light != null) {
          light.setChecked(true);
          light.setDrawInfo(entity.getDrawInfo());
          light.setId(entity.getId());
        }
      }
    }
    sort(appList);
    return appList;
  }

  /**
   * Checked apps first, since their weight of 100 beats 0, then COMPARATOR order inside each
   * group. For example, a checked app sorts before an unchecked app that is listed in topList.
   */
  public static void sort(List<AppListAdapter.AppLightData> appList) {
    Collections.sort(appList, new Comparator<AppListAdapter.AppLightData>() {
      @Override
      public int compare(AppListAdapter.AppLightData o1, AppListAdapter.AppLightData o2) {
        int weight1 = getWeight(o1);
        int weight2 = getWeight(o2);
        if (weight1 > weight2) {
          return -1;
        } else if (weight1 < weight2) {
          return 1;
        }
        return COMPARATOR.compare(o1, o2);
      }
    });
  }

  /**
   * If either package is in topList, both are ranked by index, and an unlisted one gets 99, so
   * listed packages win. With list size under 99, two unlisted packages never reach this branch.
   * Otherwise the order is plain lexicographic by package name.
   */
  private static final Comparator<AppListAdapter.AppLightData> COMPARATOR = new Comparator<AppListAdapter.AppLightData>() {
    @Override
    public int compare(AppListAdapter.AppLightData o1, AppListAdapter.AppLightData o2) {
      String left = String.valueOf(o1.getPackageName());
      String right = String.valueOf(o2.getPackageName());
      if (topList.contains(left) || topList.contains(right)) {
        int leftWeight = topList.contains(left) ? topList.indexOf(left) : 99;
        int rightWeight = topList.contains(right) ? topList.indexOf(right) : 99;

        return Integer.compare(leftWeight, rightWeight);
      }
      return left.compareTo(right);
    }
  };

  private static int getWeight(AppListAdapter.AppLightData data) {
    if (data.isChecked()) {
      return 100;
    } else {
      return 0;
    }
  }

  /**
   * Decodes a bitmap from the app's assets; any failure returns null, and the stream is closed in
   * every case.
   */
  private static Bitmap loadAssetsImage(String name) {
    InputStream inputStream = null;
    try {
      inputStream = EdgeApplication.getInstance().getAssets().open(name);
      return BitmapFactory.decodeStream(inputStream);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IOUtils.close(inputStream);
    }
    return null;
  }

  /**
   * Never returns null unless the fallback asset itself fails. A blank path, a decode failure or
   * an exception all end in the asset "raw_image1.jpg". Paths containing "raw_image" are read from
   * assets without EXIF rotation. Other paths are decoded from a file or content URI and rotated
   * by their EXIF degree.
   */
  public static Bitmap loadBitmap(String path) {
    Bitmap bitmap = null;
    if (StringUtils.isNotBlank(path)) {
      if (path.contains("raw_image")) {
        bitmap = loadAssetsImage(path);
      } else {
        try {
          // The EXIF degree is read before decoding because the decoded bitmap carries no
          // orientation data.
          int degree = getBitmapDegree(path);
          bitmap = loadImage(path);
          if (bitmap == null) {
            bitmap = loadAssetsImage("raw_image1.jpg");
            return bitmap;
          }
          LogUtils.i("light_debug", "image.width=" + bitmap.getWidth() + ",height=" + bitmap.getHeight() + ",degree=" + degree);
          if (degree != 0) {
            bitmap = rotateBitmapByDegree(bitmap, degree);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return bitmap == null ? loadAssetsImage("raw_image1.jpg") : bitmap;
  }

  /**
   * Returns the displayed size: for rotation 90 or 270 the width and height are swapped, so a
   * 1920x1080 stream rotated 90 gives (1080, 1920). Missing metadata makes parseInt throw, which
   * is caught, so the method returns null. The retriever is released in every case.
   */
  public static Point getVideoSize(String path) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      if (path.startsWith("file:")) {
        retriever.setDataSource(Uri.parse(path).getPath());
      } else {
        Uri uri = Uri.parse(path);
        retriever.setDataSource(EdgeApplication.getInstance(), uri);
      }
      int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
      int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
      int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
      LogUtils.i("light_debug", "width=" + width + ",height=" + height + ",rotation=" + rotation);
      if (rotation == 90 || rotation == 270) {
        int temp = width;
        width = height;
        height = temp;
      }
      return new Point(width, height);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
        // Ignore failures while cleaning up.
      }
    }
    return null;
  }

  /**
   * Scales a media size against the screen. It first tries to fit the screen width: target is the
   * height at full screen width. Example with screen 1080x2340 and size 1920x1080: target is 607.
   * With isWidth true, 1080 > 607, so the height becomes 2340 and the width becomes 4160, filling
   * the screen height and overflowing the width. With isWidth false, 607 fits, so the result is
   * 1080x607. With false, only a too-tall result is clamped: 1080x2400 becomes 1053x2340.
   */
  public static Point getRealSize(Point size, boolean isWidth) {
    Point screenSize = WindowUtils.getScreenSize();
    int target = (int) ((1.0d * size.y * screenSize.x) / size.x);
    int width = screenSize.x;
    if (isWidth) {
      if (width > target || target < screenSize.y) {
        target = screenSize.y;
        width = (int) ((1.0d * size.x * screenSize.y) / size.y);
      }
    } else {
      if (target > screenSize.y) {
        target = screenSize.y;
        width = (int) ((1.0d * size.x * screenSize.y) / size.y);
      }
    }
    return new Point(width, target);
  }

  /**
   * Paths with the "file:" scheme are decoded directly from disk; anything else goes through the
   * content resolver. Both return null when the data is not a decodable image.
   */
  public static Bitmap loadImage(String path) throws IOException {
    if (path.startsWith("file:")) {
      return BitmapFactory.decodeFile(Uri.parse(path).getPath());
    } else {
      Uri uri = Uri.parse(path);
      try (InputStream in = EdgeApplication.getInstance().getContentResolver().openInputStream(uri)) {
        return BitmapFactory.decodeStream(in);
      }
    }
  }

  /**
   * Only the pure 90, 180 and 270 EXIF rotations are mapped. Flips, transposes, a null path and
   * any read failure all yield 0, meaning no rotation.
   */
  public static int getBitmapDegree(String path) {
    if (path == null) {
      return 0;
    }
    int degree = 0;
    // 从指定图片读取EXIF信息
    InputStream inputStream = null;
    try {
      if (path.startsWith("file:")) {
        inputStream = new FileInputStream(Uri.parse(path).getPath());
      } else {
        Uri uri = Uri.parse(path);
        inputStream = EdgeApplication.getInstance().getContentResolver().openInputStream(uri);
      }
      ExifInterface exifInterface = new ExifInterface(inputStream);
      // 获取图片的旋转信息
      int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_90:
          degree = 90;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          degree = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_270:
          degree = 270;
          break;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      IOUtils.closeQuietly(inputStream);
    }

    return degree;

  }

  /**
   * On success the original bitmap is recycled, so the caller must not use it after the call. If
   * createBitmap runs out of memory, or hands back the same object, the original is returned
   * unrecycled.
   */
  public static Bitmap rotateBitmapByDegree(Bitmap originBitmap, int degree) {
    // 根据旋转角度，生成旋转矩阵
    Matrix matrix = new Matrix();
    matrix.postRotate(degree);
    // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
    Bitmap newBitmap = null;
    try {
      newBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }
    //避免失败后不重复回收了
    if (newBitmap == null) {
      newBitmap = originBitmap;
    }
    if (originBitmap != newBitmap) {
      originBitmap.recycle();
    }
    return newBitmap;
  }

  /**
   * Rounds the magnitude, then restores the sign, so rounding is symmetric. At density 2.75, 10
   * becomes 28 and -10 becomes -28.
   */
  public static int dp2px(int input) {
    Context context = EdgeApplication.getInstance();
    int result = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        Math.abs(input),
        context.getResources().getDisplayMetrics()) + 0.5F);
    return input >= 0 ? result : -result;
  }

  public static float dp2px(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, EdgeApplication.getInstance().getResources().getDisplayMetrics());
  }


  public static float px2dp(float pxValue) {

    // Uses the system display metrics, unlike the dp2px methods, which use the application's
    // resources.
    final float scale = Resources.getSystem().getDisplayMetrics().density;

    return pxValue / scale;

  }

  /**
   * The stored value must be a Number, or the cast throws. For example, a JSON integer 3 comes
   * back as 3.0f here.
   */
  public static float getExtraInfo(Map<String, Object> renderInfo, String key, float def) {
    return ((Number) getExtraInfo(renderInfo, key, (Number) def)).floatValue();
  }

  public static int getExtraInfo(Map<String, Object> renderInfo, String key, int def) {
    return ((Number) getExtraInfo(renderInfo, key, (Number) def)).intValue();
  }

  /**
   * Falls back to def when the map is null or the key is absent or mapped to null.
   */
  public static Object getExtraInfo(Map<String, Object> renderInfo, String key, Object def) {
    if (renderInfo == null) {
      return def;
    }
    Object value = renderInfo.get(key);
    if (value == null) {
      return def;
    }
    return value;
  }

  /**
   * Repeats the timings N times and appends timings[0] once more. N=2 with {100, 200} gives {100,
   * 200, 100, 200, 100}, and N=0 gives {100}. The timings array must not be empty.
   */
  public static int[] getRepeatTimes(int N, int[] timings) {
    int[] result = new int[N * timings.length + 1];
    int index = 0;
    for (int i = 0; i < N; i++) {
      for (int t : timings) {
        result[index] = t;
        index++;
      }
    }
    result[result.length - 1] = timings[0];
    return result;
  }

  public static boolean isBlank(String st) {
    if (st == null) {
      return true;
    }
    if (st.trim().length() == 0) {
      return true;
    }
    return false;
  }

  /**
   * Blank input and unparseable JSON both give null instead of an empty map.
   */
  public static Map<String, Object> parseMap(String extraRaw) {
    if (isBlank(extraRaw)) {
      return null;
    }
    try {
      return JSON.parseObject(extraRaw);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Writing system settings needs the write-settings permission. Failures are printed and ignored.
   * Tap-to-show mode is always reset to 0 whatever the requested state.
   */
  public static void setAODEnabled(Context context, boolean enabled) {
    try {
      //不管没有结果我们都继续
      ContentResolver contentResolver = context.getContentResolver();
      Settings.System.putInt(contentResolver, "aod_mode", enabled ? 1 : 0);
      Settings.System.putInt(contentResolver, "aod_tap_to_show_mode", 0);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when start equals end, including when both keys are absent, which callers treat
   * as no schedule, meaning always on.
   */
  private static int[] getAODSchedule(Context context) {
    ContentResolver contentResolver = context.getContentResolver();
    int scheduleStart = Settings.System.getInt(contentResolver, "aod_mode_start_time", 0);
    int scheduleEnd = Settings.System.getInt(contentResolver, "aod_mode_end_time", 0);
    if (scheduleStart == scheduleEnd) {
      return null;
    }

    return new int[]{scheduleStart, scheduleEnd};

  }

  public static boolean isAODEnabled(Context context) {
    int aodMode = Settings.System.getInt(context.getContentResolver(), "aod_mode", 0);
    return aodMode > 0;
  }

  /**
   * Cache for isCurrentAOD: elapsed-realtime of the last recomputation and its result.
   */
  private static long lastCheckScheduleTime = 0;
  private static boolean currentAOD = false;

  /**
   * Recomputes at most once per 60 s of elapsed realtime and otherwise returns the cached value.
   * The schedule bounds are compared with minutes since local midnight, both ends inclusive. When
   * start > end the window crosses midnight: start 1320 (22:00) and end 420 (07:00) make 23:30
   * (1410) and 06:00 (360) both count as on.
   */
  public static boolean isCurrentAOD(Context context) {
    long nowTime = SystemClock.elapsedRealtime();
    if (nowTime - lastCheckScheduleTime > 60 * 1000) {
      lastCheckScheduleTime = nowTime;
      if (isAODEnabled(context)) {
        int[] aodSchedule = getAODSchedule(context);
        if (aodSchedule == null) {
          currentAOD = true;
        } else {
          Date date = new Date(System.currentTimeMillis());
          int min = (date.getHours() * 60 + date.getMinutes());
          int start = aodSchedule[0];
          int end = aodSchedule[1];
          if (start < end) {
            currentAOD = min >= start && min <= end;
          } else { //<--另一种情况，跨天
            currentAOD = min >= start || min <= end;
          }
        }
      } else {
        currentAOD = false;
      }
    }
    return currentAOD;
  }
}
