/*
 * Base for persisted beans; its nullable Long field _id maps to the _id primary-key column.
 */
package cn.zendenia.light.db.entity;

import java.io.Serializable;

/**
 * 包含ID的对象，增删改操作可用此进行
 */
public class IdEntity implements Serializable {

    /**
     * ID
     */
    private Long _id;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }
}
