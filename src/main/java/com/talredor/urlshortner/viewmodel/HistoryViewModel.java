/*
 * View model exposing the LiveData list of ShortUrl rows that AppRepository's getFavouriteUrls
 * returns. It also owns a Job, which it cancels when it is cleared.
 */
package com.talredor.urlshortner.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.concurrent.CancellationException;

import com.talredor.urlshortner.db.AppRepository;
import com.talredor.urlshortner.db.entity.ShortUrl;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

public final class HistoryViewModel extends AndroidViewModel {
    private final AppRepository repository;
    private CompletableJob job;

    // Cancels the coroutine job when the view model is cleared
    @Override
    protected void onCleared() {
        super.onCleared();
        this.job.cancel((CancellationException) null);
    }

    public final LiveData<List<ShortUrl>> getHistory() {
        return this.repository.getFavouriteUrls();
    }

    public HistoryViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        // The job must be assigned before getScopeContext runs on the next line, since that method
        // reads this.job; Job(null) creates a job with no parent.
        this.job = JobKt.Job(null);
        CoroutineScopeKt.CoroutineScope(getScopeContext());
        this.repository = new AppRepository(application);
    }

    private final CoroutineContext getScopeContext() {
        // Combines the job with the main dispatcher, so coroutines in such a scope run on the main
        // thread and stop when onCleared cancels the job.
        return this.job.plus(Dispatchers.getMain());
    }
}
