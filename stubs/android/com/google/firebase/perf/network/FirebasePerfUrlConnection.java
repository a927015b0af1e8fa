package com.google.firebase.perf.network;

/**
 * Stands in for Firebase Performance Monitoring (not served by the registry): instrumenting a
 * connection hands it back unchanged, since no timings are reported here.
 */
public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
