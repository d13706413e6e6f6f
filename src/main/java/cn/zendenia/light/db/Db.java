/*
 * Wraps one SQLiteOpenHelper with reflective entity mapping. Each entity class gets a cached
 * DefaultEntityHandler that supplies its table name, turns an entity into ContentValues and maps a
 * cursor row back. Queries run raw SQL from a Sql object and collect the mapped rows, while writes
 * go by the _id column. A new database is built by running the upgrade scripts from version 0, so
 * creation and upgrade share one path.
 */
package cn.zendenia.light.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zendenia.light.EdgeApplication;
import cn.zendenia.light.db.entity.IdEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的 SQLite 实体存取。表名、列名及取值转换都交给 DefaultEntityHandler，建表和升级交给
 * DbUpgradeHelper（assets/db/1.sql ... N.sql）。
 */
public class Db {

    /**
     * 升级脚本在 assets 中的路径前缀，版本 v 对应 db/v.sql。
     */
    private static final String SQL_PATH_PREFIX = "db/";

    /**
     * Primary key column every entity table must have; findById, updates and deletes all match on
     * it.
     */
    private static final String ID_NAME = "_id";

    public interface DbUpgradeCallback {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;

    /**
     * One handler per entity class, built on first use and guarded by the synchronized getHandler.
     */
    private final Map<Class<?>, DefaultEntityHandler<?>> handlerMap = new HashMap<>();

    public Db(String dbName, int version) {
        final DbUpgradeCallback callback = new DbUpgradeHelper(SQL_PATH_PREFIX);
        helper = new SQLiteOpenHelper(EdgeApplication.getInstance(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // 新建的库从版本 0 升到当前版本，依次执行全部脚本
                callback.onUpgrade(db, 0, version);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    /**
     * 脚本按 ; 分成多条语句，去掉以 -- 开头的注释行，空语句不返回。
     */
    public static List<String> splitSql(String script) {
        // Example: "-- init\ncreate table a(x);\n\ninsert into a values(1);" splits at ; into two
        // parts, because split drops the empty tail. The comment and blank lines are then dropped,
        // giving ["create table a(x)", "insert into a values(1)"].
        List<String> ret = new ArrayList<>();
        if (script == null) {
            return ret;
        }
        for (String part : script.split(";")) {
            StringBuilder sb = new StringBuilder();
            for (String line : part.split("\n")) {
                // trim also strips a trailing \r, so scripts with CRLF line ends still have their
                // comment lines detected.
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                sb.append(trimmed).append('\n');
            }
            String statement = sb.toString().trim();
            if (!statement.isEmpty()) {
                ret.add(statement);
            }
        }
        return ret;
    }

    /**
     * 从不返回 null，返回的列表可以修改。
     */
    public <T extends IdEntity> List<T> listBySql(Class<T> clazz, Sql sql) {
        // A negative limit means no limit: every row is mapped.
        return query(clazz, sql, -1);
    }

    public <T extends IdEntity> T findBySql(Class<T> clazz, Sql sql) {
        // Passing limit 1 stops reading after the first row instead of mapping all matches.
        List<T> list = query(clazz, sql, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T extends IdEntity> T findById(Class<T> clazz, long id) {
        String table = getHandler(clazz).getTableName();
        return findBySql(clazz, Sql.from("select * from " + table + " where " + ID_NAME + "=?", id));
    }

    /**
     * id 为空或不大于 0 时插入，并把新 id 写回实体；否则按 _id 更新，库中已没有这一行时重新插入。
     */
    public void insertOrUpdate(IdEntity entity) {
        DefaultEntityHandler<? extends IdEntity> handler = getHandler(entity.getClass());
        ContentValues values;
        try {
            values = handler.toContentValues(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = handler.getTableName();
        Long id = entity.getId();
        // Example: an entity with id 7 whose row was deleted updates 0 rows, falls through to the
        // insert and gets the new row id; an id of 0 or null inserts directly.
        if (id != null && id > 0) {
            int count = db.update(table, values, ID_NAME + "=?", new String[]{String.valueOf(id)});
            if (count > 0) {
                return;
            }
        }
        // insertOrThrow raises SQLException on failure instead of returning -1, so a failed insert
        // never writes -1 into the entity.
        long rowId = db.insertOrThrow(table, null, values);
        entity.setId(rowId);
    }

    /**
     * 返回删除的行数。
     */
    public int deleteById(Class<? extends IdEntity> clazz, long id) {
        String table = getHandler(clazz).getTableName();
        // Returns 0 when no row had that id.
        return helper.getWritableDatabase().delete(table, ID_NAME + "=?", new String[]{String.valueOf(id)});
    }

    private <T extends IdEntity> List<T> query(Class<T> clazz, Sql sql, int limit) {
        DefaultEntityHandler<T> handler = getHandler(clazz);
        List<T> ret = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql.getSql(), sql.getArgs());
        try {
            // The limit check comes before moveToNext, so the cursor is not advanced past the last
            // needed row.
            while ((limit < 0 || ret.size() < limit) && cursor.moveToNext()) {
                ret.add(handler.mapper(cursor));
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("无法创建实体 " + clazz.getName(), e);
        } finally {
            // The cursor is closed even when mapping fails.
            cursor.close();
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private synchronized <T extends IdEntity> DefaultEntityHandler<T> getHandler(Class<T> clazz) {
        DefaultEntityHandler<T> handler = (DefaultEntityHandler<T>) handlerMap.get(clazz);
        if (handler == null) {
            handler = new DefaultEntityHandler<>(clazz);
            handlerMap.put(clazz, handler);
        }
        return handler;
    }
}
