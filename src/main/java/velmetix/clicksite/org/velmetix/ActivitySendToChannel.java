/*
 * Shows one chat channel over a socket.io connection. onCreate reads the channel name from the
 * launching intent's "channel" extra, connects, emits "join" with that name and registers two
 * listeners. Typed text goes out as a "channelmessage" event, and a gallery image is read from
 * disk, Base64-encoded and sent as a "picture" event. Incoming "channel" and "pic" events become
 * ChannelChats rows in the messages list behind the RecyclerView adapter. onDestroy removes both
 * listeners and disconnects, so the connection lasts only as long as this screen.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySendToChannel extends AppCompatActivity {
    TextView txtUsername;
    EditText edtTextMessage;
    Button btnSend, btnChoose;
    public static SharedPreferences preferences;
    RecyclerView recyclerSendToChannel;
    RecyclerAdapterChannelChats recyclerAdapterChats;
    LinearLayoutManager linearLayoutManager;
    ArrayList<ChannelChats> messages;
    String to = "";
    String myId = "";
    /**
     * Request code that chooseFile passes with the gallery intent and onActivityResult checks to
     * recognise its result.
     */
    public int REQUEST_OPEN_GALLERY = 1;
    public Handler handler;
    private Socket socket;
    {
        // Runs at construction, before onCreate, so the socket exists when onCreate connects it;
        // G.context must already be set. If the URL resource is malformed, the exception is only
        // printed and socket stays null.
        try {
            socket = IO.socket(G.context.getString(R.string.socket_url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    /**
     * Set from the intent in onCreate. It is the room sent with "join", the "channel" field of
     * outgoing text and the "from" field of outgoing pictures.
     */
    String channelName = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, a cancelled pick or a null intent send nothing.
        if (requestCode == REQUEST_OPEN_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri pickedImage = data.getData();
                    // Let's read picked image path using content resolver
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    // Resolves the picked content URI to a file path through the MediaStore DATA
                    // column; a null cursor ends the method without sending.
                    Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    // Only the first row is read, with the column found by name.
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    String imagePath = cursor.getString(columnIndex);
                    cursor.close();
                    try {
                        // Encodes the file at a requested 128 by 128 size into a Base64 string. A
                        // FileNotFoundException here is printed and nothing is emitted.
                        String pic = ImageBase64.with(getApplicationContext()).requestSize(128, 128).
                                encodeFile(imagePath);
                        JSONObject postDataPicture = new JSONObject();
                        try {
                            // The sender field carries the channel name, not a user id.
                            postDataPicture.put("from", channelName);
                            postDataPicture.put("pic", pic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Still emitted if a put failed, in which case the payload lacks that
                        // field.
                        socket.emit("picture", postDataPicture);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same listener instances that onCreate registered, then disconnects.
        socket.off("channel", handlerGetChannelMessage);
        socket.off("pic", handlerPic);
        socket.disconnect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to_channel);
        btnSend = findViewById(R.id.btnSend);
        // Created on the main thread in onCreate, before the listeners are registered below, so
        // listener callbacks can post list updates back to the UI.
        handler = new Handler();
        messages = new ArrayList<>();
        edtTextMessage = findViewById(R.id.edtTextMessage);
        btnChoose = findViewById(R.id.btnChooseFromGallery);
        recyclerSendToChannel = findViewById(R.id.recyclerSendToChannel);
        // The adapter shares the messages list that the listeners append to, so new rows appear
        // after a notify or an adapter reset.
        recyclerAdapterChats = new RecyclerAdapterChannelChats(getApplicationContext(), messages);
        linearLayoutManager = new LinearLayoutManager(G.context);
        recyclerSendToChannel.setHasFixedSize(true);
        recyclerSendToChannel.setLayoutManager(linearLayoutManager);
        recyclerSendToChannel.setAdapter(recyclerAdapterChats);
        // Throws if the activity was started without extras.
        channelName = getIntent().getExtras().getString("channel");
        txtUsername = findViewById(R.id.txtUsername);
        txtUsername.setText(channelName);
        // Connects, then emits "join" with the channel name before the listeners are attached.
        socket.connect();
        socket.emit("join", channelName);
        socket.on("channel", handlerGetChannelMessage);
        socket.on("pic", handlerPic);
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the box holds, an empty string included.
                String message = edtTextMessage.getText().toString();
                sendMessage(message);
            }
        });
    }
    private void sendMessage(String message) {
        JSONObject postDataSendToChannel = new JSONObject();
        try {
            postDataSendToChannel.put("channel", channelName);
            postDataSendToChannel.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sent text is not added to messages here; the list grows only from incoming "channel"
        // and "pic" events.
        socket.emit("channelmessage", postDataSendToChannel);
        edtTextMessage.setText("");
        // Setting the same adapter again makes the RecyclerView rebind every row.
        recyclerSendToChannel.setAdapter(recyclerAdapterChats);
    }

    private void chooseFile() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_OPEN_GALLERY);
    }

    public Emitter.Listener handlerGetChannelMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.io callbacks arrive off the UI thread, so the list change and the notify are
            // posted to the main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The first event argument is cast to String as the message text.
                    String message = (String) args[0];
                    ChannelChats channelChats = new ChannelChats();
                    channelChats.message = message;
                    // Text rows carry an empty picture string, and picture rows below carry an
                    // empty message.
                    channelChats.picture = "";
                    messages.add(channelChats);
                    recyclerAdapterChats.notifyDataSetChanged();
                }
            });
        }
    };

    public Emitter.Listener handlerPic = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String pic = (String) args[0];
                    ChannelChats channelChats = new ChannelChats();
                    channelChats.message = "";
                    channelChats.picture = pic;
                    messages.add(channelChats);
                    // The adapter is set again here rather than notified, which also forces a full
                    // rebind.
                    recyclerSendToChannel.setAdapter(recyclerAdapterChats);
                }
            });
        }
    };
}
