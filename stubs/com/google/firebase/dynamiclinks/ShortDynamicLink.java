// Local stand-in for Firebase Dynamic Links' ShortDynamicLink: a short link made locally by
// DynamicLink.Builder, and its preview link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }
}
