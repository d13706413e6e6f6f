/*
 * Provides a single, eagerly created access point to the "bitsLight" database at version 4 for
 * three kinds of light records. Before the Db is built, the constructor registers a column handler
 * that stores DrawInfo fields as JSON text. App lights are listed by type. Real lights are kept to
 * the 20 newest by _id, trimmed after every save. Contact lights are matched by phone number. The
 * delete methods reset an entity's id to 0 once a row is actually removed.
 */
package cn.zendenia.light.db;

import cn.zendenia.light.data.draw.DrawInfo;
import cn.zendenia.light.db.entity2.AppLightEntity;
import cn.zendenia.light.db.entity2.ContactLightEntity;
import cn.zendenia.light.db.entity2.RealLightEntity;

import java.util.List;

public class DbManager {
    /**
     * After each real-light save, rows beyond this count are removed, starting with the lowest
     * _id.
     */
    private static final int MAX_REAL_LIGHT_SIZE = 20;

    private static final int DB_VERSION = 4;
    private static DbManager instance = new DbManager();

    private Db db;

    private DbManager() {
        // The handler must be registered before the Db below is created so DrawInfo columns
        // convert to and from JSON; a null DrawInfo is written as an empty string.
        DefaultEntityHandler.registerColumnHandler(DrawInfo.class, new DefaultEntityHandler.ColumnHandler<DrawInfo>() {
            @Override
            public String toString(DrawInfo drawInfo) {
                if (drawInfo == null) {
                    return "";
                } else {
                    return drawInfo.toJson();
                }
            }

            @Override
            public DrawInfo toValue(String value) {
                return DrawInfo.fromJson(value);
            }
        });
        db = new Db("bitsLight", DB_VERSION);
    }

    public static DbManager getInstance() {
        return instance;
    }

    /////////////////////////////////////// AppLight ////////////////////////////

    public List<AppLightEntity> listAppLight(int type) {
        return db.listBySql(AppLightEntity.class, new Sql("select * from t_app_light where light_type=" + type));
    }

    public AppLightEntity findAppLightById(long id) {
        return db.findById(AppLightEntity.class, id);
    }

    public void save(AppLightEntity appLightEntity) {
        db.insertOrUpdate(appLightEntity);
    }

    public void delete(AppLightEntity appLightEntity) {
        // A null or non-positive id means the entity was never stored, so nothing is deleted; the
        // id is set to 0 only when deleteById reports at least one removed row.
        if (appLightEntity.getId() != null && appLightEntity.getId() > 0) {
            long id = appLightEntity.getId();
            if (db.deleteById(AppLightEntity.class, id) > 0) {
                appLightEntity.setId(0L);
            }
        }
    }

    /////////////////////////////////////// RealLight ////////////////////////////

    public RealLightEntity findRealLightById(long id) {
        return db.findById(RealLightEntity.class, id);
    }

    public void save(RealLightEntity realLightEntity) {
        db.insertOrUpdate(realLightEntity);
        //遍历 删除多余
        try {
            // The list is ordered by _id descending, so removing from its tail drops the oldest
            // rows; with 22 rows, two passes delete the two lowest ids and leave 20.
            List<RealLightEntity> lights = listRealLight();
            while (lights.size() > MAX_REAL_LIGHT_SIZE) {
                RealLightEntity deleteEntity = lights.remove(lights.size() - 1);
                db.deleteById(RealLightEntity.class, deleteEntity.getId());
            }
        } catch (Throwable e) {
            // Pruning errors are only printed; the insertOrUpdate above has already taken effect.
            e.printStackTrace();
        }

    }

    public List<RealLightEntity> listRealLight() {
        return db.listBySql(RealLightEntity.class, new Sql("select * from t_real_light order by _id desc"));
    }

    public void deleteRealLightById(long id) {
        db.deleteById(RealLightEntity.class, id);
    }

    public void delete(RealLightEntity realLightEntity) {
        // Same id rule as the app-light delete: the id is reset only after a confirmed removal.
        if (realLightEntity.getId() != null && realLightEntity.getId() > 0) {
            long id = realLightEntity.getId();
            if (db.deleteById(RealLightEntity.class, id) > 0) {
                realLightEntity.setId(0L);
            }
        }
    }

    /////////////////////////////////////// ContactLight ////////////////////////////

    public List<ContactLightEntity> listContactLight() {
        return db.listBySql(ContactLightEntity.class, new Sql("select * from t_contact_light order by _id desc"));
    }

    public void saveContactLight(ContactLightEntity entity) {
        db.insertOrUpdate(entity);
    }

    public void deleteContactLight(ContactLightEntity contactLightEntity) {
        // Same id rule as the app-light delete: the id is reset only after a confirmed removal.
        if (contactLightEntity.getId() != null && contactLightEntity.getId() > 0) {
            long id = contactLightEntity.getId();
            if (db.deleteById(ContactLightEntity.class, id) > 0) {
                contactLightEntity.setId(0L);
            }
        }
    }

    /**
     * 后面4位包含的 也算
     */
    public ContactLightEntity findContactLightByPhone(String phoneNum) {
        // Null or empty input returns null without querying.
        if (phoneNum == null || phoneNum.isEmpty()) {
            return null;
        }
        // An exact phone_number match is tried first and wins over the suffix search.
        ContactLightEntity contactLightEntity = db.findBySql(ContactLightEntity.class, Sql.from("select * from t_contact_light where phone_number=?", phoneNum));
        if (contactLightEntity != null) {
            return contactLightEntity;
        }
        //按后4位模糊查找
        if (phoneNum.length() >= 4) {
            // Numbers shorter than four characters skip the fallback, which matches any stored
            // number ending in the same four characters. For example, "13800001234" can match a
            // stored "+8613900001234" or "1234". The first row returned is used, and the SQL sets
            // no order.
            String lastNum = phoneNum.substring(phoneNum.length() - 4);//后面4位
            List<ContactLightEntity> lightEntities = db
                    .listBySql(ContactLightEntity.class, Sql.from("select * from t_contact_light where phone_number like ?", "%" + lastNum));
            if (lightEntities != null && !lightEntities.isEmpty()) {
                return lightEntities.get(0);
            }
        }
        return null;
    }
}
