/*
 * Application subclass that stores the application context in the static field context during
 * onCreate, so other classes can reach a Context statically; the remaining fields are not set
 * here.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import com.github.nkzawa.socketio.client.Socket;

import java.util.ArrayList;

public class G extends Application {
    public static Context context;
    public String myId;
    public SharedPreferences preferences;
    private Socket socket;

    ArrayList<ChatsText> chatsTexts;
    static Handler handler;
    RecyclerView recyclerViewChats;
    RecyclerAdapterChats recyclerAdapterChats;

    @Override
    public void onCreate() {
        context = getApplicationContext();
        super.onCreate();
    }
}
