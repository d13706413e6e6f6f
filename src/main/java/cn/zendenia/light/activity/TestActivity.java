package cn.zendenia.light.activity;

import android.app.Activity;

/**
 * 测试页面
 */
public class TestActivity extends Activity {
}
