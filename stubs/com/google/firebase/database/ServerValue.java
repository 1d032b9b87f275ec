// Local stand-in for Firebase Realtime Database's ServerValue: TIMESTAMP is a placeholder map
// that the local database replaces with the write time (milliseconds, a Long) when it stores it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
