/*
 * Checks ActivityProfile for the account Stubs logs in before each test: the labels and hints, a
 * refresh of the account on long press, the invite gift, the list of invited users and the
 * remaining buttons. Each test builds the profile through profile(), after a chat list, and then
 * drives it by clicks. Failures are set up with Stubs.post("stub/fail", ...) for one server path;
 * in these tests the request right after it fails and the next one goes through, which lets one
 * test cover both answers.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// jobs 14 to 18: the profile, its update, the invite gift, the invited users and the rest of the screen
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * A fresh active stub account per test: index 0 is the phone, 1 the password, 2 the user name
     * and 3 the invite code.
     */
    String[] account;

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        account = Stubs.account(true, "");
        Stubs.logIn(account);
    }

    // the profile opens from the chat list
    private static ActivityProfile profile() {
        Robolectric.buildActivity(ActivityChatList.class).setup();
        return Robolectric.buildActivity(ActivityProfile.class).setup().get();
    }

    private static String text(ActivityProfile activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountHintsAndCopiesTheInviteCode() {
        ActivityProfile activity = profile();
        assertEquals(account[2], text(activity, R.id.tv_profile_UserName));
        assertEquals(account[0], text(activity, R.id.tv_profile_UserPhone));
        // Neither the phone nor the user name can be edited; each gesture only answers with a
        // toast.
        activity.findViewById(R.id.tv_profile_UserPhone).performClick();
        assertEquals("شماره تماس غیرقابل ویرایش است", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tv_profile_UserName).performLongClick();
        assertEquals("در حال حاضر نمی توانید نام کاربری را ویرایش کنید", ShadowToast.getTextOfLatestToast());
        // A long press copies the invite code, index 3, to the clipboard.
        activity.findViewById(R.id.tv_profile_inviteCode).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account[3], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void updateRefreshesPrefsAndLabels() throws Exception {
        // commit writes synchronously, so the profile reads "old" during its setup.
        G.context.getSharedPreferences("Account", 0).edit().putString("DateExpire", "old").commit();
        ActivityProfile activity = profile();
        assertEquals("old", text(activity, R.id.tv_profile_UserDateExpireReCharge));
        Stubs.post("stub/fail", "path", "/login.php");
        activity.findViewById(R.id.iv_profile_pic).performLongClick();
        Stubs.waitFor(() -> "خطا در دریافت اطلاعات جدید اکانت".equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh leaves the stored phone as it was.
        assertEquals(account[0], activity.getSharedPreferences("Account", 0).getString("userPhone", ""));
        activity.findViewById(R.id.iv_profile_pic).performLongClick();
        Stubs.waitFor(() -> !"old".equals(text(activity, R.id.tv_profile_UserDateExpireReCharge)));
        // The stub gives an active account an expiry one month from today, in the form
        // LocalDate.toString prints; the label and the stored DateExpire both take it.
        String expire = java.time.LocalDate.now().plusMonths(1).toString();
        assertEquals(expire, text(activity, R.id.tv_profile_UserDateExpireReCharge));
        assertEquals(expire, activity.getSharedPreferences("Account", 0).getString("DateExpire", ""));
    }

    /**
     * The invite code click opens a dialog; pressing its button sends the gift request.
     */
    private static void askForGift(ActivityProfile activity) {
        activity.findViewById(R.id.tv_profile_inviteCode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogActiveInviteCode_btnCloseDialogExitApp).performClick();
    }

    @Test
    public void giftNeedsAnInvitedUserAndComesOnce() throws Exception {
        ActivityProfile activity = profile();
        Stubs.post("stub/fail", "path", "/checkGift.php");
        askForGift(activity);
        // String.valueOf turns a missing toast into "null", so startsWith never meets a null while
        // polling.
        Stubs.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.io.IOException"));
        assertFalse(activity.dialogWait.isShowing());
        // With nobody signed up under this invite code the gift is refused.
        askForGift(activity);
        Stubs.waitFor(() -> "هنوز کسی با کد معرف شما ثبت نام نکرده است".equals(ShadowToast.getTextOfLatestToast()));

        // An account created with this invite code counts as invited by this user.
        Stubs.account(false, account[3]);
        askForGift(activity);
        Stubs.waitFor(() -> "اشتراک 1 ماه شما با موفقیت فعال شد".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogGift_btnCloseDialogExitApp) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_profile_UserAutoChargeGite).getVisibility());
        // The gift adds a month to the one the active account already had, so the server's expiry
        // is two months from today.
        assertTrue(Stubs.post("login.php", "UserPhone", account[0], "Password", account[1], "Action", "update")
                .contains(java.time.LocalDate.now().plusMonths(2).toString()));

        // Asking again after a granted gift is refused.
        askForGift(activity);
        Stubs.waitFor(() -> "شما قبلاً هدیه خود را دریافت کرده اید.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invitedUsersList() throws Exception {
        Stubs.post("stub/fail", "path", "/listSubscriber.php");
        // The first profile meets the failure, the second gets an empty list and shows the
        // no-invites image, the third finds the new invited account.
        profile();
        Stubs.waitFor(() -> "خطا در دریافت اطلاعات کاربری".equals(ShadowToast.getTextOfLatestToast()));
        ActivityProfile empty = profile();
        Stubs.waitFor(() -> empty.findViewById(R.id.iv_profile_NoListInvited).getVisibility() == View.VISIBLE);

        String[] invited = Stubs.account(false, account[3]);
        ActivityProfile activity = profile();
        RecyclerView list = activity.findViewById(R.id.rv_profile_subList);
        // Rows appear only once the adapter is set, and only after layout.
        Stubs.waitFor(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 320, 400);
        TextView row = list.getChildAt(0).findViewById(R.id.tv_ProfileInviteList_userName);
        assertEquals(invited[2], row.getText().toString());
        // A short click only asks for a longer press; the long press opens the chat with that user
        // for a result.
        row.performClick();
        assertEquals("کمی طولانی تر لمس کنید", ShadowToast.getTextOfLatestToast());
        row.performLongClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityMain.class.getName(), intent.getComponent().getClassName());
        assertEquals(invited[2], intent.getStringExtra("id"));
    }

    @Test
    public void nextVersionBackRechargeAndChannelToast() throws Exception {
        ActivityProfile activity = profile();
        activity.findViewById(R.id.iv_profile_btnOption).performClick();
        // The option button opens the next-version dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialogOptionNextVersion_btnCloseDialogExitApp) != null);

        Intent intent = new Intent(G.context, ActivitySendToChannel.class).putExtra("channel", "news");
        ActivitySendToChannel channel = Robolectric.buildActivity(ActivitySendToChannel.class, intent).setup().get();
        ((EditText) channel.findViewById(R.id.edtTextMessage)).setText("خبر تازه");
        // Sending on the channel screen shows the sent text as a toast.
        channel.findViewById(R.id.btnSend).performClick();
        Stubs.waitFor(() -> "خبر تازه".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.btn_profile_btnRechargeAccount).performClick();
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentReChargeAccount_webPayment) != null);
        // The recharge fragment brings a payment web view and hides the profile's scroll view.
        assertEquals(View.GONE, activity.findViewById(R.id.nsc_profile_scrollbar).getVisibility());

        activity.findViewById(R.id.iv_profile_btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
