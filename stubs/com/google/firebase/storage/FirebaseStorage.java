// Local stand-in for Firebase Storage: files kept under the app's files folder, in
// <filesDir>/storage/<path>, no server. Its Context is the current Application, taken from
// android.app.ActivityThread.currentApplication() by reflection (that also works under
// Robolectric), so getInstance() needs no argument; another current Application (as in each new
// Robolectric test) gets its own instance and folder. Download URLs are file:// URLs of the
// stored files, which Glide and Picasso load.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseStorage getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No current Application", e);
        }
        if (app == null) throw new IllegalStateException("No current Application");
        if (instance == null || instance.context != app) instance = new FirebaseStorage(app);
        return instance;
    }

    Context context() {
        return context;
    }

    File root() {
        return new File(context.getFilesDir(), "storage");
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The reference behind a download URL that this storage gave out. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String rootPath = root().getAbsolutePath() + "/";
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith(rootPath)) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return new StorageReference(this, path.substring(rootPath.length()));
    }
}
