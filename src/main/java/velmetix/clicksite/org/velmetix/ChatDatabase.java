/*
 * Keeps a local SQLite table of usernames, each given an auto-assigned integer id, and shows
 * toasts for insert results and id lookups. SQLiteOpenHelper creates the table on the first
 * database access. addChat then inserts names, getAllRecords hands back a cursor over every row,
 * and getChatIdUser looks up an id by name.
 */
package velmetix.clicksite.org.velmetix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class ChatDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "chat_db";
    public static final int VERSION = 1;
    public static final String TABLE_NAME = "tbl_chat_list";
    public static final String QUERY = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT);";
    public static final String COL_USERNAME = "username";
    public static final String COL_ID = "id";
    Context context;

    public ChatDatabase(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(QUERY);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * With VERSION fixed at 1 this is not invoked; raising VERSION would run this empty body and
     * keep the existing schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addChat(String username) {
        ContentValues cv = new ContentValues();
        cv.put(COL_USERNAME, username);
       long result =  getWritableDatabase().insert(TABLE_NAME, null, cv);

         // insert returns the new row id, or -1 on failure. AUTOINCREMENT ids start at 1, so the
         // first name toasts id is:1 and a failed insert toasts failed.
         if(result > 0)
             Toast.makeText(G.context, "id is:" + result, Toast.LENGTH_SHORT).show();
         else
                 Toast.makeText(G.context , "failed"  , Toast.LENGTH_SHORT).show();

    }

    public Cursor getAllRecords() {
        String query = "SELECT * FROM " + TABLE_NAME;
        // The caller owns the returned cursor and must close it; SELECT * yields id at index 0 and
        // username at index 1.
        return getWritableDatabase().rawQuery(query, null);
    }

    public void getUserInfoForHistory(String username){
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE username =?";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        sqLiteDatabase.rawQuery(query , new String[]{username});
    }

    public void getChatIdUser(String userName) {
        String query = "SELECT id FROM " + TABLE_NAME + " WHERE  username LIKE (:userName)";
        // The name fills the one placeholder. Under LIKE, % and _ in it act as wildcards and ASCII
        // case is ignored. Only the first match's id is shown, or an empty string when nothing
        // matches.
        Cursor res = getWritableDatabase().rawQuery(query, new String[]{userName});
        Toast.makeText(G.context , "value :  " + (res.moveToFirst() ? res.getString(0) : "") , Toast.LENGTH_LONG ).show();
        res.close();
    }
}
