/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.FeedbackAgent): gives the app's one feedback
 * conversation (a com.umeng.fb.model.Conversation kept on the device, whose sync sends the user's
 * messages and brings the stand-in developer's answers).
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.ConversationStore;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return ConversationStore.get(context);
    }
}
