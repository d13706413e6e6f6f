/*
 * Reacts to phone-state broadcasts by showing or removing a full-screen incoming-call overlay and
 * a camera flash. doPhoneStateChanged reads the call state: ringing schedules doIncomingCall 500
 * ms later on the shared handler, while idle or off-hook runs removeIfNeed, which cancels that
 * pending show, stops the flash and removes any overlay. doIncomingCall picks the look: a
 * per-contact draw setting first, then a configured type 3 drawn by LightUtils, otherwise a
 * CallView window added through WindowManager. The added window is kept in callView, so the next
 * ring or the end of the call can remove it.
 */
package cn.zendenia.light.view.call;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.CallConfigHelper;
import cn.zendenia.light.data.CallUser;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.utils.ConfigUtils;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.LightUtils;
import cn.zendenia.light.utils.StatUtils;
import cn.zendenia.light.utils.StringUtils;
import cn.zendenia.light.utils.TorchUtils;
import cn.zendenia.light.utils.WindowUtils;
import cn.zendenia.light.view2.call.CallView;

public class CallViewManager
{
    /**
     * Holds the current full-screen overlay, or null. It is written from the delayed runnable and
     * cleared in removeIfNeed or when the next ring removes the overlay, hence volatile.
     */
    private static volatile View callView = null;

    /**
     * The ringing broadcast's pending show, which removeIfNeed cancels when the call ends first.
     */
    private static Runnable pendingShow;

    public static void doPhoneStateChanged(Context context, Intent intent)
    {
        // This switch skips all handling, so an overlay already on screen is not removed either.
        if(ConfigUtils.disableFlashCall)
        {
            return;
        }

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephony == null) return;

        int callState;

        // On Android 12 and later the state is read only after the READ_PHONE_STATE check passes;
        // without the permission the broadcast is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            callState = telephony.getCallStateForSubscription();
        } else
        {
            callState = telephony.getCallState();
        }

        // Idle and off-hook both tear down the overlay and the flash.
        switch (callState)
        {
            case TelephonyManager.CALL_STATE_IDLE:  //挂机
                removeIfNeed(context);
                break;

            case TelephonyManager.CALL_STATE_RINGING:   //响铃

                final String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // A blank number ends handling, so nothing is scheduled for that broadcast.
                if (StringUtils.isBlank(incomingNumber)) return;

                if (CallConfig.getInstance().isCallEnabled())
                {
                    // The 500 ms delay and the stored runnable let an idle or off-hook state that
                    // arrives within that time cancel the show through removeIfNeed. The runnable
                    // uses the application context and catches exceptions, so a failure inside
                    // doIncomingCall is logged rather than thrown on the handler's thread.
                    WindowUtils.handler.postDelayed(pendingShow = new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                doIncomingCall(EdgeApplication.getInstance(), incomingNumber);
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, 500);

                }

                break;

            case TelephonyManager.CALL_STATE_OFFHOOK: //接听
                removeIfNeed(context);
                break;

            default:
                break;
        }
    }


    public synchronized static void removeIfNeed(Context context)
    {
        // The pending show is cancelled before clean-up, so a show that has not started yet cannot
        // add a window after this returns.
        WindowUtils.handler.removeCallbacks(pendingShow);
        TorchUtils.stopFlash();
        LightUtils.hideView();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Only the window this class added is removed here; views from LightUtils are handled by
        // hideView above.
        if (callView != null)
        {
            windowManager.removeViewImmediate(callView);
            callView = null;
        }
    }

    public static void doIncomingCall(Context context, final String phone)
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) return;

        // Any earlier overlay is taken down before a new one is chosen, so at most one CallView
        // window is tracked at a time.
        LightUtils.hideView();

        if (callView != null)
        {
            windowManager.removeViewImmediate(callView);
            callView = null;
        }

        StatUtils.onCommon("打开来电了");

        final CallConfig config = CallConfig.getInstance();

        if (config.isTorchEnabled())
        {
            TorchUtils.startFlash(100);
        }

        ContactLightEntity entity = null;

        // A failed lookup is logged and treated as having no contact entry, which falls back to
        // the global configuration.
        try
        {
            entity = DbManager.getInstance().findContactLightByPhone(phone);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // A contact-specific draw setting takes precedence over the global background type and
        // skips the CallView window.
        if (entity != null && entity.getDrawInfo() != null)
        {
            LightUtils.showCallView(context, entity.getDrawInfo());
            return;
        }

        // Background type 3 is drawn by LightUtils, not by a window from this class, so callView
        // stays null for that type.
        if (config.getBgType() == 3)
        {
            LightUtils.showCallView(context, config.getDrawInfo());
        } else
        {
            showCallViewNotTransparent(windowManager, config, context, phone);
        }
    }

    /**
     * Builds the CallView overlay window; the background type chooses its flags and the statistics
     * label, and the window is sized to the display's real size.
     */
    private static void showCallViewNotTransparent(WindowManager windowManager, CallConfig config, Context context, String phone)
    {
        if (StringUtils.isBlank(phone)) return;

        CallUser user = EdgeUtils.getCallUser(context, phone);

        CallView callView = new CallView(context,user);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Oreo onward an app overlay must use TYPE_APPLICATION_OVERLAY, so the system-error
        // type is used only on older releases.
        if (EdgeUtils.isOreo())
        {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else
        {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        // Types 2, 1, 4 and 5 set identical flags and differ only in their statistics label; these
        // windows take touches. Every other value, including 0, falls into the transparent
        // default.
        switch (config.getBgType())
        {
            case 2:
                StatUtils.onFlash("来电-黑屏");
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                break;
            case 1:
            case 4:
                if (config.getBgType() == 1)
                {
                    StatUtils.onFlash("来电-内置视频");
                } else
                {
                    StatUtils.onFlash("来电-本地视频");
                }
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                break;
            case 5:
                StatUtils.onFlash("来电-本地照片");
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                break;
            default:
                StatUtils.onFlash("来电-透明背景");
                // Transparent overlay: touches pass through to the call screen below
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        // RGBA_8888 gives the window an alpha channel, so transparent parts of CallView show what
        // lies below.
        params.format = PixelFormat.RGBA_8888;

        Point size = new Point();
        // getRealSize includes the system bar areas, so together with the layout flags the overlay
        // covers the whole physical screen.
        windowManager.getDefaultDisplay().getRealSize(size);


        params.width = size.x;
        params.height = size.y;
        params.gravity = Gravity.TOP;
        // addView can throw when overlays aren't permitted; when this is reached from the delayed
        // runnable, that exception is caught there.
        windowManager.addView(callView, params);
        // Stored once added, so removeIfNeed removes only a window that is there.
        CallViewManager.callView = callView;

        // Text styling from the configuration is applied only when CallView provides a text view.
        View callTextView = callView.getCallTextView();
        if (callTextView != null)
        {
            new CallConfigHelper(callTextView).updateView(config);
        }

        EdgeUtils.showExpiredInfoIfNeed();
    }


}
