/*
 * Upgrades the schema by running SQL scripts read from assets named prefix + version + ".sql".
 * onUpgrade is the Db callback and calls upgrade. upgrade runs the script of each version after
 * oldVersion up to currentVersion inside one transaction, so one failing statement undoes every
 * step. Exceptions are logged, not thrown.
 */
package cn.zendenia.light.db;

import android.database.sqlite.SQLiteDatabase;

import cn.zendenia.light.utils.CollectionUtils;
import cn.zendenia.light.utils.IOUtils;
import cn.zendenia.light.utils.LogUtils;
import cn.zendenia.light.utils.StringUtils;

import java.util.List;

public class DbUpgradeHelper implements Db.DbUpgradeCallback {
    protected String prefix;

    public DbUpgradeHelper(String pathPrefix) {
        this.prefix = pathPrefix;
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int currentVersion) throws Exception {
        try {
            // 开启事务
            db.beginTransaction();
            // With oldVersion 2 and currentVersion 4, the loop loads the version 3 script and then
            // the version 4 script, in order; blank content is skipped.
            for (int v = oldVersion + 1; v <= currentVersion; v++) {
                // 从文件加载脚本语句
                String sql = loadSqlContent(v);
                if (StringUtils.isNotBlank(sql)) {
                    executeSqlContent(db, sql);
                }
            }
            // 设置事务成功
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; an exception
            // skips that call and all scripts roll back.
            db.endTransaction();
        }
    }

    protected void executeSqlContent(SQLiteDatabase db, String sql) throws Exception {
        // The script is split because execSQL runs a single statement per call.
        List<String> sqls = Db.splitSql(sql);
        if (CollectionUtils.isEmpty(sqls)) {
            return;
        }
        for (String statement : sqls) {
            db.execSQL(statement);
        }
    }

    protected String loadSqlContent(int schemaVersion) {
        return IOUtils.readAssetFileContent(prefix + schemaVersion + ".sql");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Exceptions are caught here and only logged, so they never reach the Db caller.
            upgrade(db, oldVersion, newVersion);
        } catch (Exception e) {
            //出现异常只记录日志
            LogUtils.d("默认替换", e);
        }
    }

}
