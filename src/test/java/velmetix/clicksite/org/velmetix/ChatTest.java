/*
 * Drives the chat screens under Robolectric against the Stubs server. ActivityContacts turns a
 * typed id into an ActivityMain intent, and two stub accounts exchange messages through
 * ActivityMain while ActivityChatList counts what is unread. The small helpers build an activity,
 * type into its fields and click, so each test reads as a sequence of user steps. Server answers
 * arrive later, so checks on them poll with Stubs.waitFor, while checks made before any request
 * are asserted at once.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// jobs 9, 12 and 13: unread messages on the chat list, starting a chat by id, the one-to-one chat
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() throws Exception {
        Stubs.start();
    }

    /**
     * Builds a fully set-up ActivityContacts, types the id and presses start; the activity is
     * returned so a caller can read the field error.
     */
    private static ActivityContacts startChat(String id) {
        ActivityContacts activity = Robolectric.buildActivity(ActivityContacts.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtIdChat)).setText(id);
        activity.findViewById(R.id.btnStartChat).performClick();
        return activity;
    }

    @Test
    public void startChatById() throws Exception {
        // Index 2 of a stub account is the id other users reach it by; a known id starts
        // ActivityMain with that id as its extra.
        String[] peer = Stubs.account(false, "");
        startChat(peer[2]);
        Intent intent = Stubs.nextStarted();
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        assertEquals(peer[2], intent.getStringExtra("id"));

        startChat("nobody" + peer[2]);
        // An unknown id is reported only once the server answers, so the toast is polled for,
        // whereas the empty id below fails the field check at once.
        Stubs.waitFor(() -> "این آیدی وجود ندارد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("لطفاً یک ایدی وارد کنید", ((TextView) startChat("").findViewById(R.id.edtIdChat)).getError().toString());

        ConnectivityManager manager = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check happens before any request, so the toast is already
        // there when the click returns.
        shadowOf(manager).setActiveNetworkInfo(null);
        startChat(peer[2]);
        assertEquals("اینترنت دستگاه خاموش است ، لطفاً روشن کنید", ShadowToast.getTextOfLatestToast());
    }

    private static ActivityMain chat(String[] me, String peer) {
        Stubs.logIn(me);
        // getUnRead is "0" here, while the chat list passes the row's own count, "2" further down.
        Intent intent = new Intent(G.context, ActivityMain.class).putExtra("id", peer).putExtra("getUnRead", "0");
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    private static void send(ActivityMain activity, String text) {
        ((EditText) activity.findViewById(R.id.edtTextMessage)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
    }

    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Reports 0 while the adapter is still unset, so a waitFor can poll before the messages
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(ActivityMain activity, int row) {
        return activity.chatsTexts.get(row).text;
    }

    // A sends B two messages; B's list counts them, B reads and answers, the count clears, the history stays
    @Test
    public void unreadMessagesChatAndHistory() throws Exception {
        String[] a = Stubs.account(true, ""), b = Stubs.account(true, "");
        ActivityMain chatA = chat(a, b[2]);
        send(chatA, "سلام");
        send(chatA, "خوبی؟");
        assertEquals(2, rows(chatA, R.id.recyclerChats));

        Stubs.logIn(b);
        ActivityChatList list = Robolectric.buildActivity(ActivityChatList.class).setup().get();
        Stubs.waitFor(() -> list.infos.size() == 1 && list.infos.get(0).count == 2);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // A RecyclerView creates row views only on layout, so without measure and layout
        // getChildAt(0) would be null.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 400);
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.txtChatListCount)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(a[2], open.getStringExtra("id"));
        // The row's count travels to the chat as the getUnRead extra.
        assertEquals("2", open.getStringExtra("getUnRead"));

        ActivityMain chatB = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        assertEquals(a[2], ((TextView) chatB.findViewById(R.id.txtUsername)).getText().toString());
        Stubs.waitFor(() -> rows(chatB, R.id.recyclerChats) == 2);
        assertEquals("سلام", text(chatB, 0));
        send(chatB, "سلام علیکم");
        Stubs.waitFor(() -> rows(chatA, R.id.recyclerChats) == 3);
        assertEquals("سلام علیکم", text(chatA, 2));

        chatB.onBackPressed();
        // Going back sets the peer's id as "result"; handing that result to the list clears the
        // peer's unread count.
        assertEquals(a[2], shadowOf(chatB).getResultIntent().getStringExtra("result"));
        shadowOf(list).receiveResult(open, shadowOf(chatB).getResultCode(), shadowOf(chatB).getResultIntent());
        assertEquals(0, list.infos.get(0).count);

        // Reopened from the same intent, the chat still holds all three messages.
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        assertEquals(3, rows(again, R.id.recyclerChats));
        assertEquals("سلام علیکم", text(again, 2));

        // a row for a new sender after a known one
        list.setMessage("new" + a[2]);
        Stubs.waitFor(() -> list.infos.size() == 2);

        // A newly built list shows no rows even after a second of idling.
        ActivityChatList restart = Robolectric.buildActivity(ActivityChatList.class).setup().get();
        Stubs.idle(1000);
        assertEquals(0, restart.infos.size());
    }
}
