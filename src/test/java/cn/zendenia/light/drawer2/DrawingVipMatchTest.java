/*
 * Two tests check the VIP gate from different ends. One feeds DrawerManager.isVipEffect and
 * getPreviewResId DrawInfo objects tuned away from each provider's default. The other drives the
 * LightConfigActivity editor through Robolectric, using AppDriver and its clock. Both depend on
 * the order of DrawerManager.getDrawerProviderList, since provider indexes stand for effects
 * throughout.
 */
package cn.zendenia.light.drawer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.zendenia.light.AppDriver;
import cn.zendenia.light.R;
import cn.zendenia.light.activity.LightConfigActivity;
import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.drawer2.edge.RotateColorsDrawer;

import java.util.Arrays;
import java.util.List;

/**
 * Which effects a non-VIP user may keep: the match of a DrawInfo to its effect, and the editor's
 * trial of a VIP effect.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingVipMatchTest {
    /**
     * Indexes into the provider list of the free effects; with 15 providers, the other 9 are VIP.
     */
    private static final List<Integer> FREE = Arrays.asList(0, 1, 3, 6, 7, 8);

    @Test
    public void storedEffectsMatchTheirKindWhateverTheirSettings() {
        List<DrawerProvider> effects = DrawerManager.getDrawerProviderList();
        assertEquals(15, effects.size());
        for (int i = 0; i < effects.size(); i++) {
            // copy() leaves the provider's own default untouched, which the editor test later
            // compares against.
            DrawInfo tuned = effects.get(i).getDefaultDrawInfo().copy();
            tuned.setColors(new int[]{0xff112233, 0xff445566});
            tuned.setSpeed(tuned.getSpeed() * 2);
            // The provider's name is the failure message, so a mismatch names the effect.
            assertEquals(effects.get(i).getName(), !FREE.contains(i), DrawerManager.isVipEffect(tuned));
            assertEquals(effects.get(i).getPreviewResId(), DrawerManager.getPreviewResId(tuned));
        }
        // Without extraType RotateColorsDrawer draws its normal (multi colour, VIP) type, not the
        // free colourful one.
        DrawInfo noType = new DrawInfo(RotateColorsDrawer.class.getName());
        noType.setColors(new int[]{0xffff0000, 0xff00ff00});
        assertTrue(DrawerManager.isVipEffect(noType));
        assertEquals(effects.get(5).getPreviewResId(), DrawerManager.getPreviewResId(noType));
        // An unknown drawer class and a null DrawInfo both count as VIP, so anything the match
        // cannot place is treated as VIP.
        assertTrue(DrawerManager.isVipEffect(new DrawInfo("com.example.GoneDrawer")));
        assertTrue(DrawerManager.isVipEffect((DrawInfo) null));
    }

    @Test
    public void nonVipUserTriesAVipEffectThenFallsBackToTheFreeOne() {
        Activity editor = new AppDriver().open(new Intent(AppDriver.app(), LightConfigActivity.class));
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        for (int index : new int[]{1, 2}) { // colourful (free), then fluid (VIP)
            // Scrolling and idling first lays the row out; findViewHolderForAdapterPosition
            // returns null for a row that has no holder.
            list.scrollToPosition(index);
            AppDriver.idle();
            list.findViewHolderForAdapterPosition(index).itemView.performClick();
            AppDriver.idle();
        }
        // Timeline: at 4000 ms no dialog is showing. At 5000 ms the trial of the VIP effect has
        // ended and an AlertDialog is up.
        AppDriver.passTime(4000);
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AppDriver.passTime(1000); // the 5 s trial is over
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The negative button ends in the free effect picked before the trial: the result checked
        // below equals provider 1's default DrawInfo.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();
        editor.findViewById(R.id.button).performClick();
        DrawInfo chosen = LightConfigActivity.getResult(shadowOf(editor).getResultIntent());
        assertTrue(DrawerManager.isEquals(DrawerManager.getDrawerProviderList().get(1).getDefaultDrawInfo(), chosen));
    }
}
