// Local stand-in for Firebase Storage: files kept under the app's files folder, in
// <filesDir>/storage/<path>, served over HTTP from this machine. Its Context is the current
// Application, taken from android.app.ActivityThread.currentApplication() by reflection (that also
// works under Robolectric), so getInstance() needs no argument; another current Application (as in
// each new Robolectric test) gets its own instance and folder. Download URLs are
// http://127.0.0.1:<port>/<path>: when first asked for one, a plain socket server starts on a free
// loopback port and answers a GET of a stored path with the file's bytes (404 otherwise), from
// the folder of the newest instance. Glide, Picasso and DownloadManager take these URLs.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseStorage {
    private static volatile FirebaseStorage instance;
    private static ServerSocket server;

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

    /** The download URL of a stored path; starts the server on first use. */
    static synchronized Uri url(String path) {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot serve the storage", e);
            }
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) serve();
                }
            }, "storage-http");
            thread.setDaemon(true);
            thread.start();
        }
        return Uri.parse("http://127.0.0.1:" + server.getLocalPort() + "/" + Uri.encode(path, "/"));
    }

    /** Answers one request: GET /<path> gives the stored file's bytes, anything else 404. */
    private static void serve() {
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(10000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            String header;
            do header = in.readLine(); while (header != null && !header.isEmpty());
            File file = request.length > 1 && request[0].equals("GET")
                    ? new File(instance.root(), Uri.decode(request[1].split("\\?")[0])) : null;
            OutputStream out = socket.getOutputStream();
            boolean found = file != null && file.isFile();
            out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                    + (found ? file.length() : 0) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (found) Files.copy(file.toPath(), out);
            out.flush();
        } catch (IOException e) {
            // A broken connection ends only its own request.
        }
    }

    /** The reference behind a download URL that this storage gave out. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null || !url.startsWith(url("").toString())) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return new StorageReference(this, path.substring(1));
    }
}
