/*
 * Screen that sends a gallery picture over socket.io and shows pictures that come back. onCreate
 * connects, emits "join" with the room name "test" and listens for "pic". Picking a file opens the
 * gallery; the result is read from disk, Base64-encoded and emitted as a "picture" event from
 * "test". Each incoming "pic" string is decoded into a Bitmap and shown in imgPic, replacing the
 * previous image. onDestroy removes the listener without disconnecting.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTest extends AppCompatActivity {
    Button btnChoose;
    ImageView imgPic;
    public int REQUEST_OPEN_GALLERY = 1;
    /**
     * Loaded in onCreate from the default shared preferences; "not" when the key is absent.
     */
    String id = "";
    public static SharedPreferences sharedPreferences;
    private Socket socket;
    public Handler handler;
    {
        // Builds the socket at construction so onCreate can connect it; a malformed URL only
        // prints the exception and leaves socket null.
        try {
            socket = IO.socket(G.context.getString(R.string.socket_url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        socket.connect();
        // The join room and the outgoing "from" field are both the fixed string "test".
        socket.emit("join", "test");
        socket.on("pic", handlerPic);
        // Listener runnables are posted to this handler, which is bound to the main thread because
        // onCreate runs there.
        handler = new Handler();
        btnChoose = findViewById(R.id.btnChoose);
        imgPic = findViewById(R.id.imaPic);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(G.context);
        id = sharedPreferences.getString("id", "not");
        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the socket is the one the app's other screens share: only this screen's listener goes
        socket.off("pic", handlerPic);
    }

    private void chooseFile() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, REQUEST_OPEN_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Resolves the picked URI to a file path through the MediaStore DATA column, encodes the
        // file and emits it. A wrong request code, a cancelled pick, a null intent or a null
        // cursor sends nothing.
        if (requestCode == REQUEST_OPEN_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri pickedImage = data.getData();
                    // Let's read picked image path using content resolver
                    String[] filePath = { MediaStore.Images.Media.DATA };
                    Cursor cursor = getContentResolver().query(pickedImage, filePath, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    String imagePath = cursor.getString(columnIndex);
                    cursor.close();
                    try {
                        // Requests a 128 by 128 size before Base64 encoding; a missing file is
                        // printed and nothing is emitted.
                        String pic = ImageBase64.with(getApplicationContext()).requestSize(128, 128).
                                encodeFile(imagePath);
                        JSONObject postDataTest = new JSONObject();
                        try {
                            postDataTest.put("from", "test");
                            postDataTest.put("pic", pic);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        socket.emit("picture", postDataTest);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public Emitter.Listener handlerPic = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Posted to the main thread because ImageView changes must happen there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String pic = (String) args[0];
                    // Decodes the text with the DEFAULT Base64 flags into bytes and then into a
                    // Bitmap. BitmapFactory returns null for bytes that are not an image, which
                    // leaves the view with no image.
                    byte[] decodedString = Base64.decode(pic, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgPic.setImageBitmap(decodedByte);
                }
            });
        }
    };
}
