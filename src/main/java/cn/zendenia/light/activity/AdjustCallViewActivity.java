/*
 * Lets the user restyle an incoming-call preview. Tapping the avatar, name, location, number or
 * either call button opens one shared adjust panel, whose seek bars, color swatch and style radios
 * edit a copy of the shared CallConfig. Each tap builds an AdjustHolder bound to that element and
 * an AdjustViewTextHelper that wires the panel's controls to it, then highlights the element.
 * Edits render live from the copy through CallConfigHelper. OK writes the touched fields back into
 * the shared config and saves it; Cancel, a tap on blank preview space, or opening another element
 * re-renders from the unchanged config.
 */
package cn.zendenia.light.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zendenia.light.R;
import cn.zendenia.light.data.CallConfig;
import cn.zendenia.light.data.CallConfigHelper;
import cn.zendenia.light.utils.EdgeUtils;
import cn.zendenia.light.utils.MyOnCheckedChangeListener;
import cn.zendenia.light.view.CircleImageView;
import cn.zendenia.light.view2.EdgeColorPicker;
import cn.zendenia.light.view2.RoundView;

/**
 * 通过调整当前来电界面的样式
 */
public class AdjustCallViewActivity extends FullScreenActivity {

    /**
     * The single editing panel reused by every element; its controls are rebound each time a new
     * AdjustViewTextHelper is built.
     */
    private View adjustView;
    /**
     * Preview of the call screen; CallConfigHelper renders into it, and a tap on its blank area
     * closes the open panel.
     */
    private View callTextView;

    private CircleImageView avatar;
    private TextView name, locate, phone;
    private ImageView reject, accept;

    private CallConfigHelper helper;
    /**
     * Shared, persisted settings; in this class only the doOk methods write to it, so it holds the
     * last confirmed state that doCancel restores.
     */
    private CallConfig config = CallConfig.getInstance();

    /**
     * Element currently highlighted; reject and accept are treated as one target.
     */
    private View currentClick;
    /**
     * Open panel session, or null; it is cancelled before another session opens.
     */
    private AdjustViewTextHelper currentHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust_call_view);

        callTextView = findViewById(R.id.call_view);
        adjustView = findViewById(R.id.adjust_call_view);

        // 调整布局点击什么都不做
        adjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        adjustView.setVisibility(View.GONE);

        avatar = callTextView.findViewById(R.id.avatar);
        name = callTextView.findViewById(R.id.name);
        locate = callTextView.findViewById(R.id.locate);
        phone = callTextView.findViewById(R.id.phone_number);
        reject = callTextView.findViewById(R.id.reject);
        accept = callTextView.findViewById(R.id.accept);

        initClickEvents();
        // Initial render from the saved config before any panel opens.
        getCallConfigHelper().updateView(config);

        // 点击空白处关闭调整界面
        callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way discards unconfirmed edits, because doCancel re-renders from
                // config.
                hideCurrent();
            }
        });

        // 默认触发一次
        name.performClick();
    }

    /**
     * Cancels the open session and forgets it, so a second tap on blank space does nothing.
     */
    private void hideCurrent() {
        if (currentHelper != null) {
            currentHelper.doCancel();
            currentHelper = null;
        }
    }

    /**
     * Creates the renderer lazily on first use; every panel session then shares the same instance.
     */
    private CallConfigHelper getCallConfigHelper() {
        if (helper == null) {
            helper = new CallConfigHelper(callTextView);
        }
        return helper;
    }

    /**
     * 切换当前点击控件的高亮背景
     */
    private void updateCurrentClick(View v) {
        // Clears the old highlight first; both call buttons are cleared together because one panel
        // adjusts them both.
        if (currentClick != null) {
            if (currentClick == reject || currentClick == accept) {
                reject.setBackground(null);
                accept.setBackground(null);
            } else {
                currentClick.setBackground(null);
            }
        }

        // Passing null only removes the highlight, which is how doOk and doCancel end a session.
        currentClick = v;

        if (currentClick != null) {
            if (currentClick == reject || currentClick == accept) {
                reject.setBackgroundResource(R.drawable.bg_mask_rect);
                accept.setBackgroundResource(R.drawable.bg_mask_rect);
            } else {
                currentClick.setBackgroundResource(R.drawable.bg_mask_rect);
            }
        }
    }

    /**
     * Unlike hideCurrent, this keeps the reference, because every caller replaces currentHelper
     * right afterwards.
     */
    private void cancelCurrentHelper() {
        if (currentHelper != null) {
            currentHelper.doCancel();
        }
    }

    /**
     * 点击事件
     */
    private void initClickEvents() {
        // Both call buttons open the same button-layout panel.
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjustTop(v);
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdjustTop(v);
            }
        });

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final CallConfigHelper helper = getCallConfigHelper();
                // Edits go to this copy, so the shared config stays untouched until OK.
                final CallConfig saveConfig = config.copyCallViewConfig();
                // Cancelling the previous session re-renders from config and clears its highlight.
                // This element's highlight is set last so that this clear does not remove it.
                cancelCurrentHelper();

                AdjustHolder holder = new AdjustHolder() {
                    @Override
                    public void setMargin(int margin) {
                        // Seek progress is an offset from the minimum passed to the helper below
                        // (28), so this base must match it: progress 10 gives a top margin of 38.
                        saveConfig.setAvatarMarginTop(28 + margin);
                        helper.updateView(saveConfig);
                    }

                    @Override
                    public void setFontSize(int fontSize) {
                        // The avatar size range 45 to 90 becomes progress 0 to 45; progress 20
                        // gives size 65.
                        saveConfig.setAvatarSize(45 + fontSize);
                        helper.updateView(saveConfig);
                    }

                    // The avatar has no color to edit; show receives color 0, which hides the
                    // color row.
                    @Override
                    public void setColor(int color) {
                    }

                    @Override
                    public void doOk() {
                        // Only the two avatar fields are copied back into the shared config before
                        // saving.
                        config.setAvatarSize(saveConfig.getAvatarSize());
                        config.setAvatarMarginTop(saveConfig.getAvatarMarginTop());
                        config.save();
                        updateCurrentClick(null);
                    }

                    @Override
                    public void doCancel() {
                        // Re-renders from the unchanged config, which undoes the live previews.
                        helper.updateView(config);
                        updateCurrentClick(null);
                    }
                };

                // A margin range of 28 to 58 and a size range of 45 to 90 give the seek bars
                // maxima of 30 and 45.
                currentHelper = new AdjustViewTextHelper(adjustView,
                        28, 58,
                        45, 90,
                        holder
                );
                // Color 0 marks an image target: the color row is hidden and the size label reads
                // as image size.
                currentHelper.show(0, config.getAvatarMarginTop(), config.getAvatarSize());

                updateCurrentClick(avatar);
            }
        });

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final CallConfigHelper helper = getCallConfigHelper();
                final CallConfig saveConfig = config.copyCallViewConfig();
                cancelCurrentHelper();

                AdjustHolder holder = new AdjustHolder() {
                    @Override
                    public void setMargin(int margin) {
                        // Base 10 matches marginMin below; progress 5 gives a name top margin of
                        // 15.
                        saveConfig.setNameMarginTop(10 + margin);
                        helper.updateView(saveConfig);
                    }

                    @Override
                    public void setFontSize(int fontSize) {
                        // The range 18 to 44 gives progress 0 to 26; progress 4 means size 22.
                        saveConfig.setNameSize(18 + fontSize);
                        helper.updateView(saveConfig);
                    }

                    @Override
                    public void setColor(int color) {
                        // The color is applied to the TextView directly instead of through a full
                        // re-render; saveConfig keeps it for OK.
                        saveConfig.setNameColor(color);
                        name.setTextColor(color);
                    }

                    @Override
                    public void doOk() {
                        // All three name fields are written back together before saving.
                        config.setNameSize(saveConfig.getNameSize());
                        config.setNameColor(saveConfig.getNameColor());
                        config.setNameMarginTop(saveConfig.getNameMarginTop());
                        config.save();
                        updateCurrentClick(null);
                    }

                    @Override
                    public void doCancel() {
                        helper.updateView(config);
                        updateCurrentClick(null);
                    }
                };

                currentHelper = new AdjustViewTextHelper(adjustView,
                        10, 40,
                        18, 44,
                        holder
                );
                // A stored name color of 0 would be treated like an image target and hide the
                // color row.
                currentHelper.show(config.getNameColor(), config.getNameMarginTop(), config.getNameSize());
                updateCurrentClick(name);
            }
        });

        // The location is editable only when EdgeUtils.isChina() is true; otherwise tapping it
        // does nothing.
        if (EdgeUtils.isChina()) {
            locate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final CallConfigHelper helper = getCallConfigHelper();
                    final CallConfig saveConfig = config.copyCallViewConfig();
                    cancelCurrentHelper();

                    AdjustHolder holder = new AdjustHolder() {
                        @Override
                        public void setMargin(int margin) {
                            // The same offset scheme applies here: ranges 10 to 32 and 14 to 36
                            // both give a seek maximum of 22.
                            saveConfig.setLocateMarginTop(10 + margin);
                            helper.updateView(saveConfig);
                        }

                        @Override
                        public void setFontSize(int fontSize) {
                            saveConfig.setLocateSize(14 + fontSize);
                            helper.updateView(saveConfig);
                        }

                        @Override
                        public void setColor(int color) {
                            saveConfig.setLocateColor(color);
                            locate.setTextColor(color);
                        }

                        @Override
                        public void doOk() {
                            config.setLocateColor(saveConfig.getLocateColor());
                            config.setLocateSize(saveConfig.getLocateSize());
                            config.setLocateMarginTop(saveConfig.getLocateMarginTop());
                            config.save();
                            updateCurrentClick(null);
                        }

                        @Override
                        public void doCancel() {
                            helper.updateView(config);
                            updateCurrentClick(null);
                        }
                    };

                    currentHelper = new AdjustViewTextHelper(adjustView,
                            10, 32,
                            14, 36,
                            holder
                    );
                    currentHelper.show(config.getLocateColor(), config.getLocateMarginTop(), config.getLocateSize());
                    updateCurrentClick(locate);
                }
            });
        }

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final CallConfigHelper helper = getCallConfigHelper();
                final CallConfig saveConfig = config.copyCallViewConfig();
                cancelCurrentHelper();

                AdjustHolder holder = new AdjustHolder() {
                    @Override
                    public void setMargin(int margin) {
                        // Margin 12 to 32 and size 12 to 30: progress 8 on each bar gives margin
                        // 20 and size 20.
                        saveConfig.setPhoneMarginTop(12 + margin);
                        helper.updateView(saveConfig);
                    }

                    @Override
                    public void setFontSize(int fontSize) {
                        saveConfig.setPhoneSize(12 + fontSize);
                        helper.updateView(saveConfig);
                    }

                    @Override
                    public void setColor(int color) {
                        saveConfig.setPhoneColor(color);
                        // The color goes straight to the TextView, and saveConfig keeps it for OK.
                        phone.setTextColor(color);
                    }

                    @Override
                    public void doOk() {
                        config.setPhoneSize(saveConfig.getPhoneSize());
                        config.setPhoneColor(saveConfig.getPhoneColor());
                        config.setPhoneMarginTop(saveConfig.getPhoneMarginTop());
                        config.save();
                        updateCurrentClick(null);
                    }

                    @Override
                    public void doCancel() {
                        helper.updateView(config);
                        updateCurrentClick(null);
                    }
                };

                currentHelper = new AdjustViewTextHelper(adjustView,
                        12, 32,
                        12, 30,
                        holder
                );
                currentHelper.show(config.getPhoneColor(), config.getPhoneMarginTop(), config.getPhoneSize());
                updateCurrentClick(phone);
            }
        });
    }

    /**
     * Opens the panel for the call buttons using the top-docked constructor. That panel has a
     * left/right margin bar and a style radio group instead of a color row.
     */
    private void showAdjustTop(View v) {
        final CallConfigHelper helper = getCallConfigHelper();
        final CallConfig saveConfig = config.copyCallViewConfig();
        cancelCurrentHelper();

        AdjustHolder holder = new AdjustHolder() {
            @Override
            public void setMargin(int margin) {
                // The bottom margin range is 40 to 250; progress 60 gives 100.
                saveConfig.setButtonMarginBottom(40 + margin);
                helper.updateView(saveConfig);
            }

            @Override
            public void setFontSize(int fontSize) {
                saveConfig.setButtonSize(52 + fontSize);
                helper.updateView(saveConfig);
            }

            // This panel routes the left/right margin bar through setColor: progress 15 gives a
            // side margin of 35.
            @Override
            public void setColor(int color) {
                saveConfig.setButtonMarginLeftRight(20 + color);
                helper.updateView(saveConfig);
            }

            @Override
            public void doOk() {
                config.setButtonMarginLeftRight(saveConfig.getButtonMarginLeftRight());
                config.setButtonMarginBottom(saveConfig.getButtonMarginBottom());
                config.setButtonSize(saveConfig.getButtonSize());
                // The button style is committed as well, since the radio group changes it on
                // saveConfig.
                config.setButtonStyle(saveConfig.getButtonStyle());
                config.save();
                updateCurrentClick(null);
            }

            @Override
            public void doCancel() {
                helper.updateView(config);
                updateCurrentClick(null);
            }
        };

        // The argument order is margin, then left/right margin, then size. This differs from the
        // order in which showTop takes its values.
        currentHelper = new AdjustViewTextHelper(adjustView,
                40, 250,
                20, 120,
                52, 100,
                saveConfig.getButtonStyle(), new MyOnCheckedChangeListener() {
            @Override
            protected void handleRadioId(int id) {
                // Right maps to style 0 and left to style 1, matching how the constructor picks
                // the checked radio.
                if (id == R.id.radio_style_right) {
                    saveConfig.setButtonStyle(0);
                } else if (id == R.id.radio_style_left) {
                    saveConfig.setButtonStyle(1);
                }
                helper.updateView(saveConfig);
            }
        }, holder
        );
        currentHelper.showTop(config.getButtonMarginLeftRight(), config.getButtonMarginBottom(), config.getButtonSize());
        // v is whichever call button was tapped; updateCurrentClick highlights both buttons.
        updateCurrentClick(v);
    }


    /**
     * Callbacks from one panel session to the element being edited. The int values of setMargin
     * and setFontSize are seek progress offsets from the panel's minimums. setColor receives a
     * picked color in text panels and the left/right bar's progress in the button panel.
     */
    private interface AdjustHolder {
        /**
         * position event
         */
        void setMargin(int margin);

        /**
         * text size
         */
        void setFontSize(int fontSize);

        /**
         * text color
         */
        void setColor(int color);

        /**
         * ok event
         */
        void doOk();

        /**
         * cancel event
         */
        void doCancel();
    }

    /**
     * Binds the shared panel's controls to one AdjustHolder. Each seek bar runs from 0 to max
     * minus min, so progress equals value minus min, and the holder adds the min back.
     */
    private static class AdjustViewTextHelper implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
        private View adjustView;

        private SeekBar marginSeek, fontSizeSeek, marginLeftRightSeek;
        /**
         * The panel's own layout params, mutated in place; the gravity change takes effect at the
         * requestLayout in show or showTop.
         */
        private FrameLayout.LayoutParams params;

        private int marginMin, fontSizeMin, marginLeftRightMin;
        private AdjustHolder holder;

        /**
         * Text and avatar panel: it docks to the bottom and hides the left/right margin row.
         * marginLeftRightSeek stays null, so onProgressChanged never matches it here.
         */
        public AdjustViewTextHelper(View parent, int marginMin, int marginMax, int fontSizeMin, int fontSizeMax,
                                    AdjustHolder holder) {

            this.adjustView = parent;
            params = (FrameLayout.LayoutParams) adjustView.getLayoutParams();
            params.gravity = Gravity.BOTTOM;

            this.marginMin = marginMin;
            this.fontSizeMin = fontSizeMin;
            this.holder = holder;

            marginSeek = parent.findViewById(R.id.seek_margin);
            marginSeek.setMax(marginMax - marginMin);
            // Setting the listeners here replaces those of any earlier helper, since all helpers
            // share these controls.
            marginSeek.setOnSeekBarChangeListener(this);

            fontSizeSeek = parent.findViewById(R.id.seek_font_size);
            fontSizeSeek.setMax(fontSizeMax - fontSizeMin);
            fontSizeSeek.setOnSeekBarChangeListener(this);

            parent.findViewById(R.id.btn_cancel).setOnClickListener(this);
            parent.findViewById(R.id.btn_ok).setOnClickListener(this);

            parent.findViewById(R.id.margin_left_wrapper).setVisibility(View.GONE);

            ((TextView) parent.findViewById(R.id.margin_top_text))
                    .setText(parent.getResources().getString(R.string.margin_top));
        }

        /**
         * Button panel: it docks to the top, shows the left/right margin row, hides the color row,
         * and relabels the bars as bottom margin and image size.
         */
        public AdjustViewTextHelper(View parent, int marginMin, int marginMax,
                                    int marginLeftRightMin,
                                    int marginLeftRightMax,
                                    int fontSizeMin, int fontSizeMax,
                                    int buttonStyle,
                                    MyOnCheckedChangeListener onCheckedChangeListener,
                                    AdjustHolder holder) {

            this.adjustView = parent;
            params = (FrameLayout.LayoutParams) adjustView.getLayoutParams();
            params.gravity = Gravity.TOP;

            this.marginMin = marginMin;
            this.marginLeftRightMin = marginLeftRightMin;
            this.fontSizeMin = fontSizeMin;
            this.holder = holder;

            marginSeek = parent.findViewById(R.id.seek_margin);
            marginSeek.setMax(marginMax - this.marginMin);
            marginSeek.setOnSeekBarChangeListener(this);

            marginLeftRightSeek = parent.findViewById(R.id.seek_margin_left);
            marginLeftRightSeek.setMax(marginLeftRightMax - marginLeftRightMin);
            marginLeftRightSeek.setOnSeekBarChangeListener(this);


            fontSizeSeek = parent.findViewById(R.id.seek_font_size);
            fontSizeSeek.setMax(fontSizeMax - fontSizeMin);
            fontSizeSeek.setOnSeekBarChangeListener(this);

            parent.findViewById(R.id.btn_cancel).setOnClickListener(this);
            parent.findViewById(R.id.btn_ok).setOnClickListener(this);

            parent.findViewById(R.id.margin_left_wrapper).setVisibility(View.VISIBLE);

            RadioGroup radioGroup = parent.findViewById(R.id.group_button_style);
            // The listener of an earlier, cancelled panel must not hear the check below.
            radioGroup.setOnCheckedChangeListener(null);
            // Style 0 checks right; any other value checks left.
            if (buttonStyle == 0) {
                radioGroup.check(R.id.radio_style_right);
            } else {
                radioGroup.check(R.id.radio_style_left);
            }
            // The listener is attached only after the check, so setting the initial state does not
            // call updateView.
            radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);

            ((TextView) parent.findViewById(R.id.font_size_text))
                    .setText(parent.getResources().getString(R.string.image_size));
            ((TextView) parent.findViewById(R.id.margin_top_text))
                    .setText(parent.getResources().getString(R.string.margin_bottom));

            parent.findViewById(R.id.color_wrapper).setVisibility(View.GONE);
        }

        /**
         * Ends the session: the holder commits, then the panel hides.
         */
        private void doOk() {
            holder.doOk();
            adjustView.setVisibility(View.GONE);
        }

        /**
         * Ends the session: the holder reverts, then the panel hides.
         */
        private void doCancel() {
            holder.doCancel();
            adjustView.setVisibility(View.GONE);
        }

        /**
         * margin view show
         */
        public AdjustViewTextHelper showTop(int marginLeftRight, int margin, int fontSize) {
            adjustView.setVisibility(View.VISIBLE);

            // Progress is value minus minimum: a side margin of 35 with minimum 20 sets progress
            // 15. SeekBar clamps a result outside its range.
            marginLeftRightSeek.setProgress(marginLeftRight - marginLeftRightMin);
            marginSeek.setProgress(margin - marginMin);
            fontSizeSeek.setProgress(fontSize - fontSizeMin);

            adjustView.requestLayout();
            return this;
        }

        /**
         * text view show
         */
        public AdjustViewTextHelper show(int color, int margin, int fontSize) {
            adjustView.setVisibility(View.VISIBLE);

            marginSeek.setProgress(margin - marginMin);
            fontSizeSeek.setProgress(fontSize - fontSizeMin);

            final View colorWrapper = adjustView.findViewById(R.id.color_wrapper);
            final TextView fontSizeText = adjustView.findViewById(R.id.font_size_text);
            // Color 0 means there is no color to edit.
            if (color == 0) {
                colorWrapper.setVisibility(View.GONE);
                fontSizeText.setText(adjustView.getResources().getString(R.string.image_size));
            } else {
                fontSizeText.setText(adjustView.getResources().getString(R.string.text_size));
                colorWrapper.setVisibility(View.VISIBLE);
                final RoundView roundView = adjustView.findViewById(R.id.round_view1);
                roundView.updateColor(color);
                // The listener is replaced on each show, so it always reaches this helper's
                // holder.
                roundView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = adjustView.getContext();
                        // The picker starts at the swatch's color. A chosen color updates the
                        // swatch and the holder, which previews it.
                        new EdgeColorPicker(roundView.getColor(), new EdgeColorPicker.ColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                roundView.updateColor(color);
                                holder.setColor(color);
                            }
                        }).show(context);
                    }
                });
            }

            // Applies the gravity set in the constructor.
            adjustView.requestLayout();
            return this;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags reach the holder, so the setProgress calls in show and showTop leave
            // the copy unchanged.
            if (fromUser) {
                if (seekBar == marginSeek) {
                    holder.setMargin(progress);
                } else if (seekBar == fontSizeSeek) {
                    holder.setFontSize(progress);
                } else if (seekBar == marginLeftRightSeek) {
                    // The left/right margin bar reports through setColor; in the button panel that
                    // sets the side margin.
                    holder.setColor(progress);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onClick(View v) {
            // OK and Cancel are the only views registered with this listener.
            final int id = v.getId();
            if (id == R.id.btn_ok) {
                doOk();
            } else if (id == R.id.btn_cancel) {
                doCancel();
            }
        }
    }
}
