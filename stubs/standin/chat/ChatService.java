// Stand-in for the chat support service, which can't be had: conversations live in memory for the
// process's life. A message is only stored; no agent answers.
package standin.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatService {

    /** One message of a conversation. */
    public static class Message {
        public final String sender;
        public final String text;

        Message(String sender, String text) {
            this.sender = sender;
            this.text = text;
        }
    }

    private static final Map<String, List<Message>> conversations = new LinkedHashMap<>();

    /** The conversation with this id, or (empty id) the one of this customer; created when new. */
    public static synchronized String open(String conversationId, String customer) {
        String id = conversationId == null || conversationId.isEmpty() ? "customer:" + customer : conversationId;
        if (!conversations.containsKey(id)) conversations.put(id, new ArrayList<>());
        return id;
    }

    public static synchronized List<Message> messages(String conversationId) {
        List<Message> list = conversations.get(conversationId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static synchronized void send(String conversationId, String sender, String text) {
        open(conversationId, sender);
        conversations.get(conversationId).add(new Message(sender, text));
    }
}
