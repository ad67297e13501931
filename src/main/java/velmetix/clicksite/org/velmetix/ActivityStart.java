/*
 * Entry screen that checks for an active network and then routes by whether a phone number is
 * stored. With no active network it shows a toast and finishes. Otherwise setupViews reads
 * "userPhone" from the private "Account" preferences, where the default "not" means no number is
 * saved. With no number, a tap on txtStart opens ActivitySignUp; with one, ActivityChatList opens
 * at once. Each navigation also finishes this activity, and the permission result callback repeats
 * the same routing once both results are granted.
 */
package velmetix.clicksite.org.velmetix;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityStart extends AppCompatActivity {
    TextView txtStart;
    /**
     * Static, and assigned only in setupViews; onRequestPermissionsResult reads it too, so
     * setupViews must have run first.
     */
    public static SharedPreferences preferences;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public final int MY_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // getActiveNetworkInfo returns null only when no network is active, which is the one case
        // treated as offline; a network that is present but not connected still passes.
        @SuppressWarnings("static-access") ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressWarnings("deprecation") NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null) {
            Toast.makeText(ActivityStart.this, "اینترنت دستگاه خاموش است ، لطفاً روشن کنید", Toast.LENGTH_SHORT).show();
            // Finishing right after the toast means setupViews never runs in this case.
            finish();
        }
        else {
            setupViews();
        }
    }

    private void setupViews() {
        txtStart = findViewById(R.id.txtStart);
        // The same preferences object is kept in the static field for the permission callback.
        preferences = getSharedPreferences("Account", MODE_PRIVATE);
        // On either SDK level the same check follows, with the "not" default standing for no saved
        // phone number.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String id = preferences.getString("userPhone", "not");
            if (id.equals("not")) {
                // With no saved number the screen stays open and waits for a tap; the tap opens
                // sign-up and closes this screen.
                txtStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent signUpIntent = new Intent(G.context, ActivitySignUp.class);
                        startActivity(signUpIntent);
                        finish();
                    }
                });
            } else {
                // A saved number skips the start screen: the chat list opens at once and this
                // activity finishes.
                Intent chatListIntent = new Intent(G.context, ActivityChatList.class);
                startActivity(chatListIntent);
                finish();
            }
        }
        else {
            String id = preferences.getString("userPhone", "not");
            if (id.equals("not")) {
                txtStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent signUpIntent = new Intent(G.context, ActivitySignUp.class);
                        startActivity(signUpIntent);
                        finish();
                    }
                });
            } else {
                Intent chatListIntent = new Intent(G.context, ActivityChatList.class);
                startActivity(chatListIntent);
                finish();
            }
        }
    }

    private void checkMyPermissions() {
        int smsPermission = ContextCompat.checkSelfPermission(ActivityStart.this, Manifest.permission.RECEIVE_SMS);
        if (smsPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ActivityStart.this,
                    new String[]{android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
        } else {
            //sms permission is ok, checking file permission ..
            int storagePermission = ContextCompat.checkSelfPermission(ActivityStart.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivityStart.this,
                        new String[]{android.Manifest.permission.RECEIVE_SMS, android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
            }
            else {
                String id = preferences.getString("userPhone", "not");
                if (id.equals("not")) {
                    txtStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent signUpIntent = new Intent(G.context, ActivitySignUp.class);
                            startActivity(signUpIntent);
                            finish();
                        }
                    });
                } else {
                    Intent chatListIntent = new Intent(G.context, ActivityChatList.class);
                    startActivity(chatListIntent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_REQUEST_CODE: {
                // Routing goes ahead only when the first two results are both granted, in the
                // order the permissions were requested, SMS receiving then external storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ActivityStart.this, "ممنون ، باب تایید دسترسی", Toast.LENGTH_SHORT).show();
                    // Same routing as setupViews, based on the preferences that setupViews loaded.
                    String id = preferences.getString("userPhone", "not");
                    if (id.equals("not")) {
                        txtStart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent signUpIntent = new Intent(G.context, ActivitySignUp.class);
                                startActivity(signUpIntent);
                                finish();
                            }
                        });
                    } else {
                        Intent chatListIntent = new Intent(G.context, ActivityChatList.class);
                        startActivity(chatListIntent);
                        finish();
                    }
                }
                else {
                    // On denial only a toast appears and the activity stays open.
                    Toast.makeText(ActivityStart.this, "شما دسترسی را رد کردید", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
