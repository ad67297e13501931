package velmetix.clicksite.org.velmetix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/*
 * The screen the drawer's VPN item opens. The VPN itself (the device's VPN service and its
 * server) is not rebuilt here: this is a plain stand-in screen that shows its layout.
 */
public class ActivityVpn extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn);
    }
}
