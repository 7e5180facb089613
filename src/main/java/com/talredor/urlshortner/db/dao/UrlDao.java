/*
 * Declares the ShortUrl queries beyond BaseDao: a blocking lookup by id, observable lookups of all
 * rows, one row or favourites, and deletion by id.
 */
package com.talredor.urlshortner.db.dao;

import androidx.lifecycle.LiveData;

import com.talredor.urlshortner.db.entity.ShortUrl;

import java.util.List;

public abstract class UrlDao implements BaseDao<ShortUrl> {

    public abstract LiveData<List<ShortUrl>> getAll();

    public abstract ShortUrl getById(int id);

    public abstract LiveData<ShortUrl> observeById(int id);

    public abstract void deleteById(int id);

    public abstract LiveData<List<ShortUrl>> getFavourites();

}
