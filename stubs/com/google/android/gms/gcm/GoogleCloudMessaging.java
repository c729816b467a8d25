/*
 * Stand-in for Google Play services' GoogleCloudMessaging: the messaging service's client. It
 * names the kinds of message the service delivers, tells which kind an intent carries, and
 * registers the app for messages from the given senders. There is no messaging service here, so
 * registration makes the id itself: a new random one per set of senders, kept while the app runs.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    /** A message from the app's server. */
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /** The service dropped messages that waited too long. */
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    /** A message the app sent upstream could not be delivered. */
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final Map<String, String> registrationIds = new HashMap<String, String>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The kind of message a received intent carries; a plain message when it names none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    /**
     * Gives the id under which the app's server reaches this device. It waits on the service, so
     * it must not be called on the main thread.
     */
    public synchronized String register(String... senderIds) throws IOException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IOException("register called on the main thread");
        }
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("no sender id given");
        }
        String senders = TextUtils.join(",", senderIds);
        String id = registrationIds.get(senders);
        if (id == null) {
            id = UUID.randomUUID().toString();
            registrationIds.put(senders, id);
        }
        return id;
    }
}
