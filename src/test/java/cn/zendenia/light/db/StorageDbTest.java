/*
 * Three Robolectric tests drive the storage layer. Two build Db objects directly, each on its own
 * database name, and one goes through the DbManager singleton. A Db is opened with a name and a
 * number that acts as its schema version: opening "upgradeTest" at 2 and then at 4 is what brings
 * on the upgrade. The static block runs before any test, so DrawInfo columns work even in tests
 * that never ask for DbManager.
 */
package cn.zendenia.light.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.db.entity2.RealLightEntity;
import cn.zendenia.light.drawer2.edge.MeteorDrawer;

import java.util.List;

/**
 * The rules the saved lights rest on: how Db treats ids, that rows outlive the Db object (a restart
 * of the app), that an old database is brought up to date, and DbManager's cap of 20 real-time
 * lights.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageDbTest {

    static {
        // A static initializer runs once per class load, ahead of every test. That includes
        // rowsOutliveTheDbAndOldVersionsUpgrade, which stores and reads a DrawInfo through plain
        // Db objects only.
        DbManager.getInstance(); // registers the DrawInfo column handler
    }

    /**
     * Traced: first gets some id n > 0 and second gets an id above n. Updating first keeps the
     * table at exactly two rows, and deleting second twice returns 1, then 0.
     */
    @Test
    public void idsDecideInsertOrUpdate() {
        Db db = new Db("idTest", 4);
        AppLightEntity first = new AppLightEntity();
        first.setPackageName("a.b");
        db.insertOrUpdate(first); // null id: insert, id written back
        assertTrue(first.getId() > 0);
        AppLightEntity second = new AppLightEntity();
        second.setId(0L);
        second.setPackageName("c.d");
        db.insertOrUpdate(second); // 0 means new as well (DbManager.delete leaves 0)
        assertTrue(second.getId() > first.getId());

        first.setPackageName("a.changed");
        db.insertOrUpdate(first); // positive id: update that row, nothing added
        assertEquals(first.getId(), db.findById(AppLightEntity.class, first.getId()).getId());
        assertEquals("a.changed", db.findById(AppLightEntity.class, first.getId()).getPackageName());
        assertEquals("c.d", db.findById(AppLightEntity.class, second.getId()).getPackageName());
        List<AppLightEntity> all = db.listBySql(AppLightEntity.class, new Sql("select * from t_app_light"));
        assertEquals(2, all.size());
        all.remove(0); // callers change the list they get

        assertEquals(1, db.deleteById(AppLightEntity.class, second.getId()));
        assertEquals(0, db.deleteById(AppLightEntity.class, second.getId()));
        // A missing row gives null from both findById and findBySql. An empty table gives an empty
        // list from listBySql, not null.
        assertNull(db.findById(AppLightEntity.class, second.getId()));
        assertNull(db.findBySql(AppLightEntity.class, Sql.from("select * from t_app_light where package_name=?", "c.d")));
        assertTrue(db.listBySql(ContactLightEntity.class, new Sql("select * from t_contact_light")).isEmpty());
    }

    @Test
    public void rowsOutliveTheDbAndOldVersionsUpgrade() {
        Db old = new Db("upgradeTest", 2); // an install from before light types and contact lights
        RealLightEntity real = new RealLightEntity();
        real.setTextContent("旧的文字");
        DrawInfo info = new DrawInfo(MeteorDrawer.class.getName());
        info.setColors(new int[]{0xff00ff00});
        real.setDrawInfo(info);
        old.insertOrUpdate(real);

        Db db = new Db("upgradeTest", 4); // the app restarted after an update
        // insertOrUpdate on the version 2 Db wrote the new id back into real, so the same id finds
        // the row after the upgrade.
        RealLightEntity again = db.findById(RealLightEntity.class, real.getId());
        assertEquals("旧的文字", again.getTextContent());
        assertEquals(MeteorDrawer.class.getName(), again.getDrawInfo().getDrawerClass());
        assertEquals(0xff00ff00, again.getDrawInfo().getColors()[0]);
        AppLightEntity app = new AppLightEntity();
        app.setLightType(AppLightEntity.LIGHT_TYPE_UI);
        db.insertOrUpdate(app);
        // Reading through yet another Db object shows the light type was stored in the row, not
        // only kept on the entity.
        assertEquals(AppLightEntity.LIGHT_TYPE_UI, new Db("upgradeTest", 4).findById(AppLightEntity.class, app.getId()).getLightType());
        ContactLightEntity contact = new ContactLightEntity();
        contact.setPhoneNumber("13800001234");
        db.insertOrUpdate(contact);
        assertNotNull(new Db("upgradeTest", 4).findById(ContactLightEntity.class, contact.getId()));
    }

    @Test
    public void realTimeLightsKeepTheNewest20() {
        DbManager manager = DbManager.getInstance();
        // The singleton can still hold real lights saved earlier in this JVM, so the list is
        // emptied first and the count starts at zero.
        for (RealLightEntity entity : manager.listRealLight()) {
            manager.delete(entity);
        }
        for (int i = 1; i <= 22; i++) {
            RealLightEntity entity = new RealLightEntity();
            entity.setTextContent("text " + i);
            manager.save(entity);
        }
        List<RealLightEntity> list = manager.listRealLight();
        // With 22 saved and a cap of 20, the two oldest ("text 1" and "text 2") are dropped. The
        // list runs newest first, from "text 22" at index 0 to "text 3" at index 19.
        assertEquals(20, list.size());
        assertEquals("text 22", list.get(0).getTextContent());
        assertEquals("text 3", list.get(19).getTextContent());
    }
}
