/*
 * Shows subscribers in a RecyclerView, one user name per row. Tapping a name only shows a short
 * toast. A long press starts ActivityMain for a result and passes along the name shown in that
 * row.
 */
package velmetix.clicksite.org.velmetix.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import velmetix.clicksite.org.velmetix.ActivityMain;
import velmetix.clicksite.org.velmetix.G;
import velmetix.clicksite.org.velmetix.Models.SubscriberModel;
import velmetix.clicksite.org.velmetix.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileInvitedListAdapter extends RecyclerView.Adapter<ProfileInvitedListAdapter.ProfileInvitedListViewHolder> {


    /**
     * Holds the caller's list by reference, since the constructor replaces this empty list at
     * once. If the caller changes that list it must notify the adapter, and a null list makes
     * getItemCount throw.
     */
    List<SubscriberModel> subscriberModels = new ArrayList<>();
    Context context;

    /**
     * The context must be an Activity, because the long-press handler casts it to Activity to call
     * startActivityForResult with request code 1.
     */
    public ProfileInvitedListAdapter(List<SubscriberModel> list, Context context) {
        this.context = context;
        this.subscriberModels = list;
    }

    @Override
    public ProfileInvitedListAdapter.ProfileInvitedListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes attachToRoot as false because RecyclerView adds the row itself; the parent is
        // still given so the layout's root parameters apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_list, parent, false);
        return new ProfileInvitedListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProfileInvitedListAdapter.ProfileInvitedListViewHolder holder, int position) {

        // Both listeners are made anew on each bind, so a recycled holder drops the ones from its
        // earlier row.
        final SubscriberModel subscriberModel = subscriberModels.get(position);
        holder.txtUserName.setText(subscriberModel.getUserName());
        holder.txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "کمی طولانی تر لمس کنید", Toast.LENGTH_SHORT).show();
            }
        });

        // A long press opens the chat with the selected subscriber
        holder.txtUserName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent intent=new Intent(G.context,ActivityMain.class);
                // The "id" extra is the text the row shows at press time, which is the user name
                // bound above; "getUnRead" is sent as the string "0".
                intent.putExtra("id", holder.txtUserName.getText().toString());
                intent.putExtra("getUnRead","0");
                ((Activity) context).startActivityForResult(intent,1);

                // Returning true consumes the long press, so the tap's hint does not follow when
                // the finger lifts.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return subscriberModels.size();
    }

    public class ProfileInvitedListViewHolder extends RecyclerView.ViewHolder {

        TextView txtUserName;



        public ProfileInvitedListViewHolder(View itemView) {
            super(itemView);

            txtUserName = itemView.findViewById(R.id.tv_ProfileInviteList_userName);
        }
    }

}
