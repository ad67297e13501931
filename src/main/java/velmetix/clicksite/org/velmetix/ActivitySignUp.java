/*
 * Drives the account entry screen: one layout offers sign-up, login and a two-step password
 * recovery, each checked locally before an asynchronous Retrofit call through ApiService. A
 * successful sign-up, or choosing activation after a login fails as an inactive account, hides the
 * login card and logo and puts FragmentBuyApp in the parent layout with the phone and password in
 * a Bundle. A successful login writes the returned ProfileAccountModel fields into the Account
 * SharedPreferences, which it also assigns to ActivityChatList's static field, then opens
 * ActivityChatList and finishes. Recovery first sends the phone number and keeps it in a field,
 * then a second sheet sends that number back with the received code. Sign-up and login share one
 * wait dialog.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import velmetix.clicksite.org.velmetix.Models.ProfileAccountModel;
import velmetix.clicksite.org.velmetix.Retrofit.ApiClient;
import velmetix.clicksite.org.velmetix.Retrofit.ApiService;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All listeners are wired in onCreate; the fields below are filled there or by the recovery
 * sheets, so some stay null until those have run.
 */
public class ActivitySignUp extends AppCompatActivity {

    //Dialog For Waiting on Register Or Login Page User
    Dialog dialogWait;

    //dialogRememberPassword
    BottomSheetDialog dialogRememberPassword;

    //get accountModel
    ProfileAccountModel accountModel;

    //SignUp Main Box Page
    ImageView singUpPic;
    /**
     * Hidden together with singUpPic before FragmentBuyApp is shown, so the fragment has the
     * screen to itself.
     */
    CardView cvLoginBox;
    /**
     * Static, so other classes can read it without an instance; onCreate sets it to this activity
     * each time one is created.
     */
    static Context dialogContext;
    /**
     * Static like dialogContext; onCreate rebinds them to the current layout's fields, and the
     * click handlers read their text at tap time.
     */
    static EditText edtNumber, edtPassword, edtUserName;
    /**
     * Read as text and sent as the plan parameter of the sign-up request; as a TextView it is not
     * typed into, so it carries whatever the layout or other code put there.
     */
    TextView edtUserPlan;
    /**
     * The two recovery fields are bound only when their bottom sheets are built, so they stay null
     * until the recovery link, and then a successful send, have run.
     */
    EditText edtInvited, edtRememberUserPhone,edtValidCodeRememberPassword;
    Button btnRegister, btnLogin, btnRememberSend,btnValidCodeRememberPassword;
    /**
     * RememberPhoneNumber carries the number from the first recovery step to
     * validRememberCodeDialog, which sends it again with the code; each new send overwrites it.
     */
    String RememberPhoneNumber,txtValidCodeRememberPassword;
    TextView btnRuleBox, btnRememberPassword;
    /**
     * Both sign-up branches send a request only when this box is checked.
     */
    CheckBox checkBoxRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        //init context
        dialogContext = ActivitySignUp.this;

        //SignUp
        //init card login title and parent
        cvLoginBox = findViewById(R.id.cv_LoginA_main);

        //get logo
        singUpPic = findViewById(R.id.iv_singUp_logo);


        //init login page and edt set to go program
        edtNumber = findViewById(R.id.edt_singUp_phoneNumber);
        edtPassword = findViewById(R.id.edt_singUp_password);
        edtUserName = findViewById(R.id.edt_singUp_userName);
        edtInvited = findViewById(R.id.edt_singUp_userInvited);
        edtUserPlan = findViewById(R.id.edt_singUp_plan);

        //init remember password and rule textViews
        btnRememberPassword = findViewById(R.id.tv_singUp_btnRemember);
        btnRuleBox = findViewById(R.id.tv_singUp_btnRuleApp);

        checkBoxRule = findViewById(R.id.chb_singUp_ruleApp);
        // Built once and shared: sign-up and login show it before their request, and their
        // callbacks dismiss it on success and on failure; the rule link also shows it.
        dialogWait = new Dialog(ActivitySignUp.this);
        dialogWait.setContentView(R.layout.dialog_wait);


        btnRegister = findViewById(R.id.btn_singUp_register);
        btnLogin = findViewById(R.id.btn_singUp_login);

        //register button for get all info from box login page
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All values are read once at tap time; the anonymous callbacks capture these
                // locals, so later edits to the fields do not change what was sent or what is
                // passed on to FragmentBuyApp.
                String phone = edtNumber.getText().toString();
                String pass = edtPassword.getText().toString();
                String user = edtUserName.getText().toString();
                String invited = edtInvited.getText().toString();
                String plan = edtUserPlan.getText().toString();
                // Becomes "true" or "false"; a request is only sent when the box is checked, so
                // every sign-up request carries "true".
                String rule = String.valueOf(checkBoxRule.isChecked());

                //Check Phone Number
                if (!edtNumber.getText().toString().isEmpty() && !edtNumber.getText().toString().equals("")) {
                    // Exact length: 11 characters pass, while 10 or 12 set the length error on the
                    // phone field; the characters themselves are not checked.
                    if (edtNumber.getText().toString().length() == 11) {

                        //Check Password
                        if (!edtPassword.getText().toString().isEmpty() && !edtPassword.getText().toString().equals(" ")) {
                            // A length of 5 passes and a length of 4 sets the password error.
                            if (edtPassword.getText().toString().length() >= 5) {

                                //Check User Name
                                if (!edtUserName.getText().toString().isEmpty() && !edtUserName.getText().toString().equals(" ")) {
                                    // Same rule as the password: at least 5 characters.
                                    if (edtUserName.getText().toString().length() >= 5) {

                                        //Check Invited Code
                                        if (!edtInvited.getText().toString().isEmpty() && !edtInvited.getText().toString().equals(" ")) {

                                            // An invite code that is entered must have 6 or more
                                            // characters: 5 sets the error and 6 passes. An empty
                                            // code goes to the outer else below, which registers
                                            // without one.
                                            if (!edtInvited.getText().toString().isEmpty() && edtInvited.getText().toString().length() > 5) {
                                                //Check Rule Box
                                                if (checkBoxRule.isChecked()) {
                                                    // Shown before the enqueue so it covers the whole
                                                    // round trip; both callbacks dismiss it.
                                                    dialogWait.show();
                                                    // The service is created from ApiClient on each tap;
                                                    // Register takes phone, password, user name, plan,
                                                    // rule flag and invite code, in that order.
                                                    ApiService apiRegister = ApiClient.getClient().create(ApiService.class);
                                                    Call<ResponseBody> call = apiRegister.Register(phone, pass, user, plan, rule, invited);
                                                    // Under Retrofit on Android the request runs off the
                                                    // main thread and the callback comes back on it,
                                                    // which is why the callbacks touch views directly.
                                                    call.enqueue(new Callback<ResponseBody>() {
                                                        @Override
                                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                                                            String result = null;
                                                            try {
                                                                // A non-2xx status is turned into an IOException, so
                                                                // it goes through onFailure and gets the same
                                                                // dismissal and error toast as a network failure.
                                                                if (!response.isSuccessful()) throw new IOException(response.message());
                                                                // string() consumes the body, so it can be read only
                                                                // once; a read error also ends in onFailure.
                                                                result = response.body().string();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                                onFailure(call, e);
                                                                // Returns so the result checks below only run when a
                                                                // body was read.
                                                                return;
                                                            }
                                                            // Exact match: only a body of precisely OK counts as
                                                            // success; any other text from the server is shown
                                                            // as a toast.
                                                            if (result.equals("OK")) {
                                                                dialogWait.dismiss();
                                                                Toast.makeText(ActivitySignUp.this, "تبریک ! ثبت نام شما موفقیت آمیز بود", Toast.LENGTH_SHORT).show();

                                                                //hide login box and logo
                                                                cvLoginBox.setVisibility(View.GONE);
                                                                singUpPic.setVisibility(View.GONE);

                                                                //send user phone and user password private for fragment buy app
                                                                Bundle bundle = new Bundle();
                                                                // The fragment receives only the phone and password,
                                                                // not the user name or plan.
                                                                bundle.putString("uPhone", phone);
                                                                bundle.putString("uPass", pass);

                                                                //show fragment buy app
                                                                FragmentBuyApp fragmentBuyApp = new FragmentBuyApp();
                                                                fragmentBuyApp.getArguments(bundle);
                                                                // Replaces whatever is in rel_singUp_parent; the
                                                                // transaction is stored in the field that every
                                                                // fragment-showing path assigns.
                                                                transaction = getSupportFragmentManager().beginTransaction();
                                                                transaction.replace(R.id.rel_singUp_parent, fragmentBuyApp);
                                                                transaction.commit();

                                                            } else {
                                                                dialogWait.dismiss();
                                                                // Shows the server's text unchanged, with the login
                                                                // card still visible so the user can correct the
                                                                // form.
                                                                Toast.makeText(ActivitySignUp.this, "" + result, Toast.LENGTH_SHORT).show();
                                                            }

                                                        }

                                                        @Override
                                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                            // Reached on transport errors and, through the calls
                                                            // above, on non-2xx codes and unreadable bodies.
                                                            dialogWait.dismiss();
                                                            Toast.makeText(ActivitySignUp.this, "خطا در  ثبت نام", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                } else {
                                                    // setError on the CheckBox marks it with an error;
                                                    // no request is sent.
                                                    checkBoxRule.setError("لطفاً تیک پذیرش قوانین را بزنید");
                                                }
                                            } else {
                                                edtInvited.setError("کد معرف باید بیشتر از 5 رقم باشد");
                                            }



                                        } else {
                                            //Check Rule Box
                                            if (checkBoxRule.isChecked()) {
                                                // Same request and callbacks as the invite-code
                                                // branch above; here invited holds the empty text
                                                // read from the field at tap time.
                                                dialogWait.show();
                                                ApiService apiRegister = ApiClient.getClient().create(ApiService.class);
                                                Call<ResponseBody> call = apiRegister.Register(phone, pass, user, plan, rule, invited);
                                                call.enqueue(new Callback<ResponseBody>() {
                                                    @Override
                                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                                                        String result = null;
                                                        try {
                                                            if (!response.isSuccessful()) throw new IOException(response.message());
                                                            result = response.body().string();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            onFailure(call, e);
                                                            return;
                                                        }
                                                        // Same exact OK test as in the branch above.
                                                        if (result.equals("OK")) {
                                                            dialogWait.dismiss();
                                                            Toast.makeText(ActivitySignUp.this, "تبریک ! ثبت نام شما موفقیت آمیز بود", Toast.LENGTH_SHORT).show();

                                                            //hide login box and logo
                                                            cvLoginBox.setVisibility(View.GONE);
                                                            singUpPic.setVisibility(View.GONE);

                                                            //send user phone and user password private for fragment buy app
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("uPhone", phone);
                                                            bundle.putString("uPass", pass);

                                                            //show fragment buy app
                                                            FragmentBuyApp fragmentBuyApp = new FragmentBuyApp();
                                                            fragmentBuyApp.getArguments(bundle);
                                                            transaction = getSupportFragmentManager().beginTransaction();
                                                            transaction.replace(R.id.rel_singUp_parent, fragmentBuyApp);
                                                            transaction.commit();

                                                        } else {
                                                            dialogWait.dismiss();
                                                            Toast.makeText(ActivitySignUp.this, "" + result, Toast.LENGTH_SHORT).show();
                                                        }

                                                    }

                                                    @Override
                                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                        dialogWait.dismiss();
                                                        Toast.makeText(ActivitySignUp.this, "خطا در  ثبت نام", Toast.LENGTH_SHORT).show();
                                                    }
                                                });

                                            } else {
                                                checkBoxRule.setError("لطفاً تیک پذیرش قوانین را بزنید");
                                            }
                                        }


                                    } else {
                                        edtUserName.setError("نام کاربری باید بیشتر از 5 کاراکتر باشد");
                                    }
                                } else {
                                    edtUserName.setError("لطفاً فیلد نام کاربری را پر کنید");
                                }
                            } else {
                                edtPassword.setError("رمز عبور باید بیشتر از 5 رقم باشد");
                            }
                        } else {
                            edtPassword.setError("لطفاً فیلد رمز عبور را پر کنید");
                        }
                    } else {
                        // Reached only by a non-empty entry of the wrong length; the empty case is
                        // handled by the outer else.
                        edtNumber.setError("شماره همراه وارد شده نامعتبر است");
                    }
                } else {
                    edtNumber.setError("لطفاً فیلد شماره همراه را پر کنید");
                }
            }
        });

        //if user already has an account, log in
        //Login
        btnLogin.setOnClickListener(new View.OnClickListener() {
            // Login checks are lighter than sign-up: both fields must be non-empty, the phone
            // exactly 11 characters and the password at least 5; user name, invite code and rule
            // box are ignored.
            @Override
            public void onClick(View view) {

                //init edt Is No Empty
                if (!edtNumber.getText().toString().isEmpty() && !edtPassword.getText().toString().isEmpty()) {

                    //phone number must be exactly 11 digits
                    if (edtNumber.getText().length() == 11) {

                        //init length for password
                        if (edtPassword.getText().length() < 5) {
                            // A length of 4 fails here; 5 and above go on to the request.
                            edtPassword.setError("رمز عبور باید از 5 رقم بیشتر باشد");
                        } else {
                            // Captured by the callbacks and by the activation lambda, which passes
                            // them on to FragmentBuyApp.
                            String phoneNumber = edtNumber.getText().toString();
                            String userPassword = edtPassword.getText().toString();
                            dialogWait.show();
                            final ApiService apiLogin = ApiClient.getClient().create(ApiService.class);
                            // Sends the phone, the password and the fixed action string Login; the
                            // reply is converted to a ProfileAccountModel.
                            Call<ProfileAccountModel> call = apiLogin.Login(phoneNumber, userPassword, "Login");
                            call.enqueue(new Callback<ProfileAccountModel>() {
                                @Override
                                public void onResponse(Call<ProfileAccountModel> call, Response<ProfileAccountModel> response) {
                                    // A non-2xx status goes to onFailure, where its message is
                                    // matched against the substrings there; a message that matches
                                    // none of them reaches the generic toast.
                                    if (!response.isSuccessful()) {
                                        onFailure(call, new IOException(response.message()));
                                        return;
                                    }
                                    // Kept in the field so the lines below, and later code in this
                                    // activity, can read it.
                                    accountModel = response.body();
                                    // Dismissed before branching so that both the refusal path and
                                    // the success path leave the wait dialog closed.
                                    dialogWait.dismiss();
                                    // The server can put DeviceActive in the invite code field;
                                    // the login is then refused with a toast, nothing is stored
                                    // and the user stays on this screen.
                                    if (accountModel.getInviteCode().equals("DeviceActive")) {
                                        Toast.makeText(ActivitySignUp.this, "فقط با 1 دستگاه میتوانید وارد شوید", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ActivitySignUp.this, "ورود شما موفقیت آمیز بود", Toast.LENGTH_SHORT).show();
                                        // Assigns ActivityChatList's static preferences field, so
                                        // that activity finds the Account file already loaded; the
                                        // keys below are written to it.
                                        ActivityChatList.sharedPreferences = getSharedPreferences("Account", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = ActivityChatList.sharedPreferences.edit();
                                        editor.putString("uId", accountModel.getId());
                                        editor.putString("uPic", accountModel.getImg());
                                        editor.putString("userPhone", accountModel.getPhone());
                                        editor.putString("userName", accountModel.getUserName());
                                        editor.putString("userPass", accountModel.getPassword());
                                        editor.putString("plan", accountModel.getPlan());
                                        editor.putString("dateRegister", accountModel.getDateR());
                                        editor.putString("DateExpire", accountModel.getDateExpire());
                                        editor.putString("inviteCode", accountModel.getInviteCode());
                                        // update is stored as the string "true", not as a boolean.
                                        editor.putString("update", "true");
                                        // apply writes to disk in the background, but the values
                                        // are already in memory when ActivityChatList reads them
                                        // through the same SharedPreferences object.
                                        editor.apply();
                                        Intent intent = new Intent(ActivitySignUp.this, ActivityChatList.class);
                                        startActivity(intent);
                                        // finish removes this screen, so pressing back in the chat
                                        // list does not return to login.
                                        finish();
                                    }

                                }

                                @Override
                                public void onFailure(Call<ProfileAccountModel> call, Throwable t) {
                                    dialogWait.dismiss();
                                    // The throwable's text picks the message. Checks run in order
                                    // and the first match wins: Syntax is treated as an account
                                    // that is not active, Malformed as an account that is not
                                    // found, Failed to connect as a connection failure, and
                                    // anything else is shown raw.
                                    String res = t.toString();
                                    if (res.contains("Syntax")) {
                                        //If Account Not Active
                                        Toast.makeText(ActivitySignUp.this, "لطفاً حساب کاربری خود را فعال کنید", Toast.LENGTH_SHORT).show();
                                        // A new dialog is built on each such failure; its text
                                        // action leads to activation and its button only closes
                                        // it.
                                        final Dialog dialog = new Dialog(ActivitySignUp.this);
                                        dialog.setContentView(R.layout.dialog_commercials_msg);
                                        TextView tvTitle = dialog.findViewById(R.id.tv_dialogCom_title);
                                        tvTitle.setText("هشدار");
                                        TextView tvTxt = dialog.findViewById(R.id.tv_dialogCom_desc);
                                        tvTxt.setText("کاربر گرامی حساب کاربری شما غیر فعال است . لطفاً حساب کاربری خود را فعال کنید");
                                        TextView tvBtn = dialog.findViewById(R.id.tv_dialogCom_number);
                                        tvBtn.setText("فعالسازی");
                                        // In this layout the number text view is shown and used as
                                        // the activation button.
                                        tvBtn.setVisibility(View.VISIBLE);
                                        Button btnClose = dialog.findViewById(R.id.btn_dialogCom_btnCloseDialogCom);
                                        dialog.show();
                                        // Activation follows the sign-up success path: hide the
                                        // card and logo, then show FragmentBuyApp with the phone
                                        // and password typed at login.
                                        tvBtn.setOnClickListener(view -> {
                                            dialog.dismiss();

                                            //active account
                                            //hide login box and logo
                                            cvLoginBox.setVisibility(View.GONE);
                                            singUpPic.setVisibility(View.GONE);

                                            //send user phone and user password private for fragment buy app
                                            Bundle bundle = new Bundle();
                                            bundle.putString("uPhone", phoneNumber);
                                            bundle.putString("uPass", userPassword);

                                            //show fragment buy app
                                            FragmentBuyApp fragmentBuyApp = new FragmentBuyApp();
                                            fragmentBuyApp.getArguments(bundle);
                                            transaction = getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.rel_singUp_parent, fragmentBuyApp);
                                            transaction.commit();


                                        });
                                        btnClose.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                    } else if (res.contains("Malformed")) {
                                        //If Account User Not Find
                                        Toast.makeText(ActivitySignUp.this, "شماره تماس و یا رمز عبور اشتباه است", Toast.LENGTH_SHORT).show();
                                    } else if (res.contains("Failed to connect")) {
                                        Toast.makeText(ActivitySignUp.this, "اینترنت شما قطع است", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Falls back to the throwable's full text, including the
                                        // status messages of non-2xx replies wrapped above.
                                        Toast.makeText(ActivitySignUp.this, "" + res, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    } else {
                        edtNumber.setError("شماره تلفن معتبر نیست");
                    }
                } else {
                    // Both fields get an error even when only one of them is empty.
                    edtNumber.setError("لطفاْ شماره تلفن همراه خود را وارد کنید");
                    edtPassword.setError("لطفاً رمز عبور خود را وارد کنید");
                }
            }
        });

        //Remember Password
        btnRememberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is built on every tap and the field and button references are
                // rebound to it, so the handlers always read the sheet on screen.
                dialogRememberPassword = new BottomSheetDialog(ActivitySignUp.this);
                dialogRememberPassword.setContentView(R.layout.bs_dialog_rememberpassword);

                edtRememberUserPhone = dialogRememberPassword.findViewById(R.id.edt_dialogRemember_uPhoneNumber);
                btnRememberSend = dialogRememberPassword.findViewById(R.id.btn_dialogRemember_btnSend);
                dialogRememberPassword.show();

                btnRememberSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike sign-up and login, this accepts 11 or more characters: 11 and 12
                        // pass, 10 sets the error.
                        if (!edtRememberUserPhone.getText().toString().isEmpty() && edtRememberUserPhone.getText().length() >= 11) {

                            // Saved before the request so validRememberCodeDialog can send the
                            // same number with the code.
                            RememberPhoneNumber = edtRememberUserPhone.getText().toString();
                            ApiService apiService = ApiClient.getClient().create(ApiService.class);
                            Call<ResponseBody> call = apiService.RememberPassword(RememberPhoneNumber);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    String resultRemember = null;
                                    try {
                                        if (!response.isSuccessful()) throw new IOException(response.message());
                                        resultRemember = response.body().string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        onFailure(call, e);
                                        return;
                                    }

                                    // Success is recognized by a fixed phrase inside the server
                                    // text, not by the status; only then is the code sheet opened.
                                    // In both branches the server's text is shown.
                                    if (resultRemember.contains("پیامک ارسال شد")) {
                                        Toast.makeText(ActivitySignUp.this, "" + resultRemember, Toast.LENGTH_SHORT).show();
                                        // The number sheet is closed before the code sheet opens,
                                        // so only one sheet is on screen.
                                        dialogRememberPassword.dismiss();

                                        //init and get dialog valid code
                                        validRememberCodeDialog();
                                    } else {
                                        Toast.makeText(ActivitySignUp.this, "" + resultRemember, Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // Recovery uses no wait dialog, so there is nothing to
                                    // dismiss; the number sheet stays open for another try.
                                    Toast.makeText(ActivitySignUp.this, "خطا در  ارسال پیامک", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            edtRememberUserPhone.setError("شماره تلفن معتبر نیست");
                        }
                    }
                });
            }

        });

        //ShowRuleBox
        btnRuleBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the shared wait dialog; this listener sets nothing else.
                dialogWait.show();
            }
        });
    }

    /**
     * Assigned afresh each time a transaction begins; a FragmentTransaction can be committed only
     * once, so each path begins its own.
     */
    FragmentTransaction transaction;

    /**
     * Second recovery step, opened only after the send step succeeded; it relies on
     * RememberPhoneNumber set by that step.
     */
    private void validRememberCodeDialog() {
        // Final so the callbacks below can close this sheet.
        final BottomSheetDialog dialogValidRemember = new BottomSheetDialog(ActivitySignUp.this);
        dialogValidRemember.setContentView(R.layout.bs_dialog_validremember_password);

        //init valid remember password
        edtValidCodeRememberPassword = dialogValidRemember.findViewById(R.id.edt_dialogValidRemember_vCode);
        btnValidCodeRememberPassword = dialogValidRemember.findViewById(R.id.btn_dialogValidRemember_btnSend);

        //show dialog
        dialogValidRemember.show();
        btnValidCodeRememberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //init code valid
                if (edtValidCodeRememberPassword.getText().toString().isEmpty()) {
                    // Any non-empty code is sent; its length and content are left for the server
                    // to judge.
                    edtValidCodeRememberPassword.setError("لطفاً کد ارسال شده را وارد کنید");
                } else {
                    txtValidCodeRememberPassword = edtValidCodeRememberPassword.getText().toString();

                    ApiService apiService = ApiClient.getClient().create(ApiService.class);
                    // Sends the number saved in the first step together with the typed code.
                    Call<ResponseBody> call1 = apiService.SendValidCodeRemember(RememberPhoneNumber, txtValidCodeRememberPassword);
                    call1.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            String resultValidRemember = null;
                            try {
                                if (!response.isSuccessful()) throw new IOException(response.message());
                                resultValidRemember = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                onFailure(call, e);
                                return;
                            }

                            // A substring test, unlike the exact OK check at sign-up. A second
                            // fixed phrase also closes the sheet; any other answer is shown and
                            // the sheet stays open for another code.
                            if (resultValidRemember.contains("OK")) {
                                dialogValidRemember.dismiss();
                                Toast.makeText(ActivitySignUp.this, "رمز عبورتان برای شما ارسال شد", Toast.LENGTH_SHORT).show();
                            } else if (resultValidRemember.contains("اعتبار این کد تمام شده")) {
                                dialogValidRemember.dismiss();
                                Toast.makeText(ActivitySignUp.this, "" + resultValidRemember, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivitySignUp.this, "" + resultValidRemember, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Reached on transport errors, non-2xx codes and unreadable bodies;
                            // the sheet stays open so the code can be sent again.
                            Toast.makeText(ActivitySignUp.this, "خطا در ارسال کد یکبار مصرف", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
