/*
 * Shows a payment page from the server in a WebView and reads the page's visible text after each
 * load. If that text holds a reference ID, it sends a renewal request through the API. It then
 * stores the returned profile in the "Account" preferences and returns to ActivityChatList.
 * onCreateView runs setupViews before setWebViews, because setWebViews shows the wait dialog and
 * uses the WebView that setupViews creates. uPhone and uPass are only filled by
 * getArguments(Bundle), so that call has to happen before a reference ID is read; otherwise they
 * are still null when the request is built. RefID is written both by the page-read callback and by
 * the JavaScript bridge.
 */
package velmetix.clicksite.org.velmetix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import velmetix.clicksite.org.velmetix.Models.ProfileAccountModel;
import velmetix.clicksite.org.velmetix.Retrofit.ApiClient;
import velmetix.clicksite.org.velmetix.Retrofit.ApiService;

import java.io.IOException;
import java.io.StringReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentReChargeAccount extends Fragment {
    View view;
    RelativeLayout relWebParent;
    WebView wvAppPayment;
    /**
     * RefID ends up holding the whole visible text of the last page read, not just an ID value.
     */
    String uPhone, uPass, RefID, uName, uAction, uPlan, uPrice;
    Dialog dialog, dialogRepeat;
    SharedPreferences preferences, sharedPreferences;
    ProfileAccountModel accountModel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recharge_account, container, false);
        Bundle bundle = new Bundle();
        FragmentReChargeAccount reChargeAccount = new FragmentReChargeAccount();
        Bundle bundle1 = reChargeAccount.getArguments();
        setupViews();
        setWebViews();
        return view;
    }

    // set up views and dialogs of this fragment.
    private void setupViews() {
        // Reads the stored user name from the "Account" preferences through the static
        // ActivityChatList.context, falling back to "not" when the key is absent.
        preferences = ActivityChatList.context.getSharedPreferences("Account", Context.MODE_PRIVATE);
        uName = preferences.getString("userName", "not");
        relWebParent = view.findViewById(R.id.rel_fragmentReChargeAccount_parent);
        wvAppPayment = view.findViewById(R.id.wv_fragmentReChargeAccount_webPayment);
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_wait);
        dialogRepeat = new Dialog(getContext());
        dialogRepeat.setContentView(R.layout.dialog_commercials_msg);
        TextView tvTitle = dialogRepeat.findViewById(R.id.tv_dialogCom_title);
        tvTitle.setText("هشدار");
        TextView txtDesc = dialogRepeat.findViewById(R.id.tv_dialogCom_desc);
        txtDesc.setText("کاربر گرامی شما به احتمال زیاد دوباره پرداخت یا فعال سازی حساب کاربری را انجام داده اید " +
                "" + "لطفاً با شماره زیر تماس بگیرید");
    }

    // set some attribute to web view and read refId from bank page
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setWebViews() {
        // The wait dialog stays up until the first page finishes loading; both branches of
        // onPageFinished dismiss it.
        dialog.show();
        final String url = getString(R.string.server_url) + "app/payment/request.php";
        wvAppPayment.getSettings().setJavaScriptEnabled(true);
        wvAppPayment.getSettings().setDomStorageEnabled(true);
        // Exposes JavaScriptInterface to page scripts as window.Android, which the pre-KitKat
        // branch below calls.
        wvAppPayment.addJavascriptInterface(new JavaScriptInterface(), "Android");
        wvAppPayment.loadUrl(url);
        wvAppPayment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript hands back the result as a JSON value, here a quoted and
                    // escaped string of the page's inner HTML, so it is unquoted with a
                    // JsonReader.
                    wvAppPayment.evaluateJavascript("document.getElementsByTagName('html')[0].innerHTML", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            JsonReader reader = new JsonReader(new StringReader(s));
                            // Lenient mode is needed because android.util.JsonReader in strict
                            // mode only accepts an object or array at the top level, and this
                            // value is a bare string.
                            reader.setLenient(true);
                            try {
                                if (reader.peek() != JsonToken.NULL)
                                    if (reader.peek() == JsonToken.STRING) {
                                        String msg = reader.nextString();
                                        if (msg != null) {
                                            // Html.fromHtml drops tags and decodes entities, so
                                            // the checks below run on the text a user would see.
                                            String res = Html.fromHtml(msg).toString();
                                            RefID = res;
                                            // When the text contains "RefID", the entire text, not
                                            // only the ID, is stored in RefID and sent to the
                                            // server.
                                            if (res.contains("RefID")) {
                                                sendPayInfo();
                                            } else if (res.contains("پرداخت ناموفق")) {
                                                Toast.makeText(ActivityChatList.context , "عملیات پرداخت را لغو کردید" , Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(getActivity(), ActivityChatList.class);
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    // evaluateJavascript is asynchronous, so the dialog is dismissed before the
                    // callback above has run.
                    dialog.dismiss();
                } else {

                    // On older devices the page text reaches RefID through
                    // JavaScriptInterface.get, which stores it but does not call sendPayInfo.
                    wvAppPayment.loadUrl("javascript:window.Android.get(document.getElementsByTagName('html')[0].innerHTMl);");
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with an SSL problem is never
                // shown.
                handler.cancel();
            }
        });
    }

    // read phone and password from the given bundle
    public void getArguments(Bundle bundle) {
        // bundle.get returns null for a missing key, so toString throws a NullPointerException
        // unless both "uPhone" and "uPass" are present.
        uPhone = bundle.get("uPhone").toString();
        uPass = bundle.get("uPass").toString();

    }

    // this method send refId to the server for re-charge information
    private void sendPayInfo() {
        // The action code, plan label and price text are fixed, so every request made here carries
        // the same plan whatever the page showed.
        uAction = "p1";
        uPlan = "تمدید 1 ماهه";
        uPrice = "50.000 هزار تومان";
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ProfileAccountModel> call = apiService.SendPayInfoForReCharge(uAction, uPhone, uPass, uName, uPlan, uPrice, RefID);
        call.enqueue(new Callback<ProfileAccountModel>() {
            @Override
            public void onResponse(Call<ProfileAccountModel> call, Response<ProfileAccountModel> response) {
                // A response outside the 2xx range is sent to onFailure, so the user sees the same
                // error toast as for a network failure.
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                //the user may have left this screen before the answer came
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity() , ActivityChatList.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                // The profile is saved even when the activity is already gone, since this step
                // does not depend on getActivity().
                accountModel = response.body();
                // Overwrites every profile key in "Account" with the server's values and sets
                // "update" to "true".
                sharedPreferences = ActivityChatList.context.getSharedPreferences("Account", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("uId", accountModel.getId());
                editor.putString("uPic", accountModel.getImg());
                editor.putString("userPhone", accountModel.getPhone());
                editor.putString("userName", accountModel.getUserName());
                editor.putString("userPass", accountModel.getPassword());
                editor.putString("plan", accountModel.getPlan());
                editor.putString("dateRegister", accountModel.getDateR());
                editor.putString("DateExpire", accountModel.getDateExpire());
                editor.putString("inviteCode", accountModel.getInviteCode());
                editor.putString("update", "true");
                // apply writes the preferences in the background and does not report a failure.
                editor.apply();
                Toast.makeText(G.context, "حساب کاربری شما با موفقیت تمدید شد", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ProfileAccountModel> call, Throwable t) {
                Toast.makeText(ActivityChatList.context, "خطا در درگاه تمدید اشتراک", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // create sub class for get refId from bank page
    public class JavaScriptInterface {
        @JavascriptInterface
        public void get(String html) {
            String res = Html.fromHtml(html).toString();
            RefID = res;
        }
    }

}
