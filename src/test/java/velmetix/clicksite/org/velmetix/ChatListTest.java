/*
 * Exercises the chat list screen with a logged-in account: the subscription expiry check, the
 * recharge payment page, the side drawer and logging out. Each test sets server answers through
 * Stubs.post, builds ActivityChatList, and waits for the dialog, toast, started screen or finish
 * that follows. Stored account values are then read back from the Account preferences. next, taken
 * from StartAndAccountTest, is compared with the class name of the screen expected to open.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velmetix.clicksite.org.velmetix.StartAndAccountTest.next;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// jobs 7, 8, 10 and 11: the chat list's expiry check, recharge, drawer and new message button
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    /**
     * account[0] is sent as the phone and account[1] as the password in these tests.
     */
    String[] account;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        account = Stubs.account(true, "");
        Stubs.logIn(account);
    }

    /**
     * Posts stub/expire with this account's phone and the day count, builds the chat list, and
     * waits for one of two outcomes: the recharge alarm shows, or the screen finishes.
     */
    private ActivityChatList chatListWithDaysLeft(int days) throws Exception {
        Stubs.post("stub/expire", "phone", account[0], "days", String.valueOf(days));
        ActivityChatList activity = Robolectric.buildActivity(ActivityChatList.class).setup().get();
        Stubs.waitFor(() -> activity.dialogAlarmReCharge.isShowing() || activity.isFinishing());
        return activity;
    }

    private static String alarmText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlarmReCharge_desc)).getText().toString();
    }

    @Test
    public void expiryAlarmOpensRecharge() throws Exception {
        ActivityChatList activity = chatListWithDaysLeft(3);
        // The alarm text names the day count it was given.
        assertTrue(alarmText().contains("3 روز"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount).performClick();
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentReChargeAccount_webPayment) != null);
        // The payment page opens as a fragment holding a WebView, and the drawer is hidden while
        // it shows.
        assertEquals(View.GONE, activity.findViewById(R.id.drawer).getVisibility());
    }

    @Test
    public void expiryAnswers() throws Exception {
        ActivityChatList active = Robolectric.buildActivity(ActivityChatList.class).setup().get();
        // With no expiry posted, half a second of idling shows neither outcome.
        Stubs.idle(500);
        assertFalse(active.dialogAlarmReCharge.isShowing() || active.isFinishing());

        chatListWithDaysLeft(2);
        assertTrue(alarmText().contains("2 روز"));
        chatListWithDaysLeft(1);
        assertTrue(alarmText().contains("1 روز"));

        // Zero days left ends the session. The screen finishes, opens ActivityStart, clears the
        // stored phone back to the default not, and shows a toast.
        ActivityChatList over = chatListWithDaysLeft(0);
        assertTrue(over.isFinishing());
        assertEquals(ActivityStart.class.getName(), next(over));
        assertEquals("not", over.getSharedPreferences("Account", 0).getString("userPhone", "not"));
        assertEquals("زمان اشتراک شما به پایان رسیده ، تمدید کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rechargePaidSavesTheAccountUnpaidGoesBack() throws Exception {
        ActivityChatList activity = chatListWithDaysLeft(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount).performClick();
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentReChargeAccount_webPayment) != null);
        // stub/pay is posted before the page is browsed. Without it, as in the unpaid case below,
        // browsing ends in the cancel toast.
        Stubs.post("stub/pay");
        Stubs.browse(activity.findViewById(R.id.wv_fragmentReChargeAccount_webPayment));
        Stubs.waitFor(() -> "حساب کاربری شما با موفقیت تمدید شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ActivityChatList.class.getName(), next(activity));
        String expire = activity.getSharedPreferences("Account", 0).getString("DateExpire", "");
        // One day was left, so the new expiry is today plus one day plus one month. The order
        // matters near a month's end, because plusMonths clamps to the month's last day.
        assertEquals(java.time.LocalDate.now().plusDays(1).plusMonths(1).toString(), expire);

        ActivityChatList unpaid = chatListWithDaysLeft(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount).performClick();
        Stubs.waitFor(() -> unpaid.findViewById(R.id.wv_fragmentReChargeAccount_webPayment) != null);
        Stubs.browse(unpaid.findViewById(R.id.wv_fragmentReChargeAccount_webPayment));
        assertEquals("عملیات پرداخت را لغو کردید", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityChatList.class.getName(), next(unpaid));
    }

    // the recharge's answer: a server error is a failure toast; an answer after the screen was left still saves the account
    @Test
    public void rechargeAnswerFailsOrComesAfterLeaving() throws Exception {
        ActivityChatList activity = chatListWithDaysLeft(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount).performClick();
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentReChargeAccount_webPayment) != null);
        WebView web = activity.findViewById(R.id.wv_fragmentReChargeAccount_webPayment);
        Stubs.post("stub/fail", "path", "/reChargeAccount.php");
        // With the failure on /reChargeAccount.php posted, a paid browse ends in the error toast.
        Stubs.post("stub/pay");
        Stubs.browse(web);
        Stubs.waitFor(() -> "خطا در درگاه تمدید اشتراک".equals(ShadowToast.getTextOfLatestToast()));

        Stubs.post("stub/pay");
        Stubs.browse(web);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The fragment is removed at once with commitNow, before the answer is awaited. The answer
        // therefore arrives after the page is gone, and it must still save DateExpire.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.ll_activityChatList_parent)).commitNow();
        Stubs.waitFor(() -> "حساب کاربری شما با موفقیت تمدید شد".equals(ShadowToast.getTextOfLatestToast()));
        String expire = activity.getSharedPreferences("Account", 0).getString("DateExpire", "");
        assertEquals(java.time.LocalDate.now().plusDays(1).plusMonths(1).toString(), expire);
    }

    // the host draws no frames, so the drawer's slide is stepped here as drawing would
    private static void settle(DrawerLayout drawer) {
        // Forty steps of 20 ms give 800 ms of main-looper time, and computeScroll moves the drawer
        // one step each time.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void drawerMenu() throws Exception {
        ActivityChatList activity = Robolectric.buildActivity(ActivityChatList.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        activity.findViewById(R.id.hambergurMenu).performClick();
        settle(drawer);
        // The hamburger opens the drawer on the right side.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        // Back with the drawer open only closes the drawer; the screen stays.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.profile).performClick();
        assertEquals(ActivityProfile.class.getName(), next(activity));
        activity.findViewById(R.id.onlineShop).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.txtShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.contactUs).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals("تماس باما", ((TextView) contact.findViewById(R.id.tv_dialogCom_title)).getText().toString());
        contact.findViewById(R.id.tv_dialogCom_whatsapp).performClick();
        // The contact buttons open a WhatsApp link and an Instagram link.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
        contact.findViewById(R.id.tv_dialogCom_instagram).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("instagram"));
        contact.findViewById(R.id.btn_dialogCom_btnCloseDialogCom).performClick();
        assertFalse(contact.isShowing());

        activity.findViewById(R.id.txtLottery).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogLotteryDetail_btnCloseDialogExitApp) != null);

        activity.findViewById(R.id.writeNewMessage).performClick();
        assertEquals(ActivityContacts.class.getName(), next(activity));
        activity.findViewById(R.id.txtStartVpn).performClick();
        assertEquals(ActivityVpn.class.getName(), next(activity));
        // Builds the VPN screen too, so its layout must inflate.
        Robolectric.buildActivity(ActivityVpn.class).setup();

        // With the drawer closed, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAccountLogsOut() throws Exception {
        ActivityChatList activity = Robolectric.buildActivity(ActivityChatList.class).setup().get();
        activity.findViewById(R.id.exitApp).performClick();
        View exit = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogExit_btnExitAccount);
        // The first exit fails on /logout.php. It must show the error toast, close the wait dialog
        // and leave the screen open.
        Stubs.post("stub/fail", "path", "/logout.php");
        exit.performClick();
        Stubs.waitFor(() -> "خطا در خروج از حساب کاربری".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.dialogWait.isShowing() || activity.isFinishing());
        // The second click goes through: the screen finishes, ActivityStart opens, and the stored
        // phone falls back to not.
        exit.performClick();
        Stubs.waitFor(activity::isFinishing);
        assertEquals(ActivityStart.class.getName(), next(activity));
        assertEquals("not", activity.getSharedPreferences("Account", 0).getString("userPhone", "not"));
        // A direct logout.php call with the same phone and password still answers ExitAccountOk.
        assertEquals("ExitAccountOk", Stubs.post("logout.php", "UserPhone", account[0], "UserPassword", account[1]));
    }
}
