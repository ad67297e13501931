/*
 * Covers the SMS code check and the id choice that follows sign-up. AsyncTaskSendCode is run
 * directly with the check URL, the phone and a code read from the stub's SMS, and ActivityGetId is
 * driven through its field and start button.
 */
package velmetix.clicksite.org.velmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// jobs 22 and 23: the SMS code check and choosing an id
@RunWith(RobolectricTestRunner.class)
public class SmsIdTest {

    @Before
    public void setUp() throws Exception {
        Stubs.start();
        // the tasks show their wait dialog on the sign-up screen
        Robolectric.buildActivity(ActivitySignUp.class).setup();
    }

    @Test
    public void codeCheckOpensTheIdScreen() throws Exception {
        String[] account = Stubs.account(false, "");
        // Asking for a password reminder makes the stub send an SMS; its text, fetched back
        // through stub/sms, ends with the code after the last space.
        Stubs.post("rememberPassword.php", "UPhone", account[0]);
        String sms = Stubs.post("stub/sms", "phone", account[0]);
        String code = sms.substring(sms.lastIndexOf(' ') + 1);

        // Appending a digit gives a wrong code, answered by a toast; the right code opens
        // ActivityGetId.
        new AsyncTaskSendCode(Stubs.WEB + "sms/checkcode.php", account[0], code + "0").execute();
        Stubs.waitFor(() -> "کد وارد شده صحیح نمی باشد".equals(ShadowToast.getTextOfLatestToast()));
        new AsyncTaskSendCode(Stubs.WEB + "sms/checkcode.php", account[0], code).execute();
        assertEquals(ActivityGetId.class.getName(), Stubs.nextStarted().getComponent().getClassName());
    }

    private static ActivityGetId chooseId(String id) {
        ActivityGetId activity = Robolectric.buildActivity(ActivityGetId.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtId)).setText(id);
        activity.findViewById(R.id.btnStart).performClick();
        return activity;
    }

    @Test
    public void chooseAnId() throws Exception {
        // Index 1 of newUser() is an id not taken yet.
        String id = Stubs.newUser()[1];
        ActivityGetId activity = chooseId(id);
        assertEquals(ActivityChatList.class.getName(), Stubs.nextStarted().getComponent().getClassName());
        assertEquals("ورود موفق ! به پیامرسان اوسکو خوش آمدید", ShadowToast.getTextOfLatestToast());
        // A free id opens the chat list, greets with a toast and finishes the id screen; the
        // server's checkId then answers "OK" for it.
        assertTrue(activity.isFinishing());
        assertEquals("OK", Stubs.post("App/Osco/checkId.php", "id", id));

        // The same id a second time is refused by the server, while an empty id fails at the
        // field.
        chooseId(id);
        Stubs.waitFor(() -> "این آیدی قبلاً گرفته شده است".equals(ShadowToast.getTextOfLatestToast()));
        ActivityGetId empty = chooseId("");
        Stubs.waitFor(() -> ((EditText) empty.findViewById(R.id.edtId)).getError() != null);

        // Back is blocked on the id screen and only answered by a toast.
        activity.onBackPressed();
        assertEquals("شما نمی توانید به مرحله قبلی بروید", ShadowToast.getTextOfLatestToast());
    }

    // a long press goes on to the chat list only for an account that is logged in
    @Test
    public void longPressNeedsAnAccount() throws Exception {
        ActivityGetId activity = Robolectric.buildActivity(ActivityGetId.class).setup().get();
        activity.findViewById(R.id.btnStart).performLongClick();
        assertFalse(activity.isFinishing());
        // Nothing started at application level means the press did nothing without a login.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // An account array in the order the tests use: phone, password, user name, invite code,
        // here empty.
        Stubs.logIn(new String[]{"09000000000", "secret", "someone", ""});
        activity.findViewById(R.id.btnStart).performLongClick();
        assertTrue(activity.isFinishing());
        assertEquals(ActivityChatList.class.getName(), Stubs.nextStarted().getComponent().getClassName());
    }
}
