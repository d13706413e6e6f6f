/*
 * Null-tolerant emptiness checks, so callers need not test for null before asking whether a
 * collection is empty.
 */
package cn.zendenia.light.utils;

import java.util.Collection;

/**
 * 集合判断，null 视为空集合。
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
