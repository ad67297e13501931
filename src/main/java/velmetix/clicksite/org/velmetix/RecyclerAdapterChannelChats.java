/*
 * Binds a list of ChannelChats items to rows of the channel_chats layout. Each row shows the
 * item's message text and, when the item has one, a picture decoded from Base64. The adapter keeps
 * the caller's list itself rather than a copy, so changes made to that list appear once the caller
 * notifies the adapter.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class RecyclerAdapterChannelChats extends RecyclerView.Adapter<RecyclerAdapterChannelChats.ChatViewHolder> {
    Context context;
    /**
     * This empty list is replaced by the constructor's argument.
     */
    public ArrayList<ChannelChats> chatsTexts = new ArrayList<>();

    public RecyclerAdapterChannelChats(Context context, ArrayList<ChannelChats> chatsTexts) {
        this.context = context;
        this.chatsTexts = chatsTexts;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View item = inflater.inflate(R.layout.channel_chats, parent, false);
        return new ChatViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        ChannelChats item = chatsTexts.get(position);
        holder.txtChannelChats.setText(item.message);
        // An empty picture string hides the image; a null picture would throw a
        // NullPointerException at equals.
        if (!item.picture.equals("")) {
            holder.imgChannelPicture.setVisibility(View.VISIBLE);
            // The picture is decoded again on every bind. BitmapFactory returns null for bytes
            // that are not an image, which leaves the ImageView empty.
            byte[] decodedString = Base64.decode(item.picture, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.imgChannelPicture.setImageBitmap(decodedByte);
        } else {
            // Setting GONE here is needed because a recycled holder may still show the previous
            // item's picture.
            holder.imgChannelPicture.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return chatsTexts.size();
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        TextView txtChannelChats;
        ImageView imgChannelPicture;

        public ChatViewHolder(View v) {
            super(v);
            txtChannelChats = v.findViewById(R.id.txtChannelChats);
            imgChannelPicture = v.findViewById(R.id.imgChannelPicture);
        }
    }
}
