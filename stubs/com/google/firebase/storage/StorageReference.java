// Local stand-in for Firebase Storage's StorageReference: a path of a file in the local storage
// (see FirebaseStorage). Uploads copy the bytes at once, in the calling thread; their Tasks
// complete later on the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** The path may hold several names separated by '/'; names may hold spaces. */
    public StorageReference child(String path) {
        StringBuilder b = new StringBuilder(this.path);
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return new StorageReference(storage, b.toString());
    }

    private File file() {
        return new File(storage.root(), path);
    }

    /** Stores what a file: or content: Uri holds. */
    public UploadTask putFile(Uri uri) {
        try {
            InputStream in = "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath())
                    : storage.context().getContentResolver().openInputStream(uri);
            if (in == null) throw new FileNotFoundException("Cannot open " + uri);
            try {
                return store(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return new UploadTask(null, e);
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        try {
            return store(new java.io.ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return new UploadTask(null, e);
        }
    }

    private UploadTask store(InputStream in) throws IOException {
        if (path.isEmpty()) throw new IOException("Cannot upload to the root of the storage");
        File file = file();
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot make " + dir);
        long total = 0;
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; total += n) out.write(buf, 0, n);
        } finally {
            out.close();
        }
        return new UploadTask(new UploadTask.TaskSnapshot(total, total), null);
    }

    /** The http download URL of the stored file (see FirebaseStorage); fails if there is none. */
    public Task<Uri> getDownloadUrl() {
        return file().isFile() ? later(FirebaseStorage.url(path), null) : later((Uri) null, missing());
    }

    public Task<Void> delete() {
        File file = file();
        return file.isFile() && file.delete() ? later((Void) null, null) : later((Void) null, missing());
    }

    private Exception missing() {
        // Failures here are FileNotFoundExceptions; the real client fails such Tasks with a
        // StorageException whose code is ERROR_OBJECT_NOT_FOUND.
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    private static <T> Task<T> later(final T result, final Exception failure) {
        final TaskCompletionSource<T> done = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) done.setException(failure);
                else done.setResult(result);
            }
        });
        return done.getTask();
    }
}
