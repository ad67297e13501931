/*
 * Takes a chat id typed by the user and, when the device has an active network and the field is
 * not empty, passes it to AsyncTaskCheckId, which is pointed at the server's checkId.php endpoint.
 * A WebView on the same screen shows a fixed GIF. The activity stores itself in a static field
 * when it is created.
 */
package velmetix.clicksite.org.velmetix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ActivityContacts extends AppCompatActivity {
    EditText edtIdChat;
    Button btnStartChat;
    /**
     * Being static, this outlives each instance and points at the most recently created
     * ActivityContacts, because onCreate assigns it.
     */
    static Context context;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        edtIdChat = findViewById(R.id.edtIdChat);
        btnStartChat = findViewById(R.id.btnStartChat);
        webView = findViewById(R.id.webvidew);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setFitsSystemWindows(true);
        // An initial scale of 1, together with overview mode and a wide viewport, makes the page
        // open zoomed out so the whole image fits the view's width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setKeepScreenOn(true);
        webView.loadUrl("https://chat-host.example/App/Osco/Image/image_processing20200825-11056-u114w2.gif");
        context = this;
        btnStartChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String id = edtIdChat.getText().toString();
                ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, so the id is never
                // checked offline and only a toast is shown.
                if (conMgr.getActiveNetworkInfo() == null){
                    Toast.makeText(ActivityContacts.this, "اینترنت دستگاه خاموش است ، لطفاً روشن کنید", Toast.LENGTH_SHORT).show();

                }
                else{
                    if (id.equals("") || id.isEmpty()){
                        edtIdChat.setError("لطفاً یک ایدی وارد کنید");
                    }
                    else{
                        // The URL is the server_url resource with App/Osco/checkId.php appended
                        // directly, so server_url must end with a slash for the path to join
                        // correctly.
                        AsyncTaskCheckId asyncTaskCheckId = new AsyncTaskCheckId(getString(R.string.server_url) + "App/Osco/checkId.php",id);
                        asyncTaskCheckId.execute();
                    }
                }

            }
        });
    }
}
