/*
 * Lists installed apps for one light type so the user can switch an edge light on or off per app
 * and edit each app's style. The app scan runs on a background thread and posts the adapter back
 * through the main handler. Search text filters that list by label, and a watcher keeps the filter
 * in step with typing. Checking an app saves its entity and unchecking deletes it, with a non-VIP
 * cap of one checked app. update and doChangeStyle are public, the adapter is handed this
 * fragment, and the edited style returns through onActivityResult.
 */
package cn.zendenia.light.frag2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import cn.zendenia.light.R;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.adapter2.AppListAdapter;
import cn.zendenia.light.adapter2.AppListAdapter.AppLightData;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.frag.BaseFragment;
import cn.zendenia.light.frag.RightBtnListener;
import cn.zendenia.light.helper.VipUtils;
import cn.zendenia.light.utils.AODUtils;
import cn.zendenia.light.utils.CollectionUtils;
import cn.zendenia.light.utils.WindowUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectAppFragment extends BaseFragment {

  private static final String EXTRA_LIGHT_TYPE = "_lightType";

  private ContentLoadingProgressBar progressBar;
  private ListView listView;
  private EditText searchText;
  private TextView searchCancel;

  /**
   * Full scan result, assigned on the scan thread and null until the first scan finishes. It is
   * the source list for every filter.
   */
  private List<AppLightData> dataList;
  private AppListAdapter adapter;

  private static final int REQUEST_CODE = 2013;
  /**
   * App whose style is being edited. It is set by doChangeStyle and read when the editor result
   * arrives, so a result relies on that call having come first.
   */
  private AppLightData currentData;

  public static void launch(Activity activity, int lightType) {
    Bundle bundle = new Bundle();
    bundle.putInt(EXTRA_LIGHT_TYPE, lightType);
    CommonActivity.start(activity, SelectAppFragment.class, bundle);
  }

  private int lightType;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = getArguments();
    if (bundle != null) {
      // A missing key falls back to notify; without any arguments lightType keeps its field
      // default.
      lightType = bundle.getInt(EXTRA_LIGHT_TYPE, AppLightEntity.LIGHT_TYPE_NOTIFY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.frag_tab_app_list, null);
    listView = view.findViewById(R.id.list_view);
    progressBar = view.findViewById(R.id.progress_bar);

    searchText = view.findViewById(R.id.search_text);
    searchCancel = view.findViewById(R.id.search_cancel);
    searchText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        if (searchCancel.getVisibility() != View.VISIBLE) {
          searchCancel.setVisibility(View.VISIBLE);
        }

        // Filters on every edit, including the setText("") in doCancel, which restores the full
        // list.
        doFilter(editable.toString());
      }
    });
    searchCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doCancel();
      }
    });

    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // A non-null dataList means a scan already ran. The list is re-sorted and redrawn in this
    // view instead of rescanned; a scan still posting its adapter hands it to this view itself.
    if (dataList == null) {
      loadApps();
    } else if (adapter != null) {
      AODUtils.sort(dataList);
      listView.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      DrawInfo drawInfo = LightConfigActivity.getResult(data);
      if (drawInfo != null) {
        // currentData is the row set by doChangeStyle; its entity is saved with the new style and
        // the list is redrawn.
        currentData.setDrawInfo(drawInfo);
        DbManager.getInstance().save(currentData.getEntity());
        adapter.notifyDataSetChanged();
      }
    }
  }

  public void doChangeStyle(AppLightData data) {
    currentData = data;
    LightConfigActivity.edit(SelectAppFragment.this, currentData.getDrawInfo(), REQUEST_CODE);
  }

  public void update(final AppLightData data) {
    if (data.isChecked()) {
      // The count includes data itself, which is already checked, so a non-VIP user can hold one
      // checked app. With one other app checked the count is 2, and the new check is undone.
      if (!VipUtils.isVip() && getCurrentAppCount() > 1) {
        // 设置为未选中，恢复之前的勾选状态
        data.setChecked(false);
        adapter.notifyDataSetChanged();

        // 切换到VIP功能
        VipUtils.doVipAction(getActivity(), new Runnable() {
          @Override
          public void run() {
            // 切换VIP后，继续添加新的光效
            data.setChecked(true);
            DbManager.getInstance().save(data.getEntity());
            adapter.notifyDataSetChanged();
          }
        });
      } else {
        DbManager.getInstance().save(data.getEntity());
      }
    } else {
      // Unchecking removes the stored entity, so the row's checked state and its database record
      // change together.
      DbManager.getInstance().delete(data.getEntity());
    }
  }

  private int getCurrentAppCount() {
    int count = 0;
    // A null or empty list, as before the scan finishes, counts zero.
    if (CollectionUtils.isEmpty(dataList)) return 0;

    for (AppLightData data : dataList) {
      if (data.isChecked()) {
        count++;
      }
    }
    return count;
  }

  private void loadApps() {
    // The activity is captured on the main thread before the scan starts, so the background code
    // does not call getActivity.
    final Activity activity = getActivity();
    progressBar.show();
    new Thread() {
      @Override
      public void run() {
        try {
          dataList = AODUtils.scanAppList(activity, lightType);

          // Adapter creation and setAdapter are posted to the main handler because views may only
          // be touched from the UI thread.
          WindowUtils.handler.post(new Runnable() {
            @Override
            public void run() {
              adapter = new AppListAdapter(activity, dataList, SelectAppFragment.this);
              listView.setAdapter(adapter);
              // Text typed while the scan ran filters the list now.
              doFilter(searchText.getText().toString());
            }
          });
        } finally {
          // Posted from finally, so the progress bar hides even if the scan throws.
          WindowUtils.handler.post(new Runnable() {
            @Override
            public void run() {
              progressBar.hide();
            }
          });
        }
      }
    }.start();
  }

  private void doFilter(String filter) {
    // Until the scan has listed the apps there is nothing to filter.
    if (adapter == null) {
      return;
    }
    List<AppLightData> filteredList = new ArrayList<>();
    // A blank query shows all apps. Otherwise matching is a case-insensitive substring test on the
    // label, so "cal" matches "Calendar", and the lowered filter is also handed to the adapter.
    if (AODUtils.isBlank(filter)) {
      filteredList.addAll(dataList);
    } else {
      filter = filter.toLowerCase();
      for (AppLightData data : dataList) {
        if (data.getLabel().toLowerCase().contains(filter)) {
          filteredList.add(data);
        }
      }
    }

    adapter.setDataList(filteredList, filter);
  }

  private void doCancel() {
    InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    // setText fires the watcher, which makes the cancel button visible again; hiding it only
    // afterwards keeps it hidden, so this order matters.
    searchText.setText("");
    searchCancel.setVisibility(View.INVISIBLE);
  }

  @Override
  protected String getName() {
    return "应用列表";
  }

  @Override
  public String getTitle(Context context) {
    // Only the UI type gets its own title; every other type uses the notify title.
    if (lightType == AppLightEntity.LIGHT_TYPE_UI) {
      return context.getString(R.string.flash_ui);
    } else {
      return context.getString(R.string.flash_notify);
    }
  }

  @Override
  public RightBtnListener getRightBtnOnClickListener(){
    return null;
  }

}
