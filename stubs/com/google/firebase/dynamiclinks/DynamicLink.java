// Local stand-in for Firebase Dynamic Links' DynamicLink: its Builder makes a short link with no
// link service, the domain prefix followed by a code hashed from the long link
// (prefix/<12 hex digits>); the preview link is the short link with "?d=1". The Task completes
// later on the main looper, failed if the link or the prefix is missing.
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.MessageDigest;

public class DynamicLink {

    public static class Builder {
        private Uri link;
        private String prefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            final TaskCompletionSource<ShortDynamicLink> done = new TaskCompletionSource<>();
            Exception failure = null;
            ShortDynamicLink made = null;
            if (link == null || prefix == null || prefix.isEmpty()) {
                failure = new IllegalArgumentException("A link and a domain prefix are needed");
            } else {
                try {
                    byte[] hash = MessageDigest.getInstance("SHA-256").digest(link.toString().getBytes("UTF-8"));
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < 6; i++) code.append(String.format("%02x", hash[i] & 0xff));
                    String base = prefix.replaceAll("/+$", "") + "/" + code;
                    made = new ShortDynamicLink(Uri.parse(base), Uri.parse(base + "?d=1"));
                } catch (Exception e) {
                    failure = e;
                }
            }
            final Exception problem = failure;
            final ShortDynamicLink result = made;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (problem != null) done.setException(problem);
                    else done.setResult(result);
                }
            });
            return done.getTask();
        }
    }
}
