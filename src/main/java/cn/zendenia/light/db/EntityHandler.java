package cn.zendenia.light.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.zendenia.light.db.entity.IdEntity;

/**
 * entity与数据库key-value对转换的处理接口.
 *
 * @param <T>
 *            业务实体类型
 * @see DefaultEntityHandler
 */
public interface EntityHandler<T> {
	/**
	 * 获取entity类型对应的数据表名.
	 *
	 * @return 与此数据处理对应的entity类型的数据表名.
	 */
	String getTableName();

	/**
	 * 将<code>cursor</code>中的对应行映射成对应的javabean对象.
	 *
	 * @param cursor
	 *            执行查询后结果集,方法返回后将不回调用<code>cursor.close()</code>方法.
	 * @return 映射后的对象
	 * @throws InstantiationException
	 *             映射结果集失败,无法实例业务javabean对象.
	 * @throws IllegalAccessException
	 *             映射结果集失败,反射无法访问相关成员字段或方法.
	 */
	T mapper(Cursor cursor) throws InstantiationException,
			IllegalAccessException;

	/**
	 * 将bean转为ContentValues用于insert或update.
	 *
	 * @param bean
	 *            bean实例
	 * @return ContentValues
	 * @throws IllegalArgumentException
	 *             数据不法
	 * @throws IllegalAccessException
	 *             反射不法
	 */
	ContentValues toContentValues(IdEntity bean)
			throws IllegalArgumentException, IllegalAccessException;
}
