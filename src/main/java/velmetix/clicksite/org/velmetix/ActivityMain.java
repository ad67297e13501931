/*
 * Runs one two-person chat screen. It loads the stored history for the user named in the "id"
 * extra, then talks to the chat server over a socket.io connection. Sent text is emitted as
 * sendmessage, shown at once and saved. An incoming recieveMessage batch is filtered to the open
 * chat's sender, shown, saved and answered with one readmessage. getChatId supplies the history
 * key that both the history query and every saved row use.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMain extends AppCompatActivity {
    TextView txtUsername;
    EditText edtTextMessage;
    Button btnSend;
    RecyclerView recyclerChats;
    RecyclerAdapterChats recyclerAdapterChats;
    ArrayList<ChatsText> chatsTexts;
    SqliteDatabaseMessage sqliteDatabaseMessage;
    ChatDatabase chatDatabase;
    public Handler handler;
    /**
     * to is the other side's user name from the "id" extra, and myId is this user's saved name, or
     * "not" if none was saved. idChat is the history key from getChatId. All three are filled in
     * onCreate before any send or receive can happen.
     */
    String to = "";
    String myId = "";
    String idChat = "";
    private Socket socket;

    {
        // Instance initializers run when the activity object is built, before onCreate, so
        // G.context must already be set. A URL that does not parse is only printed, and socket is
        // left null.
        try {
            // own connection: the chat list counts every message its shared socket gets
            IO.Options options = new IO.Options();
            options.forceNew = true;
            socket = IO.socket(G.context.getString(R.string.socket_url), options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // getExtras() is null for an intent without extras, so whoever starts this screen must put
        // the "id" extra, as the chat list row does.
        to = getIntent().getExtras().getString("id");
        myId = getSharedPreferences("Account", MODE_PRIVATE).getString("userName", "not");

        txtUsername = findViewById(R.id.txtUsername);
        edtTextMessage = findViewById(R.id.edtTextMessage);
        btnSend = findViewById(R.id.btnSend);
        recyclerChats = findViewById(R.id.recyclerChats);
        txtUsername.setText(to);

        chatsTexts = new ArrayList<>();
        recyclerAdapterChats = new RecyclerAdapterChats(this, chatsTexts);
        recyclerChats.setLayoutManager(new LinearLayoutManager(G.context));
        recyclerChats.setAdapter(recyclerAdapterChats);

        //kept history of this chat
        sqliteDatabaseMessage = new SqliteDatabaseMessage(this);
        chatDatabase = new ChatDatabase(this);
        // The id comes back as text and is parsed as an int, so the chat table's id column must
        // hold whole numbers.
        idChat = getChatId(to);
        Cursor cursor = sqliteDatabaseMessage.getUserChatInfo(Integer.parseInt(idChat));
        while (cursor.moveToNext()) {
            showMessage(cursor.getString(cursor.getColumnIndex("item_from")),
                    cursor.getString(cursor.getColumnIndex("item_content")),
                    cursor.getString(cursor.getColumnIndex("item_time")));
        }
        cursor.close();

        // It is made here on the main thread, so its posts run on the main looper. It must exist
        // before the listener is attached, because the listener posts through it.
        handler = new Handler();
        // The listener is attached before connect and before the getmessage request, so no
        // recieveMessage event that follows them is missed.
        socket.on("recieveMessage", handlerReceiveMessage);
        socket.connect();
        socket.emit("getmessage", myId);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(edtTextMessage.getText().toString());
            }
        });
    }

    // the chat's id is the ChatDatabase row of that user name, made when there is none
    private String getChatId(String userName) {
        // Scans every record and returns the id of the first row whose user name matches, so with
        // duplicate names the first row wins. When none matches, it adds a row and scans again;
        // the recursion stops once that new row is found.
        Cursor cursor = chatDatabase.getAllRecords();
        while (cursor.moveToNext()) {
            if (userName.equals(cursor.getString(cursor.getColumnIndex(ChatDatabase.COL_USERNAME)))) {
                String id = cursor.getString(cursor.getColumnIndex(ChatDatabase.COL_ID));
                cursor.close();
                return id;
            }
        }
        cursor.close();
        chatDatabase.addChat(userName);
        return getChatId(userName);
    }

    /**
     * Appends one row to the list the adapter shares and redraws it. Because it touches views, it
     * must run on the main thread, which is why the socket listener posts to handler first.
     */
    private void showMessage(String from, String text, String time) {
        ChatsText chatsText = new ChatsText();
        chatsText.from = from;
        chatsText.text = text;
        chatsText.time = time;
        chatsTexts.add(chatsText);
        recyclerAdapterChats.notifyDataSetChanged();
        recyclerChats.scrollToPosition(chatsTexts.size() - 1);
    }

    private void sendMessage(String message) {
        // Gives hours and minutes such as 09:05. Locale.US keeps the digits as 0-9 whatever the
        // device language.
        String time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        JSONObject postData = new JSONObject();
        try {
            postData.put("from", myId);
            postData.put("to", to);
            postData.put("text", message);
            postData.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("sendmessage", postData);
        showMessage(myId, message, time);
        // Sent rows are stored with myId as sender and to as receiver; received rows below swap
        // the two, so the history keeps who wrote each line.
        sqliteDatabaseMessage.addItemToHistory(idChat, myId, to, message, time);
        edtTextMessage.setText("");
    }

    /**
     * socket.io calls this on its own thread, so all the work is posted to handler.
     */
    public Emitter.Listener handlerReceiveMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSONArray jsonArray = (JSONArray) args[0];
                    boolean read = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            // Only messages from the user this screen is open for are taken; the
                            // rest of the batch is ignored.
                            if (jObj.getString("from").equals(to)) {
                                showMessage(to, jObj.getString("text"), jObj.getString("time"));
                                sqliteDatabaseMessage.addItemToHistory(idChat, to, myId, jObj.getString("text"), jObj.getString("time"));
                                read = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // At most one readmessage goes out per batch, and only when a message from
                    // this chat was taken. Its from names the sender and its to names this user.
                    if (read) {
                        //the server stops holding them as unread
                        JSONObject readData = new JSONObject();
                        try {
                            readData.put("from", to);
                            readData.put("to", myId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        socket.emit("readmessage", readData);
                    }
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // Hands the other user's name back under "result" with RESULT_OK to whoever started this
        // screen for a result, such as the chat list row with request code 1.
        data.putExtra("result", to);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socket.disconnect();
    }
}
