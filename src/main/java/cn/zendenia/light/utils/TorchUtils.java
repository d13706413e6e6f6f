/*
 * Blinks the back camera's flash on a background thread, switching torch mode on and off a set
 * number of times at 500 ms intervals. The static methods are synchronized and keep at most one
 * FlashThread. Starting a new flash first stops the old one, and stopFlash stops it and then turns
 * the torch off from the calling thread. The loop ends early when it is stopped or when a torch
 * call fails, and it tries to turn the torch off if it had left it on.
 */
package cn.zendenia.light.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import cn.zendenia.light.EdgeApplication;

public class TorchUtils {

    private static FlashThread flashThread;

    /**
     * count is the number of switches, not blinks: 10 gives five on phases and five off phases,
     * about 5 s in all.
     */
    public synchronized static void startFlash(int count) {

        if (flashThread != null) {
            flashThread.stop();
        }

        flashThread = new TorchUtils.FlashThread();
        flashThread.count = count;
        flashThread.start();
    }

    public static synchronized void startFlash() {
        startFlash(10);
    }

    public static synchronized void stopFlash() {
        if (flashThread != null) {
            flashThread.stop();
            flashThread = null;
        }
        torch(false);
    }

    private static class FlashThread {
        private int count = 10;
        private long sleepTime = 500;
        /**
         * Volatile because stop() writes it from the caller's thread while doLoop reads it on the
         * worker thread.
         */
        private volatile boolean go;
        private Thread thread;

        void start() {
            go = true;
            thread = new Thread() {
                @Override
                public void run() {
                    doLoop();
                }
            };
            thread.start();
        }

        private void doLoop() {

            int times = 0;
            boolean torchOn = false;
            try {
                // With an odd count the last switch leaves the torch on; for example, 3 gives on,
                // off, on, and the finally block then turns it off.
                while (times < count && go) {
                    if (!torchOn) {
                        torchOn = true;
                    } else {
                        torchOn = false;
                    }
                    // Only a failure clears go here; a stop() during the call must stay in force.
                    if (!torch(torchOn)) {
                        go = false;
                    }
                    try {
                        // An interrupt from stop() ends this sleep early; go is already false by
                        // then, so the loop exits after counting this step.
                        Thread.sleep(sleepTime);
                    } catch (Exception ex) {
                        // 被打断就不管了，直接停止
                    }
                    times++;
                }
            } finally {
                if (torchOn) {
                    torch(false);
                }
            }
        }


        void stop() {
            go = false;
            if (thread != null) {
                // Interrupting wakes the worker from its sleep, so the stop takes effect without
                // waiting out the 500 ms.
                thread.interrupt();
            }
        }
    }


    /**
     * Sets the torch on every back-facing camera that reports a flash. Returns true even when no
     * camera matches or there is no camera service. On any throwable it shows a toast and returns
     * false, and that false makes doLoop stop.
     */
    private static boolean torch(boolean on) {
        try {
            CameraManager cam = (CameraManager) EdgeApplication.getInstance().getSystemService(Context.CAMERA_SERVICE);

            String[] cameraIdArray = cam != null ? cam.getCameraIdList() : new String[0];
            int len = cameraIdArray.length;

            for (int i = 0; i < len; i++) {
                String cameraId = cameraIdArray[i];

                CameraCharacteristics characteristics = cam.getCameraCharacteristics(cameraId);

                Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

                Integer lensDir = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (flashAvailable != null && flashAvailable && lensDir != null && lensDir == CameraCharacteristics.LENS_FACING_BACK) {
                    cam.setTorchMode(cameraId, on);
                }
            }
            return true;
        } catch (Throwable ex) {
            EdgeUtils.showToast(EdgeApplication.getInstance(), "摄像头被占用，打开闪光灯失败");
            return false;
        }

    }

}
