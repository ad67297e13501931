/*
 * Saves the id the user chooses. A tap sends the id and the phone number held in
 * AsyncTaskSendCode.number through AsyncTaskSendId to sms/insertid.php and writes both to the
 * default shared preferences under "id" and "tel". A long press goes straight to ActivityChatList
 * when the "Account" preferences already hold a userPhone. The back button only shows a toast.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityGetId extends AppCompatActivity {
    Button btnStart;
    static EditText edtId;
    /**
     * Static so that the long-press handler can finish this screen after it starts the chat list.
     */
    public static Activity activityGetId;
    public static SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_id);
        activityGetId = this;

        edtId = findViewById(R.id.edtId);
        btnStart = findViewById(R.id.btnStart);

        btnStart.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //only an account that is logged in goes on to the chat list, as from the start screen
                if (getSharedPreferences("Account", MODE_PRIVATE).getString("userPhone", "not").equals("not")) {
                    // Returning false leaves the long press unconsumed, so the tap handler below
                    // still runs when the finger is lifted.
                    return false;
                }
                Intent intent = new Intent(G.context, ActivityChatList.class);
                // This flag allows startActivity to be called on G.context instead of on this
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                G.context.startActivity(intent);
                Toast.makeText(G.context, "ورود موفق ! به پیامرسان اوسکو خوش آمدید", Toast.LENGTH_LONG).show();
                activityGetId.finish();

                return true;
            }
        });
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = edtId.getText().toString();
                String cellPhone = AsyncTaskSendCode.number;
                // The fourth argument is the literal "empty", and cellPhone is read from
                // AsyncTaskSendCode at the moment of the tap.
                AsyncTaskSendId asyncTaskSendId = new AsyncTaskSendId(getString(R.string.server_url) + "sms/insertid.php",id,cellPhone,"empty");
                asyncTaskSendId.execute();

                preferences = PreferenceManager.getDefaultSharedPreferences(G.context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("id", id);
                editor.putString("tel", cellPhone);
                // The request runs asynchronously, so the preferences are written whether or not
                // the server accepts the id. commit writes them synchronously on the UI thread.
                editor.commit();

            }
        });
    }
    @Override
    public void onBackPressed() {
       // super is not called, so the back key never leaves this screen.
       Toast.makeText(this, "شما نمی توانید به مرحله قبلی بروید", Toast.LENGTH_SHORT).show();
    }
}
