/*
 * Part of the Umeng feedback SDK stand-in (not an SDK class): holds the app's one Conversation,
 * so that every FeedbackAgent gives the same messages (see Conversation).
 */
package com.umeng.fb.model;

import android.content.Context;

public final class ConversationStore {

    private static Conversation conversation;

    private ConversationStore() {
    }

    public static synchronized Conversation get(Context context) {
        if (conversation == null) {
            conversation = new Conversation(context);
        }
        return conversation;
    }
}
