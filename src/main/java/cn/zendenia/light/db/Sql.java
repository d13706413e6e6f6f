/*
 * Immutable pairing of SQL text with positional arguments, which are converted to strings for
 * rawQuery binding.
 */
package cn.zendenia.light.db;

/**
 * SQL 语句及其参数，参数按顺序绑定到语句中的 ? 上。
 */
public class Sql {

    private final String sql;
    private final Object[] args;

    public Sql(String sql) {
        this(sql, new Object[0]);
    }

    private Sql(String sql, Object[] args) {
        this.sql = sql;
        // A null varargs array becomes an empty one.
        this.args = args == null ? new Object[0] : args;
    }

    public static Sql from(String sql, Object... args) {
        return new Sql(sql, args);
    }

    public String getSql() {
        return sql;
    }

    /**
     * 参数以字符串形式绑定，null 保持为 null。
     */
    public String[] getArgs() {
        // Example: args (5L, null, "a") become {"5", null, "a"}.
        String[] ret = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            ret[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        return ret;
    }
}
