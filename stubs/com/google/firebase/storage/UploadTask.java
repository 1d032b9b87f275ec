// Local stand-in for Firebase Storage's UploadTask: the Task of a putFile or putBytes of the
// local storage (see FirebaseStorage and StorageTask), whose result tells the bytes stored.
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    /**
     * Holds only the byte counts; Firebase's snapshot also gives getMetadata and
     * getUploadSessionUri.
     */
    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    UploadTask(TaskSnapshot done, Exception failure) {
        super(done, failure);
    }
}
