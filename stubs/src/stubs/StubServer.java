/*
 * Stand-in for the app's servers, which can't be had here: the web API (the .php pages of
 * ApiService and the AsyncTasks), the SMS gateway (it prints each SMS and keeps the last one a
 * phone got), the bank's payment page (billing is not rebuilt: it never pays unless a test asks)
 * and, through ChatServer, the socket.io chat server. State lives in memory.
 * Ports: 8090 (web) and 8091 (chat), the app's settings in src/main/res/values/settings.xml.
 */
package stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {
    static final int WEB_PORT = 8090, CHAT_PORT = 8091;

    static class Account {
        String id, phone, password, userName, plan, invitedWith, inviteCode;
        LocalDate dateR = LocalDate.now(), dateExpire;
        boolean loggedIn, giftTaken;
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>(), inbox = new HashMap<>(), ids = new HashMap<>();
    final Set<String> usedCodes = new HashSet<>(), refs = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    final ObjectMapper json = new ObjectMapper();
    boolean payNext;
    String failNext;

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", WEB_PORT), 50);
        } catch (IOException e) {
            System.err.println("web port " + WEB_PORT + ": " + e);
            System.exit(1);
            return;
        }
        http.createContext("/", stub::handle);
        http.start();
        ChatServer.start(CHAT_PORT);
        System.out.println("stubs: web http://127.0.0.1:" + WEB_PORT + "/, chat http://127.0.0.1:" + CHAT_PORT);
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath(), answer;
        boolean fail;
        synchronized (this) {
            fail = path.equals(failNext);
            if (fail) failNext = null;
            answer = fail ? "" : answer(path, form);
        }
        String type = answer.startsWith("<html>") ? "text/html" : answer.startsWith("{") || answer.startsWith("[") ? "application/json" : "text/plain";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(fail ? 500 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String path, Map<String, String> f) throws IOException {
        String phone = first(f, "UserPhone", "PhoneNumber", "UPhone", "uPhone", "phone");
        Account a = accounts.get(phone);
        String password = first(f, "Password", "UserPassword");
        boolean own = a != null && a.password.equals(password);
        switch (path) {
            case "/register.php":
                if (a != null) return "این شماره قبلاً ثبت شده است";
                if (byUserName(f.get("UserName")) != null) return "این نام کاربری قبلاً ثبت شده است";
                a = new Account();
                a.id = String.valueOf(accounts.size() + 1);
                a.phone = phone;
                a.password = password;
                a.userName = f.get("UserName");
                a.plan = f.get("UserPlan");
                a.invitedWith = f.get("Invite");
                do {
                    a.inviteCode = String.valueOf(100000 + random.nextInt(900000));
                } while (byInviteCode(a.inviteCode) != null);
                accounts.put(phone, a);
                return "OK";
            case "/login.php":
                if (!own) return "شماره تماس یا رمز عبور اشتباه است";
                if (daysLeft(a) <= 0) return json.writeValueAsString("حساب کاربری فعال نیست");
                if ("update".equals(f.get("Action"))) return account(a, a.inviteCode);
                if (!"Login".equals(f.get("Action"))) return "درخواست نامعتبر";
                if (a.loggedIn) return account(a, "DeviceActive");
                a.loggedIn = true;
                return account(a, a.inviteCode);
            case "/logout.php":
                if (!own) return "حساب کاربری یافت نشد";
                a.loggedIn = false;
                return "ExitAccountOk";
            case "/checkUser.php":
                long days = own ? daysLeft(a) : 0;
                if (days <= 0) return "ExitAccount";
                return days <= 3 ? "PleaseCharge" + days + "D" : "AccountActive";
            case "/rememberPassword.php":
                if (a == null) return "این شماره ثبت نشده است";
                String code = String.valueOf(10000 + random.nextInt(90000));
                codes.put(phone, code);
                sms(phone, "کد بازیابی رمز عبور: " + code);
                return "پیامک ارسال شد";
            case "/verifyCodePassword.php":
                String vCode = f.get("vCode");
                if (a != null && vCode != null && vCode.equals(codes.get(phone))) {
                    codes.remove(phone);
                    usedCodes.add(phone + ":" + vCode);
                    sms(phone, "رمز عبور شما: " + a.password);
                    return "OK";
                }
                return usedCodes.contains(phone + ":" + vCode) ? "اعتبار این کد تمام شده است" : "کد وارد شده اشتباه است";
            case "/payActiveAccountInfo.php":
            case "/reChargeAccount.php":
                if (!own) return "حساب کاربری یافت نشد";
                if (!takeRef(f.get("RefId"))) return "پرداخت تایید نشد";
                addMonth(a);
                a.plan = f.get("Plan");
                return path.equals("/reChargeAccount.php") ? account(a, a.inviteCode) : "OK";
            case "/checkGift.php":
                if (!own) return "حساب کاربری یافت نشد";
                if (a.giftTaken) return "Notice: Undefined variable: ListComPic";
                if (subscribers(a.inviteCode).isEmpty()) return "هنوز کسی با کد معرف شما ثبت نام نکرده است";
                a.giftTaken = true;
                addMonth(a);
                return "GiftActiveOk";
            case "/listSubscriber.php":
                return json.writeValueAsString(subscribers(f.get("InviteCode")));
            case "/App/Osco/checkId.php":
                return byUserName(f.get("id")) != null || ids.containsKey(f.get("id")) ? "OK" : "این آیدی وجود ندارد";
            case "/Osco/getimageprofile.php":
                Account user = byUserName(f.get("id"));
                return user == null ? "" : "Osco/Image/" + user.id + ".jpg";
            case "/sms/insertid.php":
                String id = f.getOrDefault("id", "");
                if (id.isEmpty()) return "مغادیر خالی می باشد";
                if (ids.containsKey(id) || byUserName(id) != null) return "این آیدی قبلاً گرفته شده است";
                ids.put(id, f.get("cell"));
                return "ok";
            case "/sms/checkcode.php":
                String number = f.get("number");
                return number != null && f.get("code") != null && f.get("code").equals(codes.get(number)) ? "ok" : "کد وارد شده صحیح نیست";
            case "/app/payment/request.php":
                if (!payNext) return "<html><body><h3>پرداخت ناموفق</h3><p>تراکنش انجام نشد</p></body></html>";
                payNext = false;
                String ref = String.valueOf(100000000L + (long) (random.nextDouble() * 900000000L));
                refs.add(ref);
                return "<html><body><h3>پرداخت موفق</h3><p>RefID: " + ref + "</p></body></html>";
            // the tests' own calls: pay the next payment page, move an expiry closer, read a phone's last SMS,
            // answer the next request of a path with a server error (status 500, no body)
            case "/stub/pay":
                payNext = true;
                return "ok";
            case "/stub/expire":
                LocalDate date = LocalDate.now().plusDays(Long.parseLong(f.get("days")));
                if (a != null && (a.dateExpire == null || date.isBefore(a.dateExpire))) a.dateExpire = date;
                return "ok";
            case "/stub/sms":
                return inbox.getOrDefault(phone, "");
            case "/stub/fail":
                failNext = f.get("path");
                return "ok";
            default:
                return "404 " + path;
        }
    }

    static String first(Map<String, String> f, String... names) {
        for (String name : names) {
            if (f.containsKey(name)) return f.get(name);
        }
        return null;
    }

    Account byUserName(String userName) {
        for (Account a : accounts.values()) {
            if (a.userName.equals(userName)) return a;
        }
        return null;
    }

    Account byInviteCode(String code) {
        for (Account a : accounts.values()) {
            if (a.inviteCode.equals(code)) return a;
        }
        return null;
    }

    List<Map<String, String>> subscribers(String inviteCode) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.invitedWith != null && a.invitedWith.equals(inviteCode)) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("userName", a.userName);
                list.add(row);
            }
        }
        return list;
    }

    static long daysLeft(Account a) {
        return a.dateExpire == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), a.dateExpire);
    }

    // a month more, counted from today when the subscription is over
    static void addMonth(Account a) {
        a.dateExpire = (daysLeft(a) > 0 ? a.dateExpire : LocalDate.now()).plusMonths(1);
    }

    // a reference the payment page issued and nobody used, found in the text the app sends
    boolean takeRef(String text) {
        for (String ref : refs) {
            if (text != null && text.contains(ref)) {
                refs.remove(ref);
                return true;
            }
        }
        return false;
    }

    void sms(String phone, String text) {
        inbox.put(phone, text);
        System.out.println("SMS to " + phone + ": " + text);
    }

    String account(Account a, String inviteCode) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("img", "Osco/Image/" + a.id + ".jpg");
        m.put("phone", a.phone);
        m.put("userName", a.userName);
        m.put("password", a.password);
        m.put("plan", a.plan);
        m.put("dateR", a.dateR.toString());
        m.put("dateExpire", String.valueOf(a.dateExpire));
        m.put("inviteCode", inviteCode);
        return json.writeValueAsString(m);
    }
}
