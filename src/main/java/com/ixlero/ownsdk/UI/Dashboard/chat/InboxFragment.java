/*
 * Shows one chat conversation as sender/text rows in an InfoRowAdapter and sends typed messages
 * through ChatService. The conversation id from the arguments is passed to ChatService.open with
 * the sender name, and the id it returns is used for every later send and read. After each send,
 * and when an OpenChatView event arrives, showMessages rereads the whole conversation and replaces
 * the adapter's rows. The bus subscription and the open-inbox flag are set in onResume and cleared
 * in onDestroyView.
 */
package com.ixlero.ownsdk.UI.Dashboard.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ixlero.ownsdk.Data.User;
import com.ixlero.ownsdk.Event.Event;
import com.ixlero.ownsdk.Event.GlobalBus;
import com.ixlero.ownsdk.R;
import com.ixlero.ownsdk.UI.Dashboard.more.TableView.InfoRowAdapter;
import com.ixlero.ownsdk.Utils.Constants;
import com.ixlero.ownsdk.Utils.UserHelper;
import com.ixlero.ownsdk.databinding.FragmentInboxBinding;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import standin.chat.ChatService;

/**
 * Chat support: the messages of a conversation (the one a notification names, or the customer's own) and
 * a box to send one. The chat service can't be had; standin.chat.ChatService keeps the messages in memory.
 * While it is open, Constants.isInboxScreenOpen is set and an OpenChatView event switches conversation.
 */
public class InboxFragment extends Fragment {

    String label;
    String conversationId;
    FragmentInboxBinding inboxBinding;
    InfoRowAdapter messageAdapter;

    /** isFromNotification: opened from a chat notification; the screen is the same. */
    public InboxFragment() {
    }

    /**
     * The label and the conversation id travel in the arguments, so they survive recreation
     * through the empty constructor.
     */
    public InboxFragment(String label, boolean isFromNotification, String conversationId) {
        Bundle arguments = new Bundle();
        arguments.putString("label", label);
        arguments.putString("conversationId", conversationId);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inboxBinding = FragmentInboxBinding.inflate(inflater, container, false);
        label = getArguments().getString("label");
        conversationId = getArguments().getString("conversationId");
        inboxBinding.header.titleTv.setText(label);
        inboxBinding.header.backIv.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        inboxBinding.messagesRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageAdapter = new InfoRowAdapter(getActivity(), new ArrayList<>(), null);
        inboxBinding.messagesRv.setAdapter(messageAdapter);
        // The returned id replaces the field. The send handler below reads the field at click
        // time, so sends go to the opened conversation.
        conversationId = ChatService.open(conversationId, customer());
        inboxBinding.sendBtn.setOnClickListener(v -> {
            String text = inboxBinding.messageEt.getText().toString().trim();
            // Input that is blank after trimming sends nothing and leaves the box as it is.
            if (text.isEmpty()) return;
            ChatService.send(conversationId, customer(), text);
            inboxBinding.messageEt.setText("");
            showMessages();
        });
        showMessages();
        return inboxBinding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.isInboxScreenOpen = true;
        // The check is needed because onResume runs on every return to the screen, and EventBus
        // refuses a second registration of the same subscriber.
        if (!GlobalBus.getBus().isRegistered(this))
            GlobalBus.getBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Constants.isInboxScreenOpen = false;
        GlobalBus.getBus().unregister(this);
    }

    @Subscribe
    public void getMessage(Event.OpenChatView event) {
        if (getActivity() == null) return;
        // Subscriber methods run on the posting thread by default, so the conversation switch and
        // the redraw are moved to the UI thread.
        getActivity().runOnUiThread(() -> {
            conversationId = ChatService.open(event.getConversation_id(), customer());
            showMessages();
        });
    }

    /** The sender name of this device: the signed-in customer's name, else "You". */
    private String customer() {
        User user = UserHelper.getCurrentUser();
        return user.getLogin().equals("true") && !user.getFull_name().isEmpty() ? user.getFull_name() : getString(R.string.inbox_you);
    }

    private void showMessages() {
        ArrayList<String[]> rows = new ArrayList<>();
        for (ChatService.Message message : ChatService.messages(conversationId))
            rows.add(new String[]{message.sender, message.text});
        messageAdapter.setData(rows);
        inboxBinding.emptyTv.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Scrolls to the last row so the newest message is in view. With no rows, only the empty
        // text shows.
        if (!rows.isEmpty()) inboxBinding.messagesRv.scrollToPosition(rows.size() - 1);
    }
}
