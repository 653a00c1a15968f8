/*
 * Shows and sends feedback for the agent's default conversation. Replies are kept in the
 * Conversation, and refresh() copies its current list into the adapter and scrolls to the end. It
 * is called after a local add and again from each sync callback. Send adds a user reply, shows it
 * at once, then syncs. A sync also runs when the screen is created. The adapter puts a welcome row
 * before the replies, so its count is always one more than the number of replies.
 */
package com.obdano.multiscreenHelper.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdano.multiscreenHelper.BaseActivity;
import com.obdano.multiscreenHelper.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The feedback conversation: the user's messages (right) and the developer's answers (left) of
 * the feedback agent's default conversation. Send adds the typed text and syncs; answers that
 * come with a sync are added to the list.
 */
public class ConversationActivity extends BaseActivity {

    private static final String TAG = "ConversationActivity";

    private Conversation conversation;
    private ReplyAdapter adapter;
    private ListView listView;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_conversation_activity);
        toolbar.setTitle(R.string.fb_txt);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        listView = (ListView) findViewById(R.id.conversation_list);
        input = (EditText) findViewById(R.id.conversation_input);
        Button send = (Button) findViewById(R.id.conversation_send_btn);

        // The conversation is read before refresh(), which uses it, and before the send button can
        // be tapped.
        conversation = new FeedbackAgent(this).getDefaultConversation();
        adapter = new ReplyAdapter(this);
        listView.setAdapter(adapter);
        refresh();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are trimmed, so text of only spaces counts as empty
                // and is refused with a toast.
                String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(ConversationActivity.this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                conversation.addUserReply(text);
                input.setText("");
                // The reply is shown locally before sync runs; if sending fails, it stays in the
                // list.
                refresh();
                sync();
            }
        });
        // messages left unsent last time go out now, and answers come in
        sync();
    }

    private void sync() {
        // Both callbacks only reload the list from the conversation. The "sent" toast appears only
        // when at least one reply went out in this sync.
        conversation.sync(new Conversation.SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> replies) {
                if (replies != null && !replies.isEmpty()) {
                    Toast.makeText(ConversationActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
                }
                refresh();
            }

            @Override
            public void onReceiveDevReply(List<DevReply> replies) {
                refresh();
            }
        });
    }

    private void refresh() {
        adapter.setReplies(conversation.getReplyList());
        // The count includes the welcome row, so it is always at least 1. With 3 replies the count
        // is 4, and selection 3 scrolls to the newest reply.
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        super.onPause();
    }

    /** The welcome line first, then the conversation, oldest first. */
    private static class ReplyAdapter extends BaseAdapter {
        private final Context context;
        /**
         * A private copy of the conversation's list, replaced as a whole by setReplies.
         */
        private final List<Reply> replies = new ArrayList<Reply>();
        /**
         * A fixed US locale, so month, day and time always print in ASCII digits. The format has
         * no year.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);

        ReplyAdapter(Context context) {
            this.context = context;
        }

        void setReplies(List<Reply> list) {
            replies.clear();
            if (list != null) {
                // A null list clears the rows, leaving only the welcome row.
                replies.addAll(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return replies.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : replies.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.conversation_item, parent, false);
            LinearLayout row = (LinearLayout) view.findViewById(R.id.conversation_item_row);
            TextView content = (TextView) view.findViewById(R.id.conversation_item_content);
            TextView time = (TextView) view.findViewById(R.id.conversation_item_time);
            Reply reply = (Reply) getItem(position);
            // The welcome row has no reply, so it counts as not mine and is drawn left with the
            // developer bubble.
            boolean mine = reply != null && Reply.TYPE_USER_REPLY.equals(reply.getType());
            row.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            content.setBackgroundResource(mine ? R.drawable.core_bubble_mine : R.drawable.core_bubble_dev);
            if (reply == null) {
                content.setText(R.string.feedback_welcome);
                // Recycled rows may come from either branch, so the time view's visibility is set
                // explicitly in both branches.
                time.setVisibility(View.GONE);
            } else {
                content.setText(reply.getContent());
                time.setVisibility(View.VISIBLE);
                // getCreatedAt is used as epoch milliseconds for the Date.
                time.setText(timeFormat.format(new Date(reply.getCreatedAt())));
            }
            return view;
        }
    }
}
