/*
 * Runs one channel or group chat over socket.io. It joins a room named by the intent's "name"
 * extra, sends typed text as "channelmessage" events and a picked gallery image as a Base64
 * "picture" event, and appends incoming "channel" and "pic" events to the messages list that the
 * RecyclerView shows. Socket callbacks are posted through handler to the main thread before they
 * touch the list or views. The listeners depend on handler and messages, so onCreate creates both
 * before it registers them, and onDestroy removes the same listener objects.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityGetChannelMessage extends AppCompatActivity {
    Button btnChoose, btnSendMessage;
    public Handler handler;
    EditText edtMessage;
    ArrayList<ChannelChats> messages;
    RecyclerView recyclerGetChannelMessage;
    private Socket socket;
    RecyclerAdapterChannelChats recyclerAdapterChats;
    LinearLayoutManager linearLayoutManager;
    /**
     * Set from the intent in onCreate and then used three ways: as the room to join, as the
     * channel of outgoing text and as the "from" field of outgoing pictures.
     */
    String name = "";
    {
        try {
            socket = IO.socket(G.context.getString(R.string.socket_url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request code passed to startActivityForResult in chooseFile; onActivityResult handles
     * only results that carry it.
     */
    public int REQUEST_OPEN_GALLERY = 1;
    LinearLayout linearLayout;

    TextView txtUsername;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick that returns an Intent goes on; a cancelled pick or any other
        // request code is ignored.
        if (requestCode == REQUEST_OPEN_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();

                    // The picked content URI is resolved to a file path through the MediaStore
                    // DATA column. If the query returns no cursor, the result is dropped without
                    // any message.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    final String imagePath = cursor.getString(columnIndex);
                    cursor.close();

                    try {
                        // The image is encoded after a 128 by 128 size is requested, which keeps
                        // the emitted string small. If the file is missing, the stack trace is
                        // printed and nothing is sent.
                        String encodedImage = ImageBase64.with(getApplicationContext()).requestSize(128, 128)
                                .encodeFile(imagePath);

                        final JSONObject postDataPicture = new JSONObject();
                        try {
                            postDataPicture.put("from", name);
                            postDataPicture.put("pic", encodedImage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The payload is {from: name, pic: Base64 text}; the picture reaches this
                        // screen only if the server sends back a "pic" event.
                        socket.emit("picture", postDataPicture);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_channel_message);

        btnSendMessage = findViewById(R.id.btnSend);
        btnChoose = findViewById(R.id.btnChooseFromGallery);
        edtMessage = findViewById(R.id.edtTextMessage);
        linearLayoutManager = new LinearLayoutManager(G.context);

        btnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String message = edtMessage.getText().toString();
                 sendMessage(message);
            }
        });
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });
        handler = new Handler();
        txtUsername = findViewById(R.id.txtUsername);
        linearLayout = findViewById(R.id.linearChannelOrGroup);
        messages = new ArrayList<>();
        recyclerGetChannelMessage = findViewById(R.id.recyclerGetChannelMessage);
        recyclerAdapterChats = new RecyclerAdapterChannelChats(getApplicationContext(), messages);

        // This tells RecyclerView that its own size does not change when items are added, so new
        // items do not trigger a full relayout.
        recyclerGetChannelMessage.setHasFixedSize(true);
        recyclerGetChannelMessage.setLayoutManager(linearLayoutManager);

        // The intent must carry extras holding both "name" and "kind". When kind is exactly
        // "Channel", the linearChannelOrGroup layout is hidden.
        name = getIntent().getExtras().getString("name");
        socket.connect();
        socket.emit("join", name);
        // The listener fields are registered here and passed to off in onDestroy; off needs the
        // same objects to remove them.
        socket.on("pic", handlerPic);
        socket.on("channel", handlerGetChannelMessage);
        String kind = getIntent().getExtras().getString("kind");
        if(kind.equals("Channel")){
            linearLayout.setVisibility(View.GONE);
        }
        txtUsername.setText(name);
        socket.connect();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the socket is the one the app's other screens share: only this screen's listeners go
        socket.off("pic", handlerPic);
        socket.off("channel", handlerGetChannelMessage);
    }
    /**
     * Any text is sent, including an empty string, under the current channel name. The input field
     * is cleared right after emit, without waiting for a reply.
     */
    private void sendMessage(String message){

        final JSONObject postDataSendToChannel = new JSONObject();
        try {
            postDataSendToChannel.put("channel", name);
            postDataSendToChannel.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        socket.emit("channelmessage", postDataSendToChannel);

        edtMessage.setText("");
    }
    private void chooseFile(){
        Intent i = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, REQUEST_OPEN_GALLERY);
    }
    public Emitter.Listener handlerGetChannelMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.io calls this on its own thread, so all list and view work is posted to the
            // main thread through handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The first event argument must be a String. It becomes a text-only item whose
                    // picture is the empty string.
                    String message = (String) args[0];
                    ChannelChats chats = new ChannelChats();
                    chats.message = message;
                    chats.picture = "";
                    messages.add(chats);
                    recyclerGetChannelMessage.setAdapter(new RecyclerAdapterChannelChats(getApplicationContext(), messages));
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
                    // The first argument is the Base64 picture. It becomes an item whose message
                    // is empty, so each item carries either text or a picture.
                    String pic = (String) args[0];
                    ChannelChats chats = new ChannelChats();
                    chats.message = "";
                    chats.picture = pic;
                    messages.add(chats);
                    recyclerGetChannelMessage.setAdapter(recyclerAdapterChats);
                    recyclerAdapterChats.notifyDataSetChanged();
                }
            });
        }
    };

}
