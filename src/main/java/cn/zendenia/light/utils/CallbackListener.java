/*
 * Single-method callback through which the capture helper's fragment hands over an accepted
 * permission result.
 */
package cn.zendenia.light.utils;

import android.content.Intent;

interface CallbackListener {
    void onCallback(Intent data);
}
