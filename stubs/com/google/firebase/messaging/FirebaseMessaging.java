// Stand-in for Firebase Cloud Messaging: records the topics subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /** Test hook: topics subscribed so far. */
    public Set<String> getSubscribedTopics() {
        return topics;
    }

    /** Test hook: forget all subscriptions. */
    public static void reset() {
        INSTANCE.topics.clear();
    }
}
