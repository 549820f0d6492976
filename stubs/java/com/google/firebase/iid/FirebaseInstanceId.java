// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId), not the real SDK.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    public static FirebaseInstanceId getInstance() {
        throw new UnsupportedOperationException("part A");
    }

    public String getToken() {
        throw new UnsupportedOperationException("part A");
    }
}
