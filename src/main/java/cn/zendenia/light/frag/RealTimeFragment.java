/*
 * Editor for a real-time flash entry. It loads a saved RealLightEntity by the id in its arguments,
 * or starts from defaults, then shows its text, two colors, text size and style preview for
 * editing. The colors live only as the background colors of their swatch views until OK is
 * pressed. Then prepareRealTimeEntity copies the view state into the entity, saves it through
 * DbManager and opens RealTimeLightActivity with its id. The style is edited in
 * LightConfigActivity and comes back through onActivityResult, which writes it straight into the
 * current entity. initViews runs in onCreateView, before onActivityCreated fills the views.
 */
package cn.zendenia.light.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.R;
import cn.zendenia.light.activity.CommonActivity;
import cn.zendenia.light.activity.RealTimeLightActivity;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.DbManager;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.view2.EdgeColorPicker;

/**
 * 展示“实时闪光”界面。
 */
public class RealTimeFragment extends BaseFragment {
	/**
	 * Bundle key for the database id of the entity to edit. A missing key or an id of 0 or below
	 * means a new entry.
	 */
	public static final String EXTRA_PARAM_ID = "_paramId";

	/**
	 * Request code that matches LightConfigActivity's style result in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1099;

	/**
	 * Entity being edited, assigned in onActivityCreated. Its style changes at once in
	 * onActivityResult, while text, colors and size are copied from the views only in
	 * prepareRealTimeEntity.
	 */
	private RealLightEntity current;

	private EditText editText;
	private SeekBar textSize;
	private View colorBorder;
	private View colorText;
	private ImageView styleView;

	/**
	 * 启动一个空的、新建的
	 */
	public static void launch(Context context) {
		CommonActivity.start(context, RealTimeFragment.class);
	}

	/**
	 * 启动，并通过Bundle传入要编辑的数据的id。
	 */
	public static void launch(Context context, RealLightEntity entity) {
		Bundle bundle = new Bundle();
		// Only the id is passed, and parseCurrentEntity reads the entity again from the database,
		// so it must already be saved with a positive id.
		bundle.putLong(EXTRA_PARAM_ID, entity.getId());

		CommonActivity.start(context, RealTimeFragment.class, bundle);
	}

	/**
	 * 启动在新的任务中，并通过Bundle传入要编辑的数据的id。
	 */
	public static void launchNewTask(Context context, RealLightEntity entity) {
		Bundle bundle = new Bundle();
		bundle.putLong(EXTRA_PARAM_ID, entity.getId());

		CommonActivity.startNewTask(context, RealTimeFragment.class, bundle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Whenever parseCurrentEntity returns null, editing starts from the defaults.
		RealLightEntity entity = parseCurrentEntity();
		if (entity == null) {
			entity = getDefaultEntity();
		}

		// 同步到View。要注意，不要修改了内部数据
		editText.setText(entity.getTextContent());
		colorText.setBackgroundColor(entity.getColorText());
		colorBorder.setBackgroundColor(entity.getColorBorder());
		// The progress value is the text size itself. The listener set in initViews logs an event
		// on each progress change, including this programmatic one when the value differs.
		textSize.setProgress(entity.getTextSize());
		styleView.setImageResource(DrawerManager.getPreviewResId(entity
				.getDrawInfo()));

		// Assigned after the views are filled. prepareRealTimeEntity creates a fresh entity only
		// if this is still null.
		this.current = entity;
	}

	/**
	 * 从Bundle中获取数据库对应的值。如果没有，那么返回null
	 */
	private RealLightEntity parseCurrentEntity() {
		Bundle argument = getArguments();
		if (argument != null) {
			long paramId = argument.getLong(EXTRA_PARAM_ID);
			// Bundle.getLong gives 0 for a missing key, so a bundle without the id also ends with
			// null.
			if (paramId > 0) {
				return DbManager.getInstance().findRealLightById(paramId);
			}
		}
		return null;
	}

	/**
	 * 没有传入数据时使用的默认数据。
	 */
	private RealLightEntity getDefaultEntity() {
		// Defaults: white text and border, size 40 and the drawer's default style. The text
		// content is left unset.
		RealLightEntity entity = new RealLightEntity();
		entity.setDrawInfo(DrawerManager.getDefaultDrawInfo());
		entity.setColorText(Color.WHITE);
		entity.setTextSize(40);
		entity.setColorBorder(Color.WHITE);

		return entity;
	}

	private void initViews(View rootLayout) {
		editText = rootLayout.findViewById(R.id.edit_text);
		textSize = rootLayout.findViewById(R.id.text_size);
		colorBorder = rootLayout.findViewById(R.id.color_border);
		colorText = rootLayout.findViewById(R.id.color_text);
		styleView = rootLayout.findViewById(R.id.style_view);

		textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				onEvent("拖动字体大小");
			}
		});

		colorBorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker writes the chosen color back as this view's background, which is
				// where prepareRealTimeEntity reads it.
				showColorPicker(v);
				onEvent("选择文字边框颜色");
			}
		});

		colorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorPicker(v);
				onEvent("选择文字颜色");
			}
		});

		styleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// current is set in onActivityCreated, so it is non-null by the time the user can
				// tap.
				LightConfigActivity.edit(RealTimeFragment.this,
						current.getDrawInfo(), REQUEST_CODE);
			}
		});

		View buttonOk = rootLayout.findViewById(R.id.btn_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving comes before the launch, so the id passed to launchById is read after
				// DbManager.save has handled the entity.
				prepareRealTimeEntity();

				RealTimeLightActivity.launchById(getActivity(), current.getId());
			}
		});
	}

	/**
	 * 从界面收集数据，并保存到数据库
	 */
	private void prepareRealTimeEntity() {
		if (current == null) {
			current = new RealLightEntity();
		}

		String content = editText.getText().toString();

		// 颜色取自各自View的背景
		int colorBorder = ((ColorDrawable) this.colorBorder.getBackground())
				.getColor();
		int colorText = ((ColorDrawable) this.colorText.getBackground())
				.getColor();
		int textSize = this.textSize.getProgress();
		current.setColorBorder(colorBorder);
		current.setColorText(colorText);
		current.setTextSize(textSize);
		current.setTextContent(content);

		// 保存这个数据到数据库
		DbManager.getInstance().save(current);
	}

	/**
	 * 事件发送
	 * 
	 * @param message
	 */
	private void onEvent(String message) {
		Activity activity = getActivity();
		// Falls back to the application context when getActivity returns null, so late callbacks
		// still have a context.
		Context context = activity == null ? EdgeApplication.getInstance()
				: activity;
		EdgeUtils.onEvent(context, message);
	}

	private void showColorPicker(final View target) {
		ColorDrawable drawable = (ColorDrawable) target.getBackground();
		// The picker opens on the swatch's current color.
		EdgeColorPicker picker = new EdgeColorPicker(drawable.getColor(),
				new EdgeColorPicker.ColorSelectedListener() {
					@Override
					public void onColorSelected(int color) {
						target.setBackgroundColor(color);
					}
				});
		picker.show(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_realtime, null);
		initViews(view);

		return view;
	}

	@Override
	public String getTitle(Context context) {
		return context.getResources().getString(R.string.flash_real_time);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and non-OK results are ignored, and a null DrawInfo leaves the style
		// unchanged.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			DrawInfo drawInfo = LightConfigActivity.getResult(data);

			if (drawInfo != null) {
				current.setDrawInfo(drawInfo);

				styleView.setImageResource(DrawerManager.getPreviewResId(drawInfo));
			}
		}
	}

	@Override
	protected String getName() {
		return "实时闪光";
	}

	@Override
	public RightBtnListener getRightBtnOnClickListener() {
		return null;
	}
}
