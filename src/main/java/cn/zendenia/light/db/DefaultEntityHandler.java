/*
 * Maps IdEntity subclasses to SQLite rows by reflection. The constructor collects the persistable
 * fields and derives the table name. mapper fills a new bean from the current Cursor row, and
 * toContentValues builds values for insert or update. Both directions derive column names through
 * convertToColumnName, so overriding it changes reads and writes together. Types outside the
 * built-in set go through ColumnHandlers held in one static map that every instance shares; a
 * handler must be registered before a bean with such a field is written.
 */
package cn.zendenia.light.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zendenia.light.db.entity.IdEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @param <T>
 *            bean类型
 */
public class DefaultEntityHandler<T extends IdEntity> implements
		EntityHandler<T> {

	/** 数据表中主键字段名称 */
	private final static String ID_NAME = "_id";
	private final Class<T> clazz;
	/** 数据表名称 */
	private String tableName;
	/**
	 * Instance fields of clazz and of each superclass, subclass fields first. It includes
	 * IdEntity's _id, which mapper reads but toContentValues skips.
	 */
	private List<Field> fieldList;

	/** 非常规列类型处理 */
	public static interface ColumnHandler<S> {
		S toValue(String dbValue);

		String toString(S value);
	}

	/**
	 * Keyed by the exact field class, so a handler registered for a supertype does not match a
	 * subclass-typed field.
	 */
	private static Map<Class<?>, ColumnHandler<?>> handlerMap;

	public static <S> void registerColumnHandler(Class<S> clazz,
			ColumnHandler<S> handler) {
		// A second registration for the same class replaces the first.
		handlerMap.put(clazz, handler);
	}

	static {
		handlerMap = new HashMap<Class<?>, ColumnHandler<?>>();
	}

	public DefaultEntityHandler(Class<T> clazz) {
		this.clazz = clazz;
		init();
	}

	private void init() {
		fieldList = new ArrayList<Field>();
		Class<?> temp = clazz;
		while (temp != Object.class) {
			Field[] fields = temp.getDeclaredFields();
			for (Field field : fields) {
				// Final, static and transient fields are not columns, so constants such as
				// LIGHT_TYPE_NOTIFY are never mapped.
				if (Modifier.isFinal(field.getModifiers())
						|| Modifier.isStatic(field.getModifiers())
						|| Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				this.fieldList.add(field);
				field.setAccessible(true);
			}
			temp = temp.getSuperclass();
		}
		tableName = convertToTableName(clazz.getSimpleName());
	}

	/**
	 * 将字段名转换为数据表列名称,默认将大写字母转换为小写,并前缀加上&quot;_&quot;.<br>
	 * <STRONG>一般情况下，可在子类中覆写此方法.</STRONG>
	 * 
	 * @see #convertToTableName
	 */
	protected String convertToColumnName(String fieldName) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fieldName.length(); i++) {
			char c = fieldName.charAt(i);
			// Each capital becomes an underscore plus its lower case: configId → config_id,
			// AppLight → _app_light. _id has no capitals and stays as is.
			if (Character.isUpperCase(c)) {
				sb.append("_");
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将类名转换为数据表名称,去掉&quot;Entity&quot;后缀(如有),再按列名规则转换,并前置加上&quot;t&quot;字符.
	 * 
	 * @see #convertToColumnName
	 */
	private String convertToTableName(String className) {
		if (className.endsWith("Entity")) {
			className = className.substring(0, className.length() - 6);
		}
		// A char plus a String concatenates, so AppLightEntity → AppLight → _app_light →
		// t_app_light.
		return 't' + convertToColumnName(className);
	}

	/** 将结果集通过<code>cursor</code>映射成对应的javabean对象. */
	@Override
	public T mapper(Cursor cursor) throws InstantiationException,
			IllegalAccessException {
		// Needs an accessible no-arg constructor, otherwise newInstance throws.
		T ret = clazz.newInstance();
		for (Field field : fieldList) {
			String column = convertToColumnName(field.getName());
			int index = cursor.getColumnIndex(column);
			Object value;
			Class<?> type = field.getType();
			if (type == String.class) {
				value = cursor.getString(index);
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(index);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(index);
			} else if (type == float.class || type == Float.class) {
				value = cursor.getFloat(index);
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(index);
			} else if (type == boolean.class || type == Boolean.class) {
				// Only a stored 1 reads as true; 0, 2 or any other integer gives false.
				value = Boolean.valueOf(cursor.getInt(index) == 1);
			} else if (type == Date.class) {
				long ms = cursor.getLong(index);
				value = new Date(ms);
			} else {
				ColumnHandler<?> handler = handlerMap.get(type);
				if (handler == null) {
					// For an unsupported type with no handler, the field keeps its default.
					value = null;
				} else {
					String dbValue = cursor.getString(index);
					value = handler.toValue(dbValue);
				}
			}
			// Null results, such as getString on a NULL column, are not set, so the field keeps
			// its initialized value. This also avoids setting null into a primitive field.
			if (value != null) {
				field.set(ret, value);
			}
		}
		return ret;
	}

	/**
	 * 将bean转为ContentValues. <STRONG>一般情况下，可在子类中覆写此方法.</STRONG>
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ContentValues toContentValues(IdEntity bean)
			throws IllegalArgumentException, IllegalAccessException {
		ContentValues ret = new ContentValues();
		for (Field field : this.fieldList) {
			String name = field.getName();
			// The primary key is never written, which leaves it out of update values and lets the
			// database assign it on insert.
			if (ID_NAME.equals(name)) {
				continue;
			}
			String key = convertToColumnName(name);
			Object value = field.get(bean);
			Class<?> type = field.getType();
			if (type == String.class) {
				ret.put(key, (String) value);
			} else if (type == int.class || type == Integer.class) {
				ret.put(key, (Integer) value);
			} else if (type == long.class || type == Long.class) {
				ret.put(key, (Long) value);
			} else if (type == float.class || type == Float.class) {
				ret.put(key, (Float) value);
			} else if (type == double.class || type == Double.class) {
				ret.put(key, (Double) value);
			} else if (type == boolean.class || type == Boolean.class) {
				// String.valueOf turns a null Boolean into "null", which parses as false, so null
				// is stored as 0.
				int value_int = Boolean.parseBoolean(String.valueOf(value)) ? 1
						: 0;
				ret.put(key, value_int);
			} else if (type == Date.class) {
				Date date = (Date) value;
				if (date != null) {
					ret.put(key, date.getTime());
				} else {
					// A null Date is stored as 0, which mapper reads back as the epoch rather than
					// null.
					ret.put(key, 0L);
				}
			} else {
				ColumnHandler handler = handlerMap.get(type);
				if (handler == null) {
					// Thrown for any field whose type is neither built in nor registered, e.g. a
					// DrawInfo field with no handler registered.
					throw new IllegalArgumentException("非法的实体类型,fieldName="
							+ name + ",type=" + type);
				}
				String dbValue = handler.toString(value);
				ret.put(key, dbValue);
			}
		}
		return ret;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

}
