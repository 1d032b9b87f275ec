// Local stand-in for Firebase Storage's StorageTask: a Task of the local storage (see
// FirebaseStorage) that also reports progress. The work is already done when it is made; later,
// on the main looper, its progress listeners are told the final count and then the Task
// completes, so progress always comes before success. The add...Listener calls chain.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Unlike Firebase's abstract StorageTask, this class is concrete, takes any result type rather
 * than a StorageTask.ProvideError, and has no pause, resume or cancel.
 */
public class StorageTask<T> extends Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TaskCompletionSource<T> source = new TaskCompletionSource<>();
    private final Task<T> task = source.getTask();
    private final List<OnProgressListener<? super T>> progressListeners = new ArrayList<>();
    private boolean reported;

    StorageTask(final T result, final Exception failure) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    source.setException(failure);
                    return;
                }
                reported = true;
                for (OnProgressListener<? super T> l : progressListeners) l.onProgress(result);
                source.setResult(result);
            }
        });
    }

    public StorageTask<T> addOnProgressListener(final OnProgressListener<? super T> listener) {
        if (!reported) {
            progressListeners.add(listener);
        } else if (task.isSuccessful()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(task.getResult());
                }
            });
        }
        return this;
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // Always false, since this stub has no cancel(); Firebase's StorageTask reports true once
        // a cancel() takes effect.
        return false;
    }

    @Override
    public T getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return task.getResult(type);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        return task.continueWithTask(continuation);
    }
}
