/*
 * Overrides only FriendsChatActivity's conversation hooks: the "group_id" extra names the chat,
 * the group routes are called, and reads and sends both carry "group_id", never "receiver_id" or
 * "sender_id".
 */
package pro.trolls.app.activity;

import java.util.Map;

/**
 * A group's chat, given as "group_id" (and "name"): the same screen as a one-to-one chat, on the
 * group's messages; each message shows its sender.
 */
public class GroupChatActivity extends FriendsChatActivity {

    @Override
    protected String conversationKey() {
        return "group_id";
    }

    @Override
    protected String messagesRoute() {
        return "/get_group_messages";
    }

    @Override
    protected String sendRoute() {
        return "/send_group_message";
    }

    @Override
    protected void putConversation(Map<String, String> params, boolean sending) {
        params.put("group_id", conversationId);
    }
}
