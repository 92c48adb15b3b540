/*
 * Stand-in for Firebase Cloud Messaging, which no registry used by this build serves with a
 * working back end. It keeps the member the app calls: getToken() gives a real play-services
 * Task holding a token made on the device (a random UUID kept for the life of the process).
 * No message is ever delivered through it.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
