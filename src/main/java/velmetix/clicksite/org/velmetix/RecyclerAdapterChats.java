/*
 * Shows each ChatsText as sender, text and time in a chats row. It keeps the list it is given
 * rather than a copy. The owner adds items to that list and then calls notifyDataSetChanged, as
 * ActivityMain's showMessage does.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class RecyclerAdapterChats extends RecyclerView.Adapter<RecyclerAdapterChats.ChatViewHolder> {
    Context context;
    /**
     * The empty list made here is replaced by the constructor's argument.
     */
    public ArrayList<ChatsText> chatsTexts = new ArrayList<>();

    public RecyclerAdapterChats(Context context, ArrayList<ChatsText> chatsTexts) {
        this.context = context;
        this.chatsTexts = chatsTexts;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.chats, parent, false);
        return new ChatViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        // Every field is set on each bind, so a reused row never keeps an earlier item's text.
        ChatsText item = chatsTexts.get(position);
        holder.txtFrom.setText(item.from);
        holder.txtText.setText(item.text);
        holder.txtTime.setText(item.time);
    }

    @Override
    public int getItemCount() {
        return chatsTexts.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView txtFrom, txtText, txtTime;

        public ChatViewHolder(View v) {
            super(v);
            txtFrom = v.findViewById(R.id.txtChatsFrom);
            txtText = v.findViewById(R.id.txtChatsText);
            txtTime = v.findViewById(R.id.txtChatsTime);
        }
    }
}
