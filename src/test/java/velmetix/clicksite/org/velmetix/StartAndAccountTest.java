/*
 * Walks the entry screens: ActivityStart, and ActivitySignUp for registering, paying to activate,
 * logging in, recovering a password and opening the rules. signUp fills the shared form, and
 * signUpClick and login press its two buttons, so the same screen serves both paths. Results are
 * read from the next started activity, the toasts, field errors and the dialogs Robolectric
 * records; where an answer waits for the stub server, Stubs.waitFor polls for it.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// jobs 1 to 6: the start screen, sign-up, activation, login, password recovery, rules
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountTest {

    @Before
    public void setUp() throws Exception {
        Stubs.start();
    }

    /**
     * Robolectric hands out each started intent once, so every call consumes one and the next call
     * sees the following intent or null; the waitFor loops rely on that null while nothing has
     * started.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Fills every field and the rules box without pressing a button, so one form setup serves both
     * register and login.
     */
    private static ActivitySignUp signUp(String phone, String password, String userName, String invite, boolean rules) {
        ActivitySignUp activity = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_singUp_phoneNumber)).setText(phone);
        ((EditText) activity.findViewById(R.id.edt_singUp_password)).setText(password);
        ((EditText) activity.findViewById(R.id.edt_singUp_userName)).setText(userName);
        ((EditText) activity.findViewById(R.id.edt_singUp_userInvited)).setText(invite);
        ((CheckBox) activity.findViewById(R.id.chb_singUp_ruleApp)).setChecked(rules);
        return activity;
    }

    /**
     * Null when the field shows no error.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    @Test
    public void startOpensSignUpOrChatList() {
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        start.findViewById(R.id.txtStart).performClick();
        // Without a login the start text leads to sign-up.
        assertEquals(ActivitySignUp.class.getName(), next(start));

        Stubs.logIn(new String[]{"09000000000", "secret", "someone", ""});
        // Once logged in, building the start screen alone opens the chat list and finishes it,
        // with no click.
        start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        assertEquals(ActivityChatList.class.getName(), next(start));
        assertTrue(start.isFinishing());
    }

    @Test
    public void startWithoutNetworkCloses() {
        ConnectivityManager manager = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the start screen closes itself after a toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityStart start = Robolectric.buildActivity(ActivityStart.class).setup().get();
        assertTrue(start.isFinishing());
        assertEquals("اینترنت دستگاه خاموش است ، لطفاً روشن کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerShowsPaymentOrTheServersAnswer() throws Exception {
        String[] user = Stubs.newUser();
        ActivitySignUp activity = signUp(user[0], "secret", user[1], "", true);
        activity.findViewById(R.id.btn_singUp_register).performClick();
        // A new phone and name lead to the payment page in a fragment, with the form card hidden.
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentBuyApp_webPayment) != null);
        assertEquals(View.GONE, activity.findViewById(R.id.cv_LoginA_main).getVisibility());

        // The same phone under another name gets the server's refusal as a toast.
        ActivitySignUp again = signUp(user[0], "secret", "other" + user[1], "", true);
        again.findViewById(R.id.btn_singUp_register).performClick();
        Stubs.waitFor(() -> "این شماره قبلاً ثبت شده است".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerChecksEachField() throws Exception {
        // Each case spoils one input (a four-digit phone, a four-letter password or user name, a
        // five-digit invite code or an unticked rules box) and expects that field's error.
        assertNotNull(error(signUpClick("0912", "secret", "someone", "", true), R.id.edt_singUp_phoneNumber));
        assertNotNull(error(signUpClick("09120000000", "pass", "someone", "", true), R.id.edt_singUp_password));
        assertNotNull(error(signUpClick("09120000000", "secret", "some", "", true), R.id.edt_singUp_userName));
        assertNotNull(error(signUpClick("09120000000", "secret", "someone", "12345", true), R.id.edt_singUp_userInvited));
        assertNotNull(error(signUpClick("09120000000", "secret", "someone", "123456", false), R.id.chb_singUp_ruleApp));
        // No toast after idling shows that none of the invalid forms reached the server.
        Stubs.idle(300);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static ActivitySignUp signUpClick(String phone, String password, String userName, String invite, boolean rules) {
        ActivitySignUp activity = signUp(phone, password, userName, invite, rules);
        activity.findViewById(R.id.btn_singUp_register).performClick();
        return activity;
    }

    // activation: a paid page activates the account, an unpaid one goes back to sign-up (after a fresh start too)
    @Test
    public void activationPaymentPaidOrCancelled() throws Exception {
        String[] user = Stubs.newUser();
        ActivitySignUp activity = signUpClick(user[0], "secret", user[1], "", true);
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentBuyApp_webPayment) != null);
        // stub/pay marks the coming payment as paid; after Stubs.browse drives the payment web
        // view, the screen saves the phone and opens the chat list.
        Stubs.post("stub/pay");
        Stubs.browse(activity.findViewById(R.id.wv_fragmentBuyApp_webPayment));
        Stubs.waitFor(() -> ActivityChatList.class.getName().equals(next(activity)));
        assertEquals(user[0], activity.getSharedPreferences("Account", 0).getString("userPhone", ""));
        // The server's update answer for the new account carries the chosen user name.
        assertTrue(Stubs.post("login.php", "UserPhone", user[0], "Password", "secret", "Action", "update").contains(user[1]));

        ActivityChatList.context = null;
        String[] other = Stubs.newUser();
        ActivitySignUp unpaid = signUpClick(other[0], "secret", other[1], "", true);
        Stubs.waitFor(() -> unpaid.findViewById(R.id.wv_fragmentBuyApp_webPayment) != null);
        // Without stub/pay the payment counts as cancelled: a toast, and sign-up is started again.
        Stubs.browse(unpaid.findViewById(R.id.wv_fragmentBuyApp_webPayment));
        assertEquals("عملیات پرداخت را لغو کردید", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivitySignUp.class.getName(), next(unpaid));

        // the answer after the screen was left still saves the account
        String[] left = Stubs.newUser();
        ActivitySignUp leaving = signUpClick(left[0], "secret", left[1], "", true);
        Stubs.waitFor(() -> leaving.findViewById(R.id.wv_fragmentBuyApp_webPayment) != null);
        Stubs.post("stub/pay");
        Stubs.browse(leaving.findViewById(R.id.wv_fragmentBuyApp_webPayment));
        FragmentManager fragments = leaving.getSupportFragmentManager();
        // commitNow removes the payment fragment at once, before the answer arrives; the success
        // toast and the phone in the application's prefs still follow.
        fragments.beginTransaction().remove(fragments.findFragmentById(R.id.rel_singUp_parent)).commitNow();
        Stubs.waitFor(() -> "حساب کاربری شما با موفقیت فعال شد".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(left[0], G.context.getSharedPreferences("Account", 0).getString("userPhone", ""));
    }

    private static ActivitySignUp login(String phone, String password) {
        // Login reuses the form with only phone and password filled.
        ActivitySignUp activity = signUp(phone, password, "", "", false);
        activity.findViewById(R.id.btn_singUp_login).performClick();
        return activity;
    }

    @Test
    public void loginSavesTheAccountAndOpensTheChatList() throws Exception {
        String[] account = Stubs.account(true, "");
        ActivitySignUp activity = login(account[0], account[1]);
        Stubs.waitFor(() -> ActivityChatList.class.getName().equals(next(activity)));
        assertEquals(account[2], activity.getSharedPreferences("Account", 0).getString("userName", ""));
        assertEquals(account[3], activity.getSharedPreferences("Account", 0).getString("inviteCode", ""));
    }

    @Test
    public void loginAnswersOneDeviceInactiveAndWrong() throws Exception {
        String[] account = Stubs.account(true, "");
        // A login made straight on the server takes the one device, so the app's login is refused.
        Stubs.post("login.php", "UserPhone", account[0], "Password", account[1], "Action", "Login");
        login(account[0], account[1]);
        Stubs.waitFor(() -> "فقط با 1 دستگاه میتوانید وارد شوید".equals(ShadowToast.getTextOfLatestToast()));

        login(account[0], "wrongpass");
        Stubs.waitFor(() -> "شماره تماس و یا رمز عبور اشتباه است".equals(ShadowToast.getTextOfLatestToast()));

        // An inactive account gets a dialog with an activation text view; pressing it loads the
        // payment request page.
        String[] inactive = Stubs.account(false, "");
        ActivitySignUp activity = login(inactive[0], inactive[1]);
        Stubs.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogCom_number) != null);
        TextView activate = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialogCom_number);
        assertEquals("فعالسازی", activate.getText().toString());
        activate.performClick();
        Stubs.waitFor(() -> activity.findViewById(R.id.wv_fragmentBuyApp_webPayment) != null);
        WebView web = activity.findViewById(R.id.wv_fragmentBuyApp_webPayment);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("app/payment/request.php"));
    }

    // an error status is a failed request: its toast, the wait dialog closed; a password of five letters may log in
    @Test
    public void serverErrorsFailTheRequest() throws Exception {
        // A failing register closes the wait dialog after its toast.
        Stubs.post("stub/fail", "path", "/register.php");
        String[] user = Stubs.newUser();
        ActivitySignUp register = signUpClick(user[0], "secret", user[1], "", true);
        Stubs.waitFor(() -> "خطا در  ثبت نام".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.dialogWait.isShowing());

        Stubs.post("stub/fail", "path", "/login.php");
        // A five-letter password raises no field error at login, so the request is sent and the
        // stubbed failure shows as an IOException toast.
        ActivitySignUp login = login(user[0], "12345");
        assertNull(error(login, R.id.edt_singUp_password));
        Stubs.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("java.io.IOException"));
        assertFalse(login.dialogWait.isShowing());
    }

    @Test
    public void recoverPasswordBySmsCode() throws Exception {
        String[] account = Stubs.account(false, "");
        ActivitySignUp activity = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
        activity.findViewById(R.id.tv_singUp_btnRemember).performClick();
        // The phone sheet's send opens a second sheet for the code; waitFor polls until the latest
        // dialog is no longer the first.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edt_dialogRemember_uPhoneNumber)).setText(account[0]);
        sheet.findViewById(R.id.btn_dialogRemember_btnSend).performClick();
        Stubs.waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        Dialog codeSheet = ShadowDialog.getLatestDialog();
        EditText code = codeSheet.findViewById(R.id.edt_dialogValidRemember_vCode);
        View send = codeSheet.findViewById(R.id.btn_dialogValidRemember_btnSend);
        send.performClick();
        // An empty code is refused at the field before any request.
        assertNotNull(code.getError());

        // A wrong code is answered by a toast; the real one is the last word of the stub SMS.
        code.setText("1");
        send.performClick();
        Stubs.waitFor(() -> "کد وارد شده اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        String sms = Stubs.post("stub/sms", "phone", account[0]);
        code.setText(sms.substring(sms.lastIndexOf(' ') + 1));
        send.performClick();
        Stubs.waitFor(() -> "رمز عبورتان برای شما ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
        // After a right code the latest SMS ends with the password, and the same code sent a
        // second time is refused.
        assertTrue(Stubs.post("stub/sms", "phone", account[0]).endsWith(account[1]));
        send.performClick();
        Stubs.waitFor(() -> "اعتبار این کد تمام شده است".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rulesLinkShowsTheWaitDialog() {
        ActivitySignUp activity = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
        activity.findViewById(R.id.tv_singUp_btnRuleApp).performClick();
        // The rules link shows the wait dialog at once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
