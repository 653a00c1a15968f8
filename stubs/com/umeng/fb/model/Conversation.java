/*
 * Stand-in for the Umeng feedback SDK (com.umeng.fb.model.Conversation): the user's feedback
 * conversation with the developer, kept on the device (SharedPreferences "umeng_feedback"), as
 * there is no feedback server. addUserReply adds a message to send; sync sends the waiting ones
 * and the stand-in developer answers each with a DevReply that acknowledges it, so the app sees
 * its feedback go out and an answer come in. The listener is called on the UI thread, after sync
 * returns.
 */
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Conversation {

    private static final String TAG = "Conversation";
    private static final String PREFS = "umeng_feedback";
    private static final String KEY_REPLIES = "replies";
    /** The longest part of a user message that the developer's answer quotes. */
    private static final int QUOTE_LENGTH = 20;

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /** Told what one sync sent and what answers it brought. */
    public interface SyncListener {
        void onSendUserReply(List<Reply> replies);

        void onReceiveDevReply(List<DevReply> replies);
    }

    Conversation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    /** Every message of the conversation, oldest first. */
    public synchronized List<Reply> getReplyList() {
        return Collections.unmodifiableList(new ArrayList<Reply>(replies));
    }

    /** Adds a message of the user's; the next sync sends it. */
    public synchronized void addUserReply(String content) {
        replies.add(new Reply(UUID.randomUUID().toString(), content, Reply.TYPE_USER_REPLY,
                System.currentTimeMillis(), false));
        save();
    }

    /** Sends the waiting user messages and takes the developer's answers to them. */
    public void sync(final SyncListener listener) {
        final List<Reply> sent = new ArrayList<Reply>();
        final List<DevReply> answers = new ArrayList<DevReply>();
        synchronized (this) {
            for (Reply reply : new ArrayList<Reply>(replies)) {
                if (!reply.isSent() && Reply.TYPE_USER_REPLY.equals(reply.getType())) {
                    reply.markSent();
                    sent.add(reply);
                    DevReply answer = new DevReply(UUID.randomUUID().toString(),
                            answerTo(reply.getContent()), System.currentTimeMillis());
                    replies.add(answer);
                    answers.add(answer);
                }
            }
            if (!sent.isEmpty()) {
                save();
            }
        }
        Log.d(TAG, "sync: sent " + sent.size() + ", answers " + answers.size());
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(answers);
                }
            });
        }
    }

    private static String answerTo(String content) {
        String quote = content == null ? "" : content.trim();
        if (quote.length() > QUOTE_LENGTH) {
            quote = quote.substring(0, QUOTE_LENGTH) + "…";
        }
        return "已收到您的反馈“" + quote + "”，我们会尽快处理，谢谢！";
    }

    private void load() {
        String text = prefs.getString(KEY_REPLIES, null);
        if (text == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String type = o.getString("type");
                if (Reply.TYPE_DEV_REPLY.equals(type)) {
                    replies.add(new DevReply(o.getString("id"), o.getString("content"),
                            o.getLong("time")));
                } else {
                    replies.add(new Reply(o.getString("id"), o.getString("content"), type,
                            o.getLong("time"), o.getBoolean("sent")));
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "stored conversation unreadable; starting a new one", e);
            replies.clear();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                JSONObject o = new JSONObject();
                o.put("id", reply.getReplyId());
                o.put("content", reply.getContent());
                o.put("type", reply.getType());
                o.put("time", reply.getCreatedAt());
                o.put("sent", reply.isSent());
                array.put(o);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }
}
