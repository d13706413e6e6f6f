/*
 * Runs a full-screen music page that shows an edge light, a clock, the current song's title and
 * artist, blurred album art and an optional FFT spectrum. onCreate registers an unlock receiver
 * that closes the page, and it finishes early if no music draw config exists. Otherwise it builds
 * the views and starts a background thread. Each second that thread counts the seconds in a row
 * with no music and posts clock and song refreshes to the UI thread. When the spectrum is on and
 * RECORD_AUDIO is granted, doInit attaches a Visualizer whose FFT frames feed both spectrumView
 * and the edge view's energy. onDestroy unregisters the receiver, stops the thread and releases
 * the visualizer.
 */
package cn.zendenia.light.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadata;
import android.media.audiofx.Visualizer;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendenia.light.NotificationListener;
import cn.zendenia.light.R;
import cn.zendenia.light.data.EdgeConfig;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.MusicUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.view.FuckView;
import cn.zendenia.light.view2.surface.AppEdgeView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 音乐闪光 & 带频谱配置 Activity
 * 支持自动隐藏播放控制界面，点击显示
 */
public class MusicActivity extends FullScreenActivity {

  /**
   * The delay is in milliseconds. Only initViews schedules it, so the overlay hides on its own
   * once, and later taps toggle it with no timer.
   */
  private static final long AUTO_HIDE_DELAY = 3000;  // 3秒后自动隐藏

  /**
   * This is static, so it holds the resumed state of whichever instance last ran onResume or
   * onPause.
   */
  public static boolean showing = false;

  private FuckView spectrumView;
  private EdgeConfig config = EdgeConfig.getInstance();
  private DrawInfo drawInfo;

  private AppEdgeView edgeView;
  private Visualizer visualizer;
  /**
   * Counts the poller's checks in a row that found no music playing. It is reset to 0 on any
   * playing check and is written only by the poller thread.
   */
  private int pauseCount;

  private TextView clockText;
  private TextView dateText;
  private TextView songTitle;
  private TextView songArtist;
  private View musicContainer;
  private View musicView;  // 播放控制界面
  /**
   * Holds the last bitmap handed to setBlurredBackground, used for a reference comparison so the
   * same object is not blurred again on every one-second tick.
   */
  private Bitmap lastAlbumArt;

  /**
   * The poller thread reads this flag and onDestroy clears it on the UI thread, so volatile makes
   * that write visible to the loop.
   */
  private volatile boolean go;
  private Thread thread;

  // 广播接收器，用于监听屏幕解锁
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // ACTION_USER_PRESENT arrives once the user gets past the keyguard, so the page closes as
      // soon as the device is unlocked.
      if (Intent.ACTION_USER_PRESENT.equals(action)) {
        finish();
      }
    }
  };

  /**
   * The Chinese locale makes EEEE print the Chinese weekday name. The formatter is only used
   * inside the runnable that updateTime posts to the UI thread.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINESE);

  // 自动隐藏处理
  private Handler autoHideHandler = new Handler(Looper.getMainLooper());
  private Runnable autoHideRunnable = new Runnable() {
    @Override
    public void run() {
      hideMusicView();
    }
  };

  /**
   * 启动音乐Activity的静态方法
   */
  public static void show(Context context) {
    Intent intent = new Intent(context, MusicActivity.class);
    // NEW_TASK is needed because the caller's context may not be an Activity, as with a service or
    // a receiver.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i("lightdev", "music.onCreate");
    super.onCreate(savedInstanceState);

    //监听屏幕解锁
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_USER_PRESENT);
    // On Android 14 and later the receiver is registered with an explicit not-exported flag, and
    // system broadcasts such as USER_PRESENT still reach it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }

    //音乐配置
    EdgeConfig.ConfigDrawInfo musicDrawInfo = config.getMusicDrawInfo();
    // The receiver is registered before these early returns, so onDestroy's unregisterReceiver
    // always has a matching registration even when the page finishes before any view or thread
    // exists.
    if (musicDrawInfo == null) {
      finish();
      return;
    }
    drawInfo = musicDrawInfo.getDrawInfo();
    if (drawInfo == null) {
      finish();
      return;
    }
    StatUtils.onFlash("音乐闪光-" + musicDrawInfo.getName());

    setContentView(R.layout.music_container);
    initViews();

    // This fills the clock right away instead of waiting for the poller's first one-second sleep.
    updateTime();

    //检查音乐是否播放完
    go = true;
    thread = new Thread() {
      @Override
      public void run() {
        // Trace: with music stopped, pauseCount reaches 11 on the eleventh check, about 11 s in,
        // and finish is called. continue skips the refresh, and while the counter stays above 10
        // finish is called again each pass until onDestroy clears go.
        while (go) {
          try {
            Thread.sleep(1000);
            if (MusicUtils.isMusicPlaying(MusicActivity.this)) {
              pauseCount = 0;
            } else {
              pauseCount++;
            }
            if (pauseCount > 10) {
              //暂停超过10秒，自动关闭
              finish();
              continue;
            }
            updateTime();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    };
    thread.start();

    // 检查频谱功能是否需要录音权限
    checkPermissionAndInit();
  }

  /**
   * 检查录音权限并初始化频谱
   */
  private void checkPermissionAndInit() {
    // With the spectrum off, no permission is asked and no Visualizer is ever created.
    if (!config.isShowSpectrum()) {
      return; // 不需要频谱，直接返回
    }

    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
        != PackageManager.PERMISSION_GRANTED) {
      // The request is asynchronous, and its result comes back through onRequestPermissionsResult
      // with the same request code 1001.
      requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
    } else {
      // 已授权，直接初始化
      doInit();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1001) {
      // An empty grantResults array, as when the request is cancelled, is treated the same as a
      // denial.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // 权限已授予，初始化频谱
        doInit();
      } else {
        // 权限被拒绝，显示提示
        Toast.makeText(this, R.string.spectrum_not_available, Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void updateTime() {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        // The colon blinks with the one-second tick. At 09:05:14 the clock shows "09:05" and at
        // 09:05:15 it shows "09 05".
        String colon = second % 2 == 0 ? ":" : " ";
        if (clockText != null) {
          clockText.setText(String.format(Locale.getDefault(), "%02d%s%02d", hour, colon, minute));
        }

        if (dateText != null) {
          dateText.setText(dateFormat.format(calendar.getTime()));
        }

        // Song info is refreshed on the same one-second tick, also on the UI thread.
        updateSongInfo();
      }
    });
  }

  private void updateSongInfo() {
    try {
      MediaSessionManager msm = (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
      if (msm == null) {
        return;
      }

      ComponentName componentName = new ComponentName(this, NotificationListener.class);
      // getActiveSessions needs this listener component to have notification access, otherwise it
      // throws SecurityException. The empty catch below swallows that and leaves the song fields
      // as they were.
      List<MediaController> controllers = msm.getActiveSessions(componentName);
      if (controllers.isEmpty()) {
        return;
      }

      // The first controller in the PLAYING state wins, otherwise the first session is used. For
      // example, [paused A, playing B] picks B, and [paused A, paused B] picks A.
      MediaController targetController = null;
      for (MediaController controller : controllers) {
        if (controller.getPlaybackState() != null &&
            controller.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
          targetController = controller;
          break;
        }
      }
      if (targetController == null) {
        targetController = controllers.get(0);
      }

      MediaMetadata metadata = targetController.getMetadata();
      if (metadata == null) {
        return;
      }

      String title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
      String artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);

      // A null title or artist leaves the earlier text in place rather than blanking it.
      if (songTitle != null && title != null) {
        songTitle.setText(title);
      }
      if (songArtist != null && artist != null) {
        songArtist.setText(artist);
      }

      // ALBUM_ART is preferred, with the general ART key as a fallback.
      Bitmap albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
      if (albumArt == null) {
        albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
      }
      // A background photo chosen in the music settings wins over the album art.
      if (albumArt != null && musicContainer != null && StringUtils.isBlank(config.getMusicImage())) {
        setBlurredBackground(albumArt);
      }

    } catch (Exception e) {
    }
  }

  private void setBlurredBackground(Bitmap albumArt) {
    // lastAlbumArt is updated before the blur runs, so if the blur throws, the same bitmap is not
    // tried again on later ticks.
    if (albumArt == lastAlbumArt) {
      return;
    }
    lastAlbumArt = albumArt;

    RenderScript rs = null;
    try {
      // The art is scaled to 100 px wide and keeps its aspect ratio, so 500x400 gives a scale of
      // 0.2 and a 100x80 bitmap. Radius 25 is ScriptIntrinsicBlur's upper limit, and the small
      // size makes the blur look stronger once stretched to fill the container.
      int targetWidth = 100;
      float scale = (float) targetWidth / albumArt.getWidth();
      int targetHeight = (int) (albumArt.getHeight() * scale);
      Bitmap scaledArt = Bitmap.createScaledBitmap(albumArt, targetWidth, targetHeight, true);

      rs = RenderScript.create(this);
      Allocation input = Allocation.createFromBitmap(rs, scaledArt);
      Allocation output = Allocation.createTyped(rs, input.getType());

      ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
      blur.setRadius(25f);
      blur.setInput(input);
      blur.forEach(output);

      // The blurred pixels are copied back into scaledArt in place.
      output.copyTo(scaledArt);

      rs.destroy();
      // rs is nulled after destroy so that the catch block cannot destroy it a second time.
      rs = null;

      Bitmap darkenedBitmap = Bitmap.createBitmap(scaledArt.getWidth(), scaledArt.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(darkenedBitmap);
      canvas.drawBitmap(scaledArt, 0, 0, null);
      // A mostly opaque black layer is drawn over the blurred art to darken it.
      canvas.drawColor(0xB3000000);

      BitmapDrawable drawable = new BitmapDrawable(getResources(), darkenedBitmap);
      // This replaces whatever background the container had. The configured-image check in
      // updateSongInfo is what keeps a chosen photo from being replaced.
      musicContainer.setBackground(drawable);

    } catch (Exception e) {
      if (rs != null) {
        rs.destroy();
      }
    }
  }

  /**
   * 显示播放控制界面（带淡入动画）
   */
  private void showMusicView() {
    if (musicView == null) return;

    // 取消之前的隐藏动画
    musicView.clearAnimation();

    // 淡入动画
    AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
    fadeIn.setDuration(300);
    // The view must be VISIBLE before the fade starts, or the fade-in would not be drawn.
    musicView.setVisibility(View.VISIBLE);
    musicView.startAnimation(fadeIn);
  }

  /**
   * 隐藏播放控制界面（带淡出动画）
   */
  private void hideMusicView() {
    // When the overlay is already hidden, for example by a tap before the 3 s timer fires, the
    // pending auto-hide does nothing.
    if (musicView == null || musicView.getVisibility() != View.VISIBLE) return;

    musicView.clearAnimation();

    AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
    fadeOut.setDuration(300);
    fadeOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) { }

      @Override
      public void onAnimationEnd(Animation animation) {
        // GONE is only set after the 300 ms fade ends, so the overlay stays drawn while it fades.
        musicView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) { }
    });
    musicView.startAnimation(fadeOut);
  }

  /**
   * 启动自动隐藏定时器
   */
  private void scheduleAutoHide() {
    // Removing first keeps at most one pending hide in the queue.
    autoHideHandler.removeCallbacks(autoHideRunnable);
    autoHideHandler.postDelayed(autoHideRunnable, AUTO_HIDE_DELAY);
  }

  /**
   * 延迟初始化频谱
   */
  private void doInit() {
    // Reached from both the permission-granted path and the direct path. The page, the config and
    // spectrumView are checked again when the delayed task runs.
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      try {
        // The task runs 300 ms later, by which time the page may have been destroyed or the config
        // changed.
        if(isDestroyed()) return;
        if(!config.isShowSpectrum()) return;
        if(spectrumView == null) return;
        // If doInit runs twice, the old capture is released so that only one Visualizer stays
        // attached.
        if (visualizer != null) {
          visualizer.release();
        }
        // Session 0 attaches to the global output mix, which needs RECORD_AUDIO. If creation
        // fails, the catch hides the spectrum and shows a toast.
        visualizer = new Visualizer(0);
        // Arguments: the maximum capture rate, no waveform capture and FFT capture on, so only
        // onFftDataCapture gets data.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
          @Override
          public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // 不处理波形
          }

          @Override
          public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            // 更新频谱视图
            spectrumView.updateVisualizer(fft);

            // 计算音乐能量并更新边缘灯效
            if (edgeView != null) {
              // The energy is clamped to 0..1 by calculateEnergy before it reaches the edge view.
              edgeView.setMusicEnergy(calculateEnergy(fft));
            }
          }
        }, Visualizer.getMaxCaptureRate(), false, true);

        visualizer.setEnabled(true);
      } catch (Exception e) {
        e.printStackTrace();
        // 频谱初始化失败时隐藏频谱视图
        if (spectrumView != null) {
          spectrumView.setVisibility(View.GONE);
        }
        Toast.makeText(this, R.string.spectrum_not_available, Toast.LENGTH_SHORT).show();
      }
    }, 300); // 延迟300ms初始化
  }

  /**
   * Visualizer FFT bytes hold DC at index 0 and Nyquist at index 1, then real/imag pairs. The loop
   * starts at 2 to skip both, and for 64 or more bytes it averages bins 1..31 (i = 2..62, 31
   * pairs). For example, every bin at real 30, imag 40 gives a magnitude of 50, an RMS of 50 and
   * an energy of 0.5, and an RMS of 100 or more caps at 1.0.
   */
  private float calculateEnergy(byte[] fft) {
    int n = Math.min(64, fft.length);
    double sum = 0;
    for (int i = 2; i < n; i += 2) {
      double real = fft[i];
      double imag = fft[i + 1];
      double mag = Math.hypot(real, imag);
      sum += mag * mag;
    }
    // Math.max(1, ...) keeps the divisor non-zero for very short input: with 2 bytes the loop is
    // skipped and the result is 0 / 1 = 0.
    double rms = Math.sqrt(sum / Math.max(1, (n - 2) / 2));
    return Math.min(1.0f, (float) (rms / 100.0));
  }

  private void initViews() {
    FrameLayout container = findViewById(R.id.music_container);
    musicContainer = container;
    if (StringUtils.isNotBlank(config.getMusicImage())) {
      // decodeFile returns null for a missing or unreadable file, and the layout's own background
      // is then kept.
      Bitmap background = BitmapFactory.decodeFile(config.getMusicImage());
      if (background != null) {
        container.setBackground(new BitmapDrawable(getResources(), background));
      }
    }

    // The edge view is added first, so the control overlay added later is drawn above it in the
    // FrameLayout.
    View edgeView = initEdgeView();
    container.addView(edgeView, new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));

    musicView = initMusicView();
    FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    int margin = getResources().getDimensionPixelSize(R.dimen.music_margin);
    mp.leftMargin = margin;
    mp.rightMargin = margin;
    mp.topMargin = margin;
    mp.bottomMargin = margin;
    FrameLayout songImage = musicView.findViewById(R.id.song_image);
    // spectrumView stays null when the spectrum is off. doInit and the style button rely on that
    // check.
    if(config.isShowSpectrum()) {
      spectrumView = new FuckView(this);
      songImage.addView(spectrumView, FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    }

    container.addView(musicView, mp);

    // 点击屏幕切换显示/隐藏播放控制界面
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (musicView.getVisibility() == View.VISIBLE) {
          hideMusicView();
        } else {
          showMusicView();
        }
      }
    });

    // 初始化时启动自动隐藏
    scheduleAutoHide();
  }

  private View initEdgeView() {
    AppEdgeView edgeView = new AppEdgeView(this, DrawerManager.createDrawer(drawInfo, true));
    this.edgeView = edgeView;
    return edgeView;
  }

  private View initMusicView() {
    View view = View.inflate(this, R.layout.music, null);

    ImageView btnClose = view.findViewById(R.id.btn_close);
    ImageView previous = view.findViewById(R.id.previous);
    ImageView play = view.findViewById(R.id.play);
    ImageView next = view.findViewById(R.id.next);
    View clockLayout = view.findViewById(R.id.clock);

    // INVISIBLE keeps the controls' layout space, so hiding them does not shift the rest of the
    // overlay the way GONE would.
    if (config.isShowMusicControls()) {
      previous.setVisibility(View.VISIBLE);
      play.setVisibility(View.VISIBLE);
      next.setVisibility(View.VISIBLE);
    } else {
      previous.setVisibility(View.INVISIBLE);
      play.setVisibility(View.INVISIBLE);
      next.setVisibility(View.INVISIBLE);
    }

    if (config.isShowClock()) {
      clockLayout.setVisibility(View.VISIBLE);
    } else {
      clockLayout.setVisibility(View.INVISIBLE);
    }

    if (config.isShowClose()) {
      btnClose.setVisibility(View.VISIBLE);
    } else {
      btnClose.setVisibility(View.INVISIBLE);
    }

    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    previous.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MusicUtils.playPrevious(MusicActivity.this);
      }
    });

    play.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MusicUtils.playOrPause(MusicActivity.this);
      }
    });

    next.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MusicUtils.playNext(MusicActivity.this);
      }
    });

    View btnChangeStyle = view.findViewById(R.id.btn_change_style);
    btnChangeStyle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (spectrumView != null) {
          spectrumView.changeStyle();
          Toast.makeText(MusicActivity.this, "已切换频谱样式", Toast.LENGTH_SHORT).show();
        }
      }
    });

    // These references come from the inflated overlay, and updateTime and updateSongInfo still
    // null-check them before use.
    clockText = view.findViewById(R.id.clock_text);
    dateText = view.findViewById(R.id.date_text);
    songTitle = view.findViewById(R.id.song_title);
    songArtist = view.findViewById(R.id.song_artist);

    return view;
  }

  @Override
  protected void onResume() {
    Log.i("lightdev", "music.onResume");
    super.onResume();
    showing = true;
  }

  @Override
  protected void onPause() {
    KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    Log.i("lightdev", "music.onPause:"+km.inKeyguardRestrictedInputMode());
    super.onPause();

    showing = false;
  }

  @Override
  protected void onStop() {
    Log.i("lightdev", "music.onStop");
    super.onStop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // This drops any pending auto-hide so that it cannot run against a destroyed page.
    autoHideHandler.removeCallbacks(autoHideRunnable);
    unregisterReceiver(receiver);

    // go is cleared before the interrupt so that the woken thread exits instead of looping again.
    go = false;
    if(thread !=null) {
      thread.interrupt();
      thread = null;
    }
    if (visualizer != null) {
      // The visualizer is disabled before release, which stops FFT callbacks into spectrumView.
      visualizer.setEnabled(false);
      visualizer.release();
    }
  }
}
