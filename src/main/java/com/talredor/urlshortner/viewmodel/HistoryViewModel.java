package com.talredor.urlshortner.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import f.v.g_2;
import f.y.d.i_2;

import java.util.List;

import com.talredor.urlshortner.db.AppRepository;
import com.talredor.urlshortner.db.entity.ShortUrl;

import kotlinx.coroutines.g0;
import kotlinx.coroutines.g1;
import kotlinx.coroutines.k1;
import kotlinx.coroutines.q0;
import kotlinx.coroutines.r;

public final class HistoryViewModel extends androidx.lifecycle.a {
    private final AppRepository repository;
    private r job;

    // Cancels the coroutine job when the view model is cleared
    @Override
    protected void b() {
        super.b();
        g1.a.a(this.job, null, 1, null);
    }

    /**
     * Each call returns the repository's LiveData as is, without caching it here.
     */
    public final LiveData<List<ShortUrl>> getHistory() {
        return this.repository.getRecentUrls();
    }

    public HistoryViewModel(Application application) {
        super(application);
        i_2.b(application, "application");
        // job must be set before the next line, because getScopeContext reads it and would fail on
        // null.
        this.job = k1.a(null, 1, null);
        g0.a(getScopeContext());
        this.repository = new AppRepository(application);
    }

    private final g_2 getScopeContext() {
        return this.job.plus(q0.c());
    }
}
