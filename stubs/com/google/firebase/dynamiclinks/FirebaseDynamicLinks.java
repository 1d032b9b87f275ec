// Local stand-in for Firebase Dynamic Links: makes short links locally, with no link service
// (see DynamicLink.Builder).
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
