/*
 * Declares provider operations: the shared BaseDao writes plus an observable list of all
 * providers.
 */
package com.talredor.urlshortner.db.dao;

import androidx.lifecycle.LiveData;

import com.talredor.urlshortner.db.entity.UrlProvider;

import java.util.List;

public abstract class UrlProviderDao implements BaseDao<UrlProvider> {

    public abstract LiveData<List<UrlProvider>> getAll();
}
