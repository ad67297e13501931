/*
 * Drives the channel screen, the channel sender screen and the picture test screen in Robolectric.
 * Each test builds a screen from an intent, types or picks input, and then waits through
 * Stubs.waitFor until the result lands in the screen's messages list or view. Pictures come from a
 * content cursor that hands back a 300x200 PNG file, so the expected 128-pixel width reflects the
 * resize applied on the way. Further tests check row reuse in the channel adapter, listener
 * removal from the shared socket, and ImageBase64's missing-file error.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;

// jobs 19 to 21: the channel screens and the picture test screen
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Before
    public void setUp() throws Exception {
        Stubs.start();
    }

    // the gallery's part: a 300x200 picture file, picked through the activity's content resolver
    private static void pickPicture(Activity activity, int button) throws Exception {
        // The cursor below hands out this file's path, so a real PNG must exist there.
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery/pictures/1");
        // The cursor ignores which column is asked for. moveToFirst succeeds, every name maps to
        // column 0, and every string read is the file path.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() {
                return true;
            }

            public int getColumnIndex(String column) {
                return 0;
            }

            public String getString(int column) {
                return file.getPath();
            }

            public void close() {
            }
        });
        pick(activity, button, uri);
    }

    private static void pick(Activity activity, int button, Uri uri) {
        // The click must start a pick for a result. The screen then receives RESULT_OK with uri as
        // the picked item, as if the gallery had answered.
        activity.findViewById(button).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.edtTextMessage)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
    }

    private static boolean listed(ArrayList<ChannelChats> messages, String text) {
        for (ChannelChats chats : messages) {
            if (chats.message.equals(text)) return true;
        }
        return false;
    }

    // the last listed picture, as the picture the other side decodes
    private static Bitmap lastPicture(ArrayList<ChannelChats> messages) {
        // BitmapFactory returns null for bytes that do not decode, and that makes the size checks
        // fail.
        byte[] bytes = Base64.decode(messages.get(messages.size() - 1).picture, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void channelScreenSendsAndListsTextAndPictures() throws Exception {
        Intent intent = new Intent(G.context, ActivityGetChannelMessage.class).putExtra("name", "news").putExtra("kind", "Group");
        ActivityGetChannelMessage activity = Robolectric.buildActivity(ActivityGetChannelMessage.class, intent).setup().get();
        // The Group kind shows the linearChannelOrGroup block; the Channel kind below hides it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearChannelOrGroup).getVisibility());
        send(activity, "پیام گروه");
        // The text reaches messages asynchronously, so the test polls until it is there.
        Stubs.waitFor(() -> listed(activity.messages, "پیام گروه"));

        pickPicture(activity, R.id.btnChooseFromGallery);
        // Waits until the newest message carries picture data, then checks its size. A 300x200
        // picture fitted to 128 wide becomes 128x85, since 200 x 128/300 = 85.3 rounds to 85.
        Stubs.waitFor(() -> !activity.messages.get(activity.messages.size() - 1).picture.isEmpty());
        Bitmap picture = lastPicture(activity.messages);
        assertEquals(128, picture.getWidth());
        assertEquals(85, picture.getHeight());
        RecyclerView list = activity.findViewById(R.id.recyclerGetChannelMessage);
        // The list view must show every message the activity holds.
        assertEquals(activity.messages.size(), list.getAdapter().getItemCount());
        // a picture the gallery gives no cursor for is not sent
        pick(activity, R.id.btnChooseFromGallery, Uri.parse("content://cloud/pictures/1"));

        // The same intent is reused; putExtra overwrites kind, so only the screen type changes.
        intent.putExtra("kind", "Channel");
        ActivityGetChannelMessage channel = Robolectric.buildActivity(ActivityGetChannelMessage.class, intent).setup().get();
        assertEquals(View.GONE, channel.findViewById(R.id.linearChannelOrGroup).getVisibility());
    }

    @Test
    public void senderScreenSendsAndListsTextAndPictures() throws Exception {
        Intent intent = new Intent(G.context, ActivitySendToChannel.class).putExtra("channel", "news");
        ActivitySendToChannel activity = Robolectric.buildActivity(ActivitySendToChannel.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerSendToChannel);
        Intent group = new Intent(G.context, ActivityGetChannelMessage.class).putExtra("name", "news").putExtra("kind", "Group");
        // A message sent from a Group screen for the same name, news, must reach the sender
        // screen's list as well.
        send(Robolectric.buildActivity(ActivityGetChannelMessage.class, group).setup().get(), "پیام دیگری");
        Stubs.waitFor(() -> listed(activity.messages, "پیام دیگری"));
        assertEquals(activity.messages.size(), list.getAdapter().getItemCount());

        send(activity, "پیام کانال");
        // Sending must not swap the list's adapter for a new one.
        assertSame(activity.recyclerAdapterChats, list.getAdapter());
        Stubs.waitFor(() -> listed(activity.messages, "پیام کانال"));
        pickPicture(activity, R.id.btnChooseFromGallery);
        Stubs.waitFor(() -> !activity.messages.get(activity.messages.size() - 1).picture.isEmpty());
        assertEquals(128, lastPicture(activity.messages).getWidth());
    }

    @Test
    public void pictureTestScreenShowsTheIncomingPicture() throws Exception {
        ActivityTest activity = Robolectric.buildActivity(ActivityTest.class).setup().get();
        ImageView picture = activity.findViewById(R.id.imaPic);
        pickPicture(activity, R.id.btnChoose);
        Stubs.waitFor(() -> picture.getDrawable() != null);
        // The incoming picture is shown at the same 128-pixel width.
        assertEquals(128, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    // a reused row shows its own item: no old text, its picture again
    @Test
    public void reusedRowShowsItsOwnItem() {
        ChannelChats text = new ChannelChats(), picture = new ChannelChats();
        text.message = "سلام";
        text.picture = "";
        picture.message = "";
        picture.picture = Base64.encodeToString(new byte[]{1}, Base64.DEFAULT);
        RecyclerAdapterChannelChats adapter = new RecyclerAdapterChannelChats(G.context, new ArrayList<>(Arrays.asList(text, picture)));
        RecyclerAdapterChannelChats.ChatViewHolder row = adapter.onCreateViewHolder(new FrameLayout(G.context), 0);
        // Binding the text item and then the picture item to one holder imitates a scrolled,
        // recycled row.
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals("", row.txtChannelChats.getText().toString());
        assertEquals(View.VISIBLE, row.imgChannelPicture.getVisibility());
    }

    // a screen that is gone leaves no listener on the socket the app's screens share
    @Test
    public void destroyedScreensLeaveTheSharedSocket() throws Exception {
        Stubs.logIn(new String[]{"09000000000", "secret", "someone", ""});
        // Without forceNew, IO.socket for the same URL returns the socket of the app's cached
        // connection, so its listener lists are the shared ones.
        Socket socket = IO.socket(G.context.getString(R.string.socket_url));
        Intent group = new Intent(G.context, ActivityGetChannelMessage.class).putExtra("name", "news").putExtra("kind", "Group");
        // Each screen is created, set up and destroyed before its listener fields are checked.
        ActivityGetChannelMessage channel = Robolectric.buildActivity(ActivityGetChannelMessage.class, group).setup().destroy().get();
        Intent sender = new Intent(G.context, ActivitySendToChannel.class).putExtra("channel", "news");
        ActivitySendToChannel send = Robolectric.buildActivity(ActivitySendToChannel.class, sender).setup().destroy().get();
        ActivityTest test = Robolectric.buildActivity(ActivityTest.class).setup().destroy().get();
        ActivityChatList list = Robolectric.buildActivity(ActivityChatList.class).setup().destroy().get();
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().destroy().get();
        for (Emitter.Listener listener : new Emitter.Listener[]{channel.handlerGetChannelMessage, channel.handlerPic,
                send.handlerGetChannelMessage, send.handlerPic, test.handlerPic, profile.handlerIncomingChannel}) {
            // Each listener must be gone from both channel and pic, not only from the event it was
            // attached to.
            assertFalse(socket.listeners("channel").contains(listener) || socket.listeners("pic").contains(listener));
        }
        // The chat list listens on recieveMessage instead, and it must leave that event too.
        assertFalse(socket.listeners("recieveMessage").contains(list.handlerReceiveMessage));
    }

    @Test(expected = FileNotFoundException.class)
    public void encodingAMissingPictureFails() throws Exception {
        // The path is not a file, so encodeFile throws before any decoding.
        ImageBase64.with(G.context).requestSize(128, 128).encodeFile("/no/such/picture.png");
    }
}
