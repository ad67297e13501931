/*
 * Keeps a local history of chat messages in a single SQLite table in message_db, which is created
 * the first time the database is opened. Callers insert a message with its chat id, read all rows
 * or one chat's rows as a Cursor, and delete one chat's rows or every row. The returned cursors
 * are left open for the caller to close.
 */
package velmetix.clicksite.org.velmetix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteDatabaseMessage extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising VERSION keeps the existing table and its rows unchanged.
     */
    private static final int VERSION = 1;
    private static final String DB_NAME = "message_db";
    private static final String TBL_NAME = "tbl_history_message";

    private static final String COL_ID = "id";
    private static final String COL_ITEM_FROM = "item_from";
    private static final String COL_ITEM_TO = "item_to";
    private static final String COL_ITEM_CHAT_ID = "item_chat_id";
    private static final String COL_ITEM_CONTENT = "item_content";
    private static final String COL_ITEM_TIME = "item_time";
    private static final String COL_ITEM_DATE = "item_date";

    /**
     * item_chat_id is the only INTEGER column besides the id; item_chat_id is what the per-chat
     * queries filter on.
     */
    private static final String QUERY = "CREATE TABLE IF NOT EXISTS " + TBL_NAME +
            " ( " +
            COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
            COL_ITEM_FROM + " TEXT" + ", " +
            COL_ITEM_TO + " TEXT" + ", " +
            COL_ITEM_CONTENT + " TEXT" + "," +
            COL_ITEM_CHAT_ID + " INTEGER" + "," +
            COL_ITEM_DATE + " TEXT" + "," +
            COL_ITEM_TIME + " TEXT" +
            " ); ";

    private Context context;

    public SqliteDatabaseMessage(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // IF NOT EXISTS keeps this from failing when the table is already there.
            sqLiteDatabase.execSQL(QUERY);
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    /*
    save message to local DataBase
     */
    public long addItemToHistory(String idChat, String itemFrom, String itemTo, String itemContent, String date) {

        ContentValues cv = new ContentValues();
        // idChat is passed as text into an INTEGER column. SQLite's type affinity stores numeric
        // text such as "12" as the integer 12, which getUserChatInfo(12) then matches.
        cv.put(COL_ITEM_CHAT_ID, idChat);
        cv.put(COL_ITEM_FROM, itemFrom);
        cv.put(COL_ITEM_TO, itemTo);
        cv.put(COL_ITEM_CONTENT, itemContent);
        // The date argument is stored in the item_time column.
        cv.put(COL_ITEM_TIME, date);

        SQLiteDatabase db = this.getWritableDatabase();
        // insert returns the new row id, or -1 when the insert fails.
        return db.insert(TBL_NAME, null, cv);
    }
    /*
    get all message if exist
     */
    public Cursor getInfo() {
        String sql = "SELECT * FROM " + TBL_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor covers every row in insertion order as the database returns it; the caller
        // must close it.
        Cursor cursor = db.rawQuery(sql, null);

        return cursor;
    }
    /*
    select messages of a particular chat.
     */
    public Cursor getUserChatInfo(int id) {
        Cursor cursor;
        String sql = "SELECT * FROM " + TBL_NAME + " WHERE " + COL_ITEM_CHAT_ID + " =?";
        SQLiteDatabase db = this.getReadableDatabase();
        // The chat id is bound as a parameter; the column's INTEGER affinity lets the text "12"
        // match the stored 12.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        return cursor;
    }
    /*
    delete all message of a particular chat
     */
    public void deleteItemFromHistory(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that chat id; an id with no rows deletes nothing.
        db.delete(TBL_NAME, COL_ITEM_CHAT_ID + " = ?", new String[]{String.valueOf(id)});
    }
    /*
    delete all data in local data base
     */
    public void deleteDataBase() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes all rows but keeps the table, so inserts still work
        // afterwards.
        db.delete(TBL_NAME, null, null);
    }
}
