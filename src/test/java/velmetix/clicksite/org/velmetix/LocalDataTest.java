/*
 * Exercises the two SQLite helpers directly, with no activity: SqliteDatabaseMessage stores
 * messages under a chat number and ChatDatabase gives each user name a running id.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// jobs 24 and 25: the kept message history and the chat ids
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Reads the row count and closes the cursor, so each query in these tests is closed right
     * after its check.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void messageHistoryByChat() {
        SqliteDatabaseMessage history = new SqliteDatabaseMessage(G.context);
        history.addItemToHistory("1", "ali", "sara", "سلام", "10:00");
        history.addItemToHistory("1", "sara", "ali", "درود", "10:01");
        history.addItemToHistory("2", "reza", "sara", "hi", "10:02");

        // Rows stored with chat id "1" are read back by the number 1; the last of them is the
        // second insert, the reply.
        Cursor chat = history.getUserChatInfo(1);
        chat.moveToLast();
        assertEquals("درود", chat.getString(chat.getColumnIndex("item_content")));
        assertEquals("10:01", chat.getString(chat.getColumnIndex("item_time")));
        assertEquals(2, count(chat));
        assertEquals(3, count(history.getInfo()));

        // Deleting chat 1 leaves chat 2's row; deleteDataBase then empties the whole history.
        history.deleteItemFromHistory(1);
        assertEquals(0, count(history.getUserChatInfo(1)));
        assertEquals(1, count(history.getUserChatInfo(2)));
        history.deleteDataBase();
        assertEquals(0, count(history.getInfo()));
    }

    @Test
    public void chatIdsByUserName() {
        ChatDatabase chats = new ChatDatabase(G.context);
        chats.addChat("ali");
        chats.addChat("sara");
        Cursor all = chats.getAllRecords();
        all.moveToLast();
        assertEquals("sara", all.getString(all.getColumnIndex(ChatDatabase.COL_USERNAME)));
        // Ids count up from 1 in insert order, so the second name gets 2.
        assertEquals(2, all.getInt(all.getColumnIndex(ChatDatabase.COL_ID)));
        assertEquals(2, count(all));
        // The lookup returns nothing here; it shows the id as a toast, with two spaces after the
        // colon.
        chats.getChatIdUser("sara");
        assertEquals("value :  2", ShadowToast.getTextOfLatestToast());
    }
}
