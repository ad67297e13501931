/*
 * Shows the signed-in account kept in the "Account" preferences. It lists the subscribers tied to
 * the user's invite code and lets the user redeem a gift, refresh the account or open the recharge
 * screen. onCreate loads the preferences first, then builds the views and dialogs from them, wires
 * the listeners, connects the socket and fills the labels before requesting the subscriber list.
 * Each server call goes through ApiClient and ApiService with the phone, password and invite code
 * read at setup, and its Retrofit callback updates the views when the reply arrives. A refresh
 * rewrites the preferences file wholesale, and socket "channel" messages appear as toasts through
 * the static handler.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import velmetix.clicksite.org.velmetix.Adapter.ProfileInvitedListAdapter;
import velmetix.clicksite.org.velmetix.Models.ProfileAccountModel;
import velmetix.clicksite.org.velmetix.Models.SubscriberModel;
import velmetix.clicksite.org.velmetix.Retrofit.ApiClient;
import velmetix.clicksite.org.velmetix.Retrofit.ApiService;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityProfile extends AppCompatActivity {

    /**
     * Built in the constructor from the socket_url string resource, then connected and given the
     * channel listener in onCreate.
     */
    private Socket socket;
    TextView labelUserName, labelUserPhone, labelUserPass, labelUserDateReCharge, labelUserGetGift, labelAccountTimeExpire,labelUserExpire,labelInviteCode;
    ImageView picProfile, btnOptionFuture, btnBack,imgHolderListInvited;
    RecyclerView rvListSubscriber;
    LinearLayoutManager linearLayoutManager;
    SharedPreferences preferences;
    /**
     * Account values copied from preferences in setupViews; each one falls back to "not" when its
     * key is absent.
     */
    String dReCharge, dExpire, gGift, myId,invitedCode, uName, uPhone, uPass,kind="";
    ArrayList<ChatInfo> invitedList;
    ProfileAccountModel accountModel;
    Dialog dialogActiveInviteCode, dialogTakeGift, dialogWait, dialogOptionNextVersion;
    FragmentTransaction transaction;
    ClipboardManager myClipBoard;
    /**
     * Static, so every instance shares one Handler; each onCreate replaces it with one bound to
     * the thread that runs onCreate, and the socket listener posts through it.
     */
    public static Handler handler;
    public Emitter.Listener handlerIncomingChannel;
    RadioButton radioButton;
    public ProfileInvitedListAdapter profileInvitedListAdapter;
    List<SubscriberModel> subscriberModelList;
    Button btnReChargeAccount;
    NestedScrollView scrollViewMain;

    /**
     * Runs before onCreate, so only objects that need no views are made here: the socket and the
     * channel listener. The listener relies on handler, which onCreate assigns before it registers
     * the listener.
     */
    public ActivityProfile() {
        try {
            socket = IO.socket(G.context.getString(R.string.socket_url));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        handlerIncomingChannel = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket events arrive off the activity's thread, so the toast is posted through
                // handler instead of being shown directly.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The first event argument is taken as the message text and cast to
                        // String.
                        String message = (String) args[0];
                        Toast.makeText(ActivityProfile.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must come before setupViews, which reads every account value from this file.
        preferences = getSharedPreferences("Account", MODE_PRIVATE);
        setupViews();
        setOnClickViews();
        // Assigned before socket.on below, so handler is already set when the channel listener is
        // registered.
        handler = new Handler();
        socket.connect();
        // myId is the stored user name, or "not" when none is saved.
        myId = preferences.getString("userName", "not");
        socket.on("channel", handlerIncomingChannel);
        // Needs both the views and the string fields that setupViews prepared.
        setData();
        // Starts the asynchronous subscriber request; its callback updates the list later.
        getUserInvitedList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //the socket is the one the app's other screens share: only this screen's listener goes
        socket.off("channel", handlerIncomingChannel);
    }

    /**
     * Loads the account strings, finds every view and builds the four dialogs with their layouts
     * once. Later listeners can then look up dialog buttons with findViewById.
     */
    private void setupViews() {
        scrollViewMain=findViewById(R.id.nsc_profile_scrollbar);
        myClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        uName = preferences.getString("userName", "not");
        uPhone = preferences.getString("userPhone", "not");
        uPass = preferences.getString("userPass", "not");
        dReCharge = preferences.getString("dateRegister", "not");
        dExpire = preferences.getString("DateExpire", "not");
        gGift = preferences.getString("status", "not");
        invitedCode = preferences.getString("inviteCode", "not");
        picProfile = findViewById(R.id.iv_profile_pic);
        btnOptionFuture = findViewById(R.id.iv_profile_btnOption);
        btnBack = findViewById(R.id.iv_profile_btnBack);
        labelUserName = findViewById(R.id.tv_profile_UserName);
        labelUserPhone = findViewById(R.id.tv_profile_UserPhone);
        labelUserPass = findViewById(R.id.tv_profile_UserPass);
        labelUserDateReCharge = findViewById(R.id.tv_profile_UserDateUpGrate);
        labelUserExpire=findViewById(R.id.tv_profile_BoxExpireInfo) ;
        labelAccountTimeExpire = findViewById(R.id.tv_profile_UserDateExpireReCharge);
        labelUserGetGift = findViewById(R.id.tv_profile_UserAutoChargeGite);
        labelInviteCode = findViewById(R.id.tv_profile_inviteCode);
        imgHolderListInvited=findViewById(R.id.iv_profile_NoListInvited);
        btnReChargeAccount = findViewById(R.id.btn_profile_btnRechargeAccount);
        invitedList = new ArrayList<>();
        subscriberModelList = new ArrayList<>();
        rvListSubscriber = findViewById(R.id.rv_profile_subList);
        linearLayoutManager = new LinearLayoutManager(G.context);
        rvListSubscriber.setHasFixedSize(true);
        rvListSubscriber.setLayoutManager(linearLayoutManager);
        dialogActiveInviteCode = new Dialog(this);
        dialogActiveInviteCode.setContentView(R.layout.dialog_active_invite_code);
        dialogTakeGift = new Dialog(this);
        dialogTakeGift.setContentView(R.layout.dialog_gift_take);
        dialogWait = new Dialog(this);
        dialogWait.setContentView(R.layout.dialog_wait);
        dialogOptionNextVersion = new Dialog(this);
        dialogOptionNextVersion.setContentView(R.layout.dialog_option_next_version);
    }

    /**
     * Wires every view listener. Several of them bind a dialog button each time the dialog is
     * shown, which replaces the button's previous listener rather than adding another.
     */
    private void setOnClickViews() {
        picProfile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on the picture is the only trigger for refreshing the account from
                // the server.
                upDateAccountInfo();
                return false;
            }
        });
        labelUserName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(ActivityProfile.this, "در حال حاضر نمی توانید نام کاربری را ویرایش کنید", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        labelUserPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ActivityProfile.this, "شماره تماس غیرقابل ویرایش است", Toast.LENGTH_SHORT).show();
            }
        });
        labelUserPass.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(ActivityProfile.this, "در حال حاضر نمی توانید کلمه عبور را ویرایش کنید", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        labelUserDateReCharge.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Toast.makeText(ActivityProfile.this, "تاریخ تمدید اکانت", Toast.LENGTH_SHORT).show();
                // Returning false leaves the touch unconsumed, so the view still handles the event
                // after the toast.
                return false;
            }
        });
        labelAccountTimeExpire.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Toast.makeText(ActivityProfile.this, "تاریخ انقضا اکانت", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnOptionFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button is looked up after show, from the layout set on this dialog in
                // setupViews.
                dialogOptionNextVersion.show();
                Button btnClose = dialogOptionNextVersion.findViewById(R.id.btn_dialogOptionNextVersion_btnCloseDialogExitApp);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogOptionNextVersion.dismiss();

                    }
                });
            }
        });

        btnReChargeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile content is hidden, and the fragment replaces whatever sits inside
                // the parent layout, so the recharge screen takes over the page.
                scrollViewMain.setVisibility(View.GONE);
                Bundle bundle=new Bundle();
                bundle.putString("uPhone",uPhone);
                bundle.putString("uPass",uPass);
                FragmentReChargeAccount fragmentReChargeAccount=new FragmentReChargeAccount();
                // The phone and password reach the fragment through its getArguments(bundle)
                // method.
                fragmentReChargeAccount.getArguments(bundle);
                transaction=getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ll_activityProfile_Parent,fragmentReChargeAccount);
                transaction.commit();
            }
        });

        labelInviteCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies whatever the label currently shows, which after a refresh is the invite
                // code returned by the server.
                String text = labelInviteCode.getText().toString();
                ClipData myClip = ClipData.newPlainText("text", text);
                myClipBoard.setPrimaryClip(myClip);
                // Returning true consumes the long press, so the click listener below does not
                // also open the dialog.
                return true;
            }
        });
        labelInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogActiveInviteCode.show();
                Button btnActiveGift = dialogActiveInviteCode.findViewById(R.id.btn_dialogActiveInviteCode_btnCloseDialogExitApp);
                btnActiveGift.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogActiveInviteCode.dismiss();
                        // The wait dialog stays up until one of the callback branches dismisses
                        // it.
                        dialogWait.show();
                        ApiService apiService = ApiClient.getClient().create(ApiService.class);
                        // Sends the phone, password and invite code fields loaded in setupViews; a
                        // refresh updates the labels and preferences but not these fields.
                        Call<ResponseBody> call = apiService.checkActiveGift(uPhone, uPass, invitedCode);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                String result = null;
                                try {
                                    // A non-2xx reply becomes an IOException routed to onFailure,
                                    // so both failure paths share one dismissal and toast. For
                                    // example, a 500 with message "Internal Server Error" shows
                                    // "java.io.IOException: Internal Server Error".
                                    if (!response.isSuccessful()) throw new IOException(response.message());
                                    result = response.body().string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                    return;
                                }
                                // Only the exact text GiftActiveOk counts as success: it reveals
                                // the gift label, swaps the wait dialog for the gift dialog and
                                // shows a long toast.
                                if (result.equals("GiftActiveOk")) {
                                    labelUserGetGift.setVisibility(View.VISIBLE);
                                    dialogWait.dismiss();
                                    dialogTakeGift.show();
                                    Button btnCloseGiftBox = dialogTakeGift.findViewById(R.id.btn_dialogGift_btnCloseDialogExitApp);
                                    btnCloseGiftBox.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogTakeGift.dismiss();
                                        }
                                    });
                                    Toast.makeText(ActivityProfile.this, "اشتراک 1 ماه شما با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                                } else if (result.contains("Undefined variable: ListComPic")) {
                                    dialogWait.dismiss();
                                    Toast.makeText(ActivityProfile.this, "شما قبلاً هدیه خود را دریافت کرده اید.", Toast.LENGTH_LONG).show();
                                } else {
                                    dialogWait.dismiss();
                                    // Any other body is shown to the user as it came.
                                    Toast.makeText(ActivityProfile.this, "" + result, Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                dialogWait.dismiss();
                                Toast.makeText(ActivityProfile.this, "" + t.toString(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            }
        });

    }

    /**
     * Copies the cached preference values into the labels; any value missing from preferences
     * appears as "not".
     */
    private void setData() {
        labelUserName.setText(uName);
        labelUserPhone.setText(uPhone);
        labelUserPass.setText(uPass);
        labelUserDateReCharge.setText(dReCharge);
        labelAccountTimeExpire.setText(dExpire);
        labelInviteCode.setText(invitedCode);
    }

    /**
     * Asks the server for the subscribers tied to this invite code. An empty list shows the
     * placeholder image and sets no adapter. A non-empty list hides the placeholder and installs a
     * new adapter, which is also kept in the public field.
     */
    private void getUserInvitedList() {
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<SubscriberModel>> call = apiService.getListSubscriber(uPhone, uPass, invitedCode);
        call.enqueue(new Callback<List<SubscriberModel>>() {
            @Override
            public void onResponse(Call<List<SubscriberModel>> call, Response<List<SubscriberModel>> response) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply is handled like a network failure, with the same toast.
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                subscriberModelList = response.body();
                if (subscriberModelList.isEmpty()) {
                    imgHolderListInvited.setVisibility(View.VISIBLE);
                } else {
                    imgHolderListInvited.setVisibility(View.GONE);
                    rvListSubscriber.setAdapter(profileInvitedListAdapter = new ProfileInvitedListAdapter(subscriberModelList, ActivityProfile.this));
                }
            }

            @Override
            public void onFailure(Call<List<SubscriberModel>> call, Throwable t) {
                // No wait dialog is shown for this request, so a failure only needs a toast.
                Toast.makeText(ActivityProfile.this, "خطا در دریافت اطلاعات کاربری", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches fresh account data with the Login call and the "update" action, then replaces the
     * stored account and the labels with it.
     */
    private void upDateAccountInfo() {
        dialogWait.show();
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<ProfileAccountModel> call = apiService.Login(uPhone, uPass, "update");
        call.enqueue(new Callback<ProfileAccountModel>() {
            @Override
            public void onResponse(Call<ProfileAccountModel> call, Response<ProfileAccountModel> response) {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException(response.message()));
                    return;
                }
                dialogWait.dismiss();
                // Also points ActivityChatList's static preferences field at the same Account
                // file.
                ActivityChatList.sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = ActivityChatList.sharedPreferences.edit();
                // clear removes every key, including status and any other key not written below,
                // so a later read of status returns "not".
                editor1.clear();
                editor1.apply();
                // The new values are written only after the clear has been applied, so the file
                // ends up holding just the keys put below.
                accountModel = response.body();
                ActivityChatList.sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);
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
                // Flags the stored account as refreshed by setting update to "true".
                editor.putString("update", "true");
                editor.apply();
                // Only the labels change; string fields such as uPhone and invitedCode keep their
                // setup values until the activity is recreated.
                labelUserName.setText(accountModel.getUserName());
                labelUserPhone.setText(accountModel.getPhone());
                labelUserPass.setText(accountModel.getPassword());
                labelUserDateReCharge.setText(accountModel.getDateR());
                labelAccountTimeExpire.setText(accountModel.getDateExpire());
                labelInviteCode.setText(accountModel.getInviteCode());
                Toast.makeText(ActivityProfile.this, "اطلاعات اکانت بروز رسانی  شد", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<ProfileAccountModel> call, Throwable t) {
                dialogWait.dismiss();
                // A connection failure is recognised by the text Failed to connect in the
                // throwable's string. Non-success responses also arrive here as IOExceptions and
                // get the generic message.
                if (t.toString().contains("Failed to connect")) {
                    Toast.makeText(ActivityProfile.this, "اینترنت شما قطع است", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(ActivityProfile.this, "خطا در دریافت اطلاعات جدید اکانت", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
