/*
 * One test records effect class names into FlashStatManager. It checks the name it reports against
 * DrawerManager.getEffectNameByClass of the expected class.
 */
package cn.zendenia.light.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.drawer2.DrawerManager;
import cn.zendenia.light.drawer2.edge.AuroraDrawer;
import cn.zendenia.light.drawer2.edge.MeteorDrawer;

/**
 * FlashStatManager's choice of the most used effect, which the home card shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageFlashStatTest {

    @Test
    public void mostCountedNamedEffectWinsAndTiesGoToTheFirstClassName() {
        assertEquals("nothing recorded yet", "", FlashStatManager.getMostUsedEffectName());
        FlashStatManager.record("");
        FlashStatManager.record(null);
        // Empty and null records leave the result at "", so they are not counted as an effect.
        assertEquals("", FlashStatManager.getMostUsedEffectName());

        for (int i = 0; i < 5; i++) {
            FlashStatManager.record("com.example.GoneDrawer"); // stored by an older version, no effect now
        }
        FlashStatManager.record(MeteorDrawer.class.getName());
        FlashStatManager.record(MeteorDrawer.class.getName());
        FlashStatManager.record(AuroraDrawer.class.getName());
        String meteor = DrawerManager.getEffectNameByClass(MeteorDrawer.class.getName());
        // Counts so far: GoneDrawer 5, MeteorDrawer 2, AuroraDrawer 1. The unknown class is passed
        // over despite its higher count, so Meteor wins.
        assertEquals(meteor, FlashStatManager.getMostUsedEffectName());

        FlashStatManager.record(AuroraDrawer.class.getName());
        // Aurora and Meteor now both have 2. The tie goes to AuroraDrawer, whose class name sorts
        // before MeteorDrawer's in the same package.
        assertEquals(DrawerManager.getEffectNameByClass(AuroraDrawer.class.getName()), FlashStatManager.getMostUsedEffectName());
    }
}
