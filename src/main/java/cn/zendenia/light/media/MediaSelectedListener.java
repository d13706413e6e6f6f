/*
 * Callback receiving the Uri of the single medium the user picked.
 */
package cn.zendenia.light.media;

import android.net.Uri;

public interface MediaSelectedListener {
    void onMediaSelected(Uri uri);
}
