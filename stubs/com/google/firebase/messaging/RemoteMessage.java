/*
 * Stand-in for Firebase Cloud Messaging's push message, which no registry here serves: the
 * sender, type, data and optional notification of one message, with the calls the push handler
 * makes.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        @Override
        public String toString() {
            return "Notification{body=" + body + "}";
        }
    }

    private final String from;

    private final String messageType;

    private final Map<String, String> data;

    private final Notification notification;

    /**
     * Built from four plain values, unlike Firebase, which builds a message from a Bundle; null
     * data becomes an empty map, as getData there is never null.
     */
    public RemoteMessage(String from, String messageType, Map<String, String> data, Notification notification) {
        this.from = from;
        this.messageType = messageType;
        this.data = data == null ? Collections.<String, String>emptyMap() : data;
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
