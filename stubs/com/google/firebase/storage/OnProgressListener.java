// Local stand-in for Firebase Storage's OnProgressListener: told how far an upload of the local
// storage (see FirebaseStorage) has gone.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
