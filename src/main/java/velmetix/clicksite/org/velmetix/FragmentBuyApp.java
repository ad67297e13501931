/*
 * Hosts a payment web page in a WebView and turns its outcome into an account activation. After
 * each page load, the page's HTML is read back, reduced to plain text and stored in RefID. On API
 * 19 and up, text containing RefID calls sendPayInfo, while the failed-payment marker sends the
 * user back to ActivitySignUp. sendPayInfo posts the phone, password, plan labels and that text to
 * the server. A plain OK reply saves the credentials under the Account preferences and opens
 * ActivityChatList. The phone and password must be set through getArguments(Bundle) before success
 * is reported.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velmetix.clicksite.org.velmetix.Retrofit.ApiClient;
import velmetix.clicksite.org.velmetix.Retrofit.ApiService;

import java.io.IOException;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentBuyApp extends Fragment {

    View view;
    RelativeLayout relWebParent;
    WebView wvAppPayment;

    Dialog dialog, dialogRepeat;

    /**
     * uPhone and uPass are filled only by getArguments(Bundle). RefID holds the whole plain-text
     * page last read, not an extracted value.
     */
    String uPhone, uPass, uName, RefID;

    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_buy_app, container, false);
        Bundle bundle = new Bundle();
        FragmentBuyApp fragmentBuyApp = new FragmentBuyApp();
        bundle = fragmentBuyApp.getArguments();
        setupViews();

        setWebViews();

        return view;
    }

    private void setupViews() {
        relWebParent = (RelativeLayout) view.findViewById(R.id.rel_fragmentBuyApp_parent);
        wvAppPayment = (WebView) view.findViewById(R.id.wv_fragmentBuyApp_webPayment);
        // The wait dialog is shown while the payment page loads and dismissed in onPageFinished.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_wait);

        dialogRepeat = new Dialog(getContext());
        dialogRepeat.setContentView(R.layout.dialog_commercials_msg);
        TextView tvTitle = (TextView) dialogRepeat.findViewById(R.id.tv_dialogCom_title);
        tvTitle.setText("هشدار");
        TextView tvDesc = (TextView) dialogRepeat.findViewById(R.id.tv_dialogCom_desc);
        tvDesc.setText("کاربر گرامی شما به احتمال زیاد دوباره پرداخت یا فعال سازی حساب کاربری را انجام داده اید لطفاً با شماره زیر تماس بگیرید");

    }

    private void setWebViews() {
        dialog.show();
        String webUrl = getString(R.string.server_url) + "app/payment/request.php";


        // The page needs scripts and DOM storage, and the pre-19 fallback needs JavaScript to hand
        // the HTML back through the bridge registered as window.Android.
        wvAppPayment.getSettings().setJavaScriptEnabled(true);
        wvAppPayment.getSettings().setDomStorageEnabled(true);
        wvAppPayment.addJavascriptInterface(new JavaScriptInterface(), "Android");
        wvAppPayment.loadUrl(webUrl);

        wvAppPayment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // evaluateJavascript exists from API 19 and delivers the script's value
                // asynchronously; older versions use the bridge instead.
                if (Build.VERSION.SDK_INT >= 19) {
                    wvAppPayment.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                            // The page HTML arrives as a JSON-encoded string literal
                            JsonReader jsonReader = new JsonReader(new StringReader(s));
                            // Lenient mode lets the reader accept a bare top-level string, such as
                            // a quoted escaped <p>RefID: 42</p>, whose nextString gives back the
                            // unescaped HTML.
                            jsonReader.setLenient(true);

                            try {
                                if (jsonReader.peek() == JsonToken.NULL) {
                                    return;
                                }
                                if (jsonReader.peek() == JsonToken.STRING) {
                                    s = jsonReader.nextString();
                                    if (s != null) {
                                        // fromHtml strips tags and decodes entities, so <p>RefID:
                                        // 42</p> becomes RefID: 42, which passes the check below
                                        // and calls sendPayInfo.
                                        s = Html.fromHtml(s).toString();
                                        RefID = s;

                                        // The first branch wins, so a page holding both markers
                                        // only sends the payment info. Text with neither does
                                        // nothing.
                                        if (s.contains("RefID")) {
                                            sendPayInfo();
                                        } else if (s.contains("پرداخت ناموفق")) {
                                            Toast.makeText(getContext(), "عملیات پرداخت را لغو کردید", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(getActivity(), ActivitySignUp.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }

                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    jsonReader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    // This runs right after the HTML is requested, before onReceiveValue arrives.
                    // Dismissing a hidden dialog has no effect, so later page loads pass through
                    // here quietly.
                    dialog.dismiss();
                } else {
                    // Runs the page's script to pass its HTML to JavaScriptInterface.get. On this
                    // path RefID is stored but sendPayInfo is not called.
                    wvAppPayment.loadUrl("javascript:window.Android.get(document.getElementsByTagName('html')[0].innerHTML);");

                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load instead of proceeding.
                handler.cancel();
            }
        });
    }

    public class JavaScriptInterface {
        /**
         * Only methods marked this way are callable from page script. The WebView calls them on
         * its own background thread, not the UI thread.
         */
        @JavascriptInterface
        public void get(String html) {
            String pay = Html.fromHtml(html).toString();
            RefID = pay;


        }
    }

    /**
     * A missing uPhone or uPass key makes toString throw NullPointerException.
     */
    public void getArguments(Bundle bundle) {
        uPhone = bundle.get("uPhone").toString();
        uPass = bundle.get("uPass").toString();
    }

    private void sendPayInfo() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        // Sends the fixed plan and price labels with whatever page text RefID last held.
        Call<ResponseBody> call = service.SendPayInfo(uPhone, uPass, "1 ماهه", " تومان", RefID);
        // Retrofit delivers these callbacks on the Android main thread, so the UI calls below run
        // there.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // This stays null when the body is absent, as for non-2xx responses, or when
                // reading fails. It then reaches the else branch, where "" + null shows the toast
                // text null.
                String responseString = null;
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        responseString = body.string();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only an exact OK counts as success; OK followed by a newline falls to the error
                // toast.
                if ("OK".equals(responseString)) {

                    //the user may have left this screen before the answer came
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), ActivityChatList.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                    // This step does not depend on getActivity(), so the credentials are stored
                    // even if the screen closed before the reply. apply writes them
                    // asynchronously.
                    sharedPreferences = G.context.getSharedPreferences("Account", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("userPhone", uPhone);
                    editor.putString("userPass", uPass );
                    editor.putString("update", "true");
                    editor.apply();
                    Toast.makeText(G.context, "حساب کاربری شما با موفقیت فعال شد", Toast.LENGTH_SHORT).show();


                } else {

                    Toast.makeText(G.context, "" + responseString, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Network or conversion failures end here with no retry, and nothing navigates
                // away from the payment page.
                Toast.makeText(G.context, "خطا در درگاه پرداخت", Toast.LENGTH_SHORT).show();

            }
        });
    }


}
