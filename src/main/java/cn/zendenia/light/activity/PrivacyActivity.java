/*
 * Shows a privacy consent dialog with four buttons. Two open bundled HTML pages through
 * WebViewFragment.openUrl, cancel finishes with RESULT_CANCELED and OK finishes with RESULT_OK.
 * The activity implements PrivacyProvider itself and passes itself as the host activity when
 * opening either page.
 */
package cn.zendenia.light.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.zendenia.light.frag.WebViewFragment;
import cn.zendenia.light.helper.PrivacyProvider;
import cn.zendenia.light.lib.R;

/**
 * 通用 PrivacyActivity
 * 实现 PrivacyProvider 接口，提供隐私政策相关操作
 */
public class PrivacyActivity extends Activity implements PrivacyProvider {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.dialog_privacy);
    initViews();
  }

  /**
   * 初始化视图和按钮点击事件
   */
  private void initViews() {
    // 隐私政策按钮
    View btnPrivacy = findViewById(R.id.btn_privacy);
    btnPrivacy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doPrivacy();
      }
    });

    // 用户协议按钮
    View btnAgreement = findViewById(R.id.btn_agreement);
    btnAgreement.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doAgreement();
      }
    });

    // 取消按钮
    View btnCancel = findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closing the page with Back yields the same RESULT_CANCELED, because that is an
        // Activity's default result.
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    });

    // 确定按钮
    View btnOk = findViewById(R.id.btn_ok);
    btnOk.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doOk();
      }
    });
  }

  /**
   * 处理隐私政策查看
   */
  private void doPrivacy() {
    showPrivacy(this);
  }

  /**
   * 处理用户协议查看
   */
  private void doAgreement() {
    showAgreement(this);
  }

  /**
   * 确认隐私政策
   */
  private void doOk() {
    setResult(RESULT_OK);
    finish();
  }

  // ========== PrivacyProvider 接口实现 ==========

  @Override
  public void showPrivacy(Activity activity) {
    WebViewFragment.openUrl(activity, "file:///android_asset/privacy.html", "隐私政策");
  }

  @Override
  public void showAgreement(Activity activity) {
    WebViewFragment.openUrl(activity, "file:///android_asset/agreement.html", "用户协议");
  }
}
