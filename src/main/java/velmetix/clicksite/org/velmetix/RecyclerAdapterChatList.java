/*
 * Lists chats as rows of user name and count from the caller's ChatInfo list. Tapping a row opens
 * ActivityMain for that user through startActivityForResult with request code 1, so the context
 * given must be an Activity.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class RecyclerAdapterChatList extends RecyclerView.Adapter<RecyclerAdapterChatList.ChatListViewHolder> {
    Context context;
    ArrayList<ChatInfo> infos;

    public RecyclerAdapterChatList(ArrayList<ChatInfo> infos, Context context) {
        this.infos = infos;
        this.context = context;
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_list_item, parent, false);
        return new ChatListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChatListViewHolder holder, int position) {
        // It is final so the click listener below keeps this row's item. A new listener is set on
        // every bind, so a reused row opens its new item.
        final ChatInfo chatInfo = infos.get(position);
        holder.txtUserName.setText(chatInfo.username);
        // String.valueOf matters here, because setText with a bare int would look the number up as
        // a string resource id.
        holder.txtCount.setText(String.valueOf(chatInfo.count));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the chat; the chat list clears the count when it comes back
                Intent intent = new Intent(G.context, ActivityMain.class);
                // ActivityMain reads "id" as the other user's name.
                intent.putExtra("id", chatInfo.username);
                intent.putExtra("getUnRead", String.valueOf(chatInfo.count));
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    public class ChatListViewHolder extends RecyclerView.ViewHolder {
        TextView txtUserName, txtCount;

        public ChatListViewHolder(View v) {
            super(v);
            txtUserName = v.findViewById(R.id.txtChatListUserName);
            txtCount = v.findViewById(R.id.txtChatListCount);
        }
    }
}
