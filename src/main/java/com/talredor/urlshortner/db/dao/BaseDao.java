/*
 * Insert, bulk insert and update operations shared by the entity DAOs.
 */
package com.talredor.urlshortner.db.dao;

import java.util.List;

public interface BaseDao<T> {

    long insert(T item);

    List<Long> insertAll(List<? extends T> items);

    void update(T item);

}
