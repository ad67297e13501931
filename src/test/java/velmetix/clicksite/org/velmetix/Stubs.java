package velmetix.clicksite.org.velmetix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

// the tests' one helper: the stand-ins of stubs/, the main looper, the browser's part
final class Stubs {
    static final String WEB = "http://127.0.0.1:8090/";
    private static long next = System.currentTimeMillis() % 100000000L;

    // starts the stand-ins once (in their own JVM) unless they run already
    static synchronized void start() throws Exception {
        if (open(8090) && open(8091)) return;
        String cp = "target/test-classes" + File.pathSeparator + new String(Files.readAllBytes(Paths.get("target/stubs.classpath")), UTF_8).trim();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-cp", cp, "stubs.StubServer").inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 200 && !(open(8090) && open(8091)); i++) Thread.sleep(50);
    }

    private static boolean open(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // a form post to the stand-ins: the web API, or the tests' own calls under stub/
    static String post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path : WEB + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(UTF_8));
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }

    // a new phone number and user name, so that tests share the stand-ins' state without meeting
    static String[] newUser() {
        long n = ++next;
        return new String[]{String.format("09%09d", n), "user" + n};
    }

    // a registered account, paid for a month unless paid is false: {phone, password, userName, inviteCode}
    static String[] account(boolean paid, String invite) throws Exception {
        String[] u = newUser();
        post("register.php", "PhoneNumber", u[0], "Password", "secret", "UserName", u[1], "UserPlan", "1", "Rule", "true", "Invite", invite);
        if (paid) {
            post("stub/pay");
            post("payActiveAccountInfo.php", "PhoneNumber", u[0], "Password", "secret", "RefId", post("app/payment/request.php"));
        }
        String login = paid ? post("login.php", "UserPhone", u[0], "Password", "secret", "Action", "update") : "{}";
        return new String[]{u[0], "secret", u[1], new JSONObject(login).optString("inviteCode")};
    }

    // the account in prefs "Account", as a login leaves it
    static void logIn(String[] account) {
        G.context.getSharedPreferences("Account", 0).edit().putString("userPhone", account[0]).putString("userPass", account[1])
                .putString("userName", account[2]).putString("inviteCode", account[3]).commit();
    }

    // lets the main looper run until the condition holds
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // the next screen started from the application's context (the AsyncTasks start theirs there)
    static Intent nextStarted() throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    // the browser's part for a payment page: fetch it, finish it, hand its HTML to the page's script callback
    static void browse(WebView webView) throws Exception {
        ShadowWebView web = shadowOf(webView);
        String html = post(web.getLastLoadedUrl());
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(html));
    }
}
