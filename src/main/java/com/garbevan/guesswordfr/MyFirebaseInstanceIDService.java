/*
 * Extends FirebaseInstanceIdService with one private token method whose body is empty.
 */
package com.garbevan.guesswordfr;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    private void sendRegistrationToServer(String token) {
    }
}
