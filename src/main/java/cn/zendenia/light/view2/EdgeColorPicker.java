/*
 * Shows a modal color picker dialog and reports the chosen color through a callback. The picker
 * opens on the color given at construction, which is black by default. Confirm passes the picker's
 * current color to the listener, while cancel or dismissing the dialog reports nothing. A
 * selection does not update the stored color, so a later show starts from the same initial color.
 */
package cn.zendenia.light.view2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

import cn.zendenia.light.R;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

public class EdgeColorPicker {

    private int color;
    private ColorSelectedListener listener;

    public EdgeColorPicker(ColorSelectedListener listener) {
        this(Color.BLACK, listener);
    }

    public EdgeColorPicker(int color, ColorSelectedListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void show(Context context) {
        ColorPickerView picker = new ColorPickerView(context);
        picker.setColor(color);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog);
        builder.setTitle(R.string.choose_color);
        AlertDialog dialog = builder.setView(picker)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int c = picker.getColor();
                        // A null listener is allowed; the confirm button then just closes the
                        // dialog.
                        if (listener != null) {
                            listener.onColorSelected(c);
                        }
                    }
                }).setCancelable(true).create();
        dialog.show();
    }

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }
}
