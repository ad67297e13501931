package velmetix.clicksite.org.velmetix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velmetix.clicksite.org.velmetix.Retrofit.ApiClient;
import velmetix.clicksite.org.velmetix.Retrofit.ApiService;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityChatList extends AppCompatActivity
{

    public RecyclerAdapterChatList recyclerAdapterChatList;
    String openDrawer = "close";
    SharedPreferences sharedPreferencesAccountExpire;
    DrawerLayout drawerLayout;
    ImageView hambergurMenu;
    TextView txtProfile, txtOnlineShop, txtExitApp, txtShareApp, txtContact,txtStartVpn,txtLottery;
    RelativeLayout toolbarChatList;
    FragmentTransaction transaction;
    Dialog dialogExitApp, dialogWait, dialogContactUs,dialogLottery,dialogAlarmReCharge;
    public static String profilePath = "";
    public static Handler handler;
    public static SharedPreferences sharedPreferences;
    public static Context context;
    String url = G.context.getString(R.string.server_url) + "Osco/getimageprofile.php";
    ArrayList<ChatInfo> infos;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    ImageView writeNewMessage;
    StringBuffer stringBuffer;
    String foundSame = "";

    public String id = "";
    private Socket socket;

    {
        try
        {
            socket = IO.socket(G.context.getString(R.string.socket_url));
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            String result = data.getExtras().getString("result");
            for (int i = 0; i < infos.size(); i++)
            {
                ChatInfo chatInfo = infos.get(i);

                if (chatInfo.username.equals(result))
                {
                    chatInfo.count = 0;
                    recyclerAdapterChatList.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        checkAccountExpireTime();
        sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);
        id = sharedPreferences.getString("userName", "not");

        handler = new Handler();
        socket.connect();
        socket.emit("getmessage", id);
        socket.on("recieveMessage", handlerReceiveMessage);


        context = this;

        stringBuffer = new StringBuffer();
        infos = new ArrayList<>();


        toolbarChatList = findViewById(R.id.tb_activityChatList_toolbar);


        drawerLayout = findViewById(R.id.drawer);
        hambergurMenu = findViewById(R.id.hambergurMenu);
        txtProfile = findViewById(R.id.profile);
        txtOnlineShop = findViewById(R.id.onlineShop);
        txtExitApp = findViewById(R.id.exitApp);
        txtContact = findViewById(R.id.contactUs);
        txtShareApp = findViewById(R.id.txtShare);
        txtLottery =  findViewById(R.id.txtLottery);
        txtStartVpn =  findViewById(R.id.txtStartVpn);


        recyclerView = findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(G.context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);


        writeNewMessage = findViewById(R.id.writeNewMessage);


        dialogWait = new Dialog(this);
        dialogWait.setContentView(R.layout.dialog_wait);

        dialogExitApp = new Dialog(this);
        dialogExitApp.setContentView(R.layout.dialog_exit_app);

        dialogContactUs = new Dialog(this);
        dialogContactUs.setContentView(R.layout.dialog_commercials_msg);

        dialogLottery = new Dialog(this);
        dialogLottery.setContentView(R.layout.dialog_lottery_detail);

        dialogAlarmReCharge = new Dialog(this);
        dialogAlarmReCharge.setContentView(R.layout.dialog_alarm_recharge);





        writeNewMessage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(G.context, ActivityContacts.class);
                startActivity(intent);
            }
        });


        txtStartVpn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(G.context, ActivityVpn.class);
                startActivity(intent);
                finish();
            }
        });


        hambergurMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (openDrawer.equals("close"))
                {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                    openDrawer="open";
                }
                else
                {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    openDrawer = "close";
                }

            }
        });

        txtProfile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(G.context, ActivityProfile.class);
                startActivity(intent);
            }
        });
        txtProfile.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                Toast.makeText(ActivityChatList.this, " : جان ! به پیامرسان اوسکو خوش آمدید" + id, Toast.LENGTH_LONG).show();

                return false;
            }
        });
        txtOnlineShop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(ActivityChatList.this, "لطفاً صبر کنید ! درحال انتقال به فروشگاه", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example"));
                startActivity(intent);
            }
        });
        txtExitApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogExitApp.show();

                final TextView btnExitAccount = dialogExitApp.findViewById(R.id.tv_dialogExit_btnExitAccount);
                Button btnCloseDialogExit = dialogExitApp.findViewById(R.id.btn_dialogExit_btnCloseDialogExitApp);

                btnExitAccount.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        sharedPreferencesAccountExpire = getSharedPreferences("Account", MODE_PRIVATE);
                        String uPhone = sharedPreferencesAccountExpire.getString("userPhone", "not");
                        String uPass = sharedPreferencesAccountExpire.getString("userPass", "not");
                        sharedPreferencesAccountExpire.getString("userName", "not");

                        dialogWait.show();
                        final ApiService service = ApiClient.getClient().create(ApiService.class);

                        Call<ResponseBody> call = service.Logout(uPhone, uPass);
                        call.enqueue(new retrofit2.Callback<ResponseBody>()
                        {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                            {
                                String resultAccountExit = null;
                                try
                                {
                                    if (!response.isSuccessful()) throw new IOException(response.message());
                                    resultAccountExit = response.body().string();
                                } catch (IOException e)
                                {
                                    e.printStackTrace();
                                    onFailure(call, e);
                                    return;
                                }
                                if (resultAccountExit.equals("ExitAccountOk"))
                                {
                                    sharedPreferences = context.getSharedPreferences("Account", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.clear();
                                    editor.apply();
                                    Intent intent = new Intent(context, ActivityStart.class);
                                    startActivity(intent);
                                    finish();
                                    dialogWait.dismiss();

                                    Toast.makeText(ActivityChatList.this, "شما باموفقیت از حساب کاربری خود خارج شدید", Toast.LENGTH_LONG).show();


                                }
                                else
                                {
                                    dialogWait.dismiss();
                                    Toast.makeText(ActivityChatList.this, "عملیات خروج ناموفق بود ، دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t)
                            {
                                dialogWait.dismiss();
                                Toast.makeText(ActivityChatList.this, "خطا در خروج از حساب کاربری", Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });

                btnCloseDialogExit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialogExitApp.dismiss();

                    }
                });


            }
        });
        txtLottery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogLottery.show();

                Button btnCloseDialogLotteryDetail= dialogLottery.findViewById(R.id.btn_dialogLotteryDetail_btnCloseDialogExitApp);


                btnCloseDialogLotteryDetail.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialogLottery.dismiss();
                    }
                });
            }
        });
        txtContact.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dialogContactUs.show();

                TextView txtTitle = dialogContactUs.findViewById(R.id.tv_dialogCom_title);
                TextView txtDesc = dialogContactUs.findViewById(R.id.tv_dialogCom_desc);
                TextView txtMail = dialogContactUs.findViewById(R.id.tv_dialogCom_mail);
                TextView txtNumber = dialogContactUs.findViewById(R.id.tv_dialogCom_number);
                TextView txtWhatsApp = dialogContactUs.findViewById(R.id.tv_dialogCom_whatsapp);
                TextView txtInstagram = dialogContactUs.findViewById(R.id.tv_dialogCom_instagram);
                Button btnCloseDialogContact = dialogContactUs.findViewById(R.id.btn_dialogCom_btnCloseDialogCom);

                btnCloseDialogContact.setTextColor(getApplicationContext().getColor(R.color.colorWhite));
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_headphone_support_yellow_60, 0, 0);
                txtTitle.setText("تماس باما");
                txtTitle.setTextColor(getApplicationContext().getColor(R.color.colorWhite));
                txtDesc.setText("برای ارتباط با پشتیبانی ، دریافت کمک ویا هرگونه راهنمای بیشتر میتوانید از پل های ارتباطی زیر استفاده کنید. باسپاس");
                txtMail.setVisibility(View.VISIBLE);
                txtNumber.setText("0900-000-0000");
                txtWhatsApp.setVisibility(View.VISIBLE);

                txtWhatsApp.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/09000000000"));
                        startActivity(intent);
                    }
                });


                txtInstagram.setVisibility(View.VISIBLE);

                txtInstagram.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_account"));
                        startActivity(intent);
                    }
                });




                btnCloseDialogContact.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        dialogContactUs.dismiss();
                    }
                });
            }
        });
        txtShareApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://download.example/app.apk");
                context.startActivity(Intent.createChooser(shareIntent, "اشتراک گذاری اپلیکیشن اوسکو"));

            }
        });




    }

    public void setMessage(final String from)
    {
        //get image

        AsyncTaskGetProfileImageChatList task = new AsyncTaskGetProfileImageChatList(new AsyncTaskGetProfileImageChatList.OnResponseRecieve()
        {
            @Override
            public void onRecieve(String response)
            {

                ChatInfo chatInfo = new ChatInfo();
                chatInfo.username = from;
                if (infos.size() == 0)
                {
                    chatInfo.count = 1;
                    chatInfo.imgProfile = response;
                    infos.add(chatInfo);
                    recyclerAdapterChatList.notifyDataSetChanged();
                }
                else
                {
                    chatInfo.username = from;
                    foundSame = "";
                    for (int j = 0; j < infos.size(); j++)
                    {
                        chatInfo = infos.get(j);

                        if (chatInfo.username.equals(from))
                        {
                            ActivityChatList.this.foundSame = "yes";
                            chatInfo.count += 1;
                            recyclerAdapterChatList.notifyDataSetChanged();
                        }
                    }
                    if (foundSame.equals(""))
                    {
                        ChatInfo newChatInfo = new ChatInfo();
                        newChatInfo.username = from;
                        newChatInfo.count = 1;
                        newChatInfo.imgProfile = response;
                        infos.add(newChatInfo);

                        recyclerAdapterChatList.notifyDataSetChanged();
                        foundSame = "";
                    }
                }

            }
        }, url, from);
        task.execute();

    }


    public void getMessage(final String from)
    {

            ChatInfo chatInfo = new ChatInfo();
            chatInfo.username = from;
            if (infos.size() == 0)
            {
                chatInfo.count = 1;
                infos.add(chatInfo);
            }
            else
            {
                chatInfo.username = from;
                for (int j = 0; j < infos.size(); j++)
                {
                    chatInfo = infos.get(j);

                    if (chatInfo.username.equals(from))
                    {
                        ActivityChatList.this.foundSame = "yes";
                        chatInfo.count += 1;
                        recyclerAdapterChatList.notifyDataSetChanged();
                    }
                }
                if (foundSame.equals(""))
                {
                    ChatInfo newChatInfo = new ChatInfo();
                    newChatInfo.username = from;
                    newChatInfo.count = 1;
                    infos.add(newChatInfo);

                    recyclerAdapterChatList.notifyDataSetChanged();
                    foundSame = "";
                }
            }
    }


    public Emitter.Listener handlerReceiveMessage = new Emitter.Listener()
    {
        @Override
        public void call(final Object... args)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    JSONArray jsonArray = (JSONArray) args[0];
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        try
                        {
                            foundSame="";
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            String senderName = jObj.getString("from");
                            getMessage(senderName);
                            recyclerAdapterChatList = new RecyclerAdapterChatList(infos, ActivityChatList.this);
                            recyclerView.setAdapter(recyclerAdapterChatList);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    };


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //the socket is the one the app's other screens share: only this screen's listener goes
        socket.off("recieveMessage", handlerReceiveMessage);
    }


    @Override
    public void onBackPressed()
    {

        if(openDrawer.equals("open"))
        {
            drawerLayout.closeDrawer(Gravity.RIGHT);
            openDrawer = "close";
        }
        else
        {
            Toast.makeText(context, "از اوسکو خارج شدید", Toast.LENGTH_SHORT).show();
            finish();
            super.onBackPressed();
        }

    }


    public void checkAccountExpireTime()
    {
        sharedPreferencesAccountExpire = getSharedPreferences("Account", MODE_PRIVATE);
        final String uPhone = sharedPreferencesAccountExpire.getString("userPhone", "not");
        final String uPass = sharedPreferencesAccountExpire.getString("userPass", "not");
        final ApiService service = ApiClient.getClient().create(ApiService.class);

        Call<ResponseBody> call = service.CheckUser(uPhone, uPass);
        call.enqueue(new retrofit2.Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                String res = null;
                try
                {
                    res = response.body().string();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                if (res.equals("ExitAccount"))
                {
                    sharedPreferences = context.getSharedPreferences("Account", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.clear();
                    editor.apply();
                    Intent intent = new Intent(context, ActivityStart.class);
                    startActivity(intent);
                    finish();
                    Toast.makeText(context, "زمان اشتراک شما به پایان رسیده ، تمدید کنید", Toast.LENGTH_LONG).show();
                }
                else if (res.equals("PleaseCharge3D"))
                {
                    dialogAlarmReCharge.show();
                    TextView txtTitle = dialogAlarmReCharge.findViewById(R.id.tv_dialogAlarmReCharge_desc);
                    final TextView btnReCharge = dialogAlarmReCharge.findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount);
                    txtTitle.setText("کاربر گرامی ، اکانت شما تا 3 روز آینده منقضی میشود ، لطفاً اکانت خود را تمدید کنید.");
                    Button btnClose = dialogAlarmReCharge.findViewById(R.id.btn_dialogAlarmReCharge_btnCloseDialogExitApp);
                    btnReCharge.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialogAlarmReCharge.dismiss();
                            drawerLayout.setVisibility(View.GONE);
                            toolbarChatList.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("uPhone", uPhone);
                            bundle.putString("uPass", uPass);
                            FragmentReChargeAccount fragmentReChargeAccount = new FragmentReChargeAccount();
                            fragmentReChargeAccount.getArguments(bundle);
                            transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.ll_activityChatList_parent, fragmentReChargeAccount);
                            transaction.commit();
                        }
                    });
                    btnClose.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialogAlarmReCharge.dismiss();
                        }
                    });
                }
                else if (res.equals("PleaseCharge2D"))
                {
                    dialogAlarmReCharge.show();
                    TextView txtTitle = dialogAlarmReCharge.findViewById(R.id.tv_dialogAlarmReCharge_desc);
                    final TextView btnReCharge = dialogAlarmReCharge.findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount);
                    txtTitle.setText("کاربر گرامی ، اکانت شما تا 2 روز آینده منقضی میشود ، لطفاً اکانت خود را تمدید کنید.");
                    Button btnClose = dialogAlarmReCharge.findViewById(R.id.btn_dialogAlarmReCharge_btnCloseDialogExitApp);
                    btnReCharge.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialogAlarmReCharge.dismiss();
                            drawerLayout.setVisibility(View.GONE);
                            toolbarChatList.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("uPhone", uPhone);
                            bundle.putString("uPass", uPass);
                            FragmentReChargeAccount fragmentReChargeAccount = new FragmentReChargeAccount();
                            fragmentReChargeAccount.getArguments(bundle);
                            transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.ll_activityChatList_parent, fragmentReChargeAccount);
                            transaction.commit();
                        }
                    });
                    btnClose.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialogAlarmReCharge.dismiss();
                        }
                    });
                }
                else if (res.equals("PleaseCharge1D"))
                {
                    dialogAlarmReCharge.show();
                    TextView txtTitle = dialogAlarmReCharge.findViewById(R.id.tv_dialogAlarmReCharge_desc);
                    final TextView btnReCharge = dialogAlarmReCharge.findViewById(R.id.tv_dialogAlarmReCharge_btnReChargeAccount);
                    txtTitle.setText("کاربر گرامی ، اکانت شما تا 1 روز آینده منقضی میشود ، لطفاً اکانت خود را تمدید کنید.");
                    Button btnClose = dialogAlarmReCharge.findViewById(R.id.btn_dialogAlarmReCharge_btnCloseDialogExitApp);
                    btnReCharge.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialogAlarmReCharge.dismiss();
                            drawerLayout.setVisibility(View.GONE);
                            toolbarChatList.setVisibility(View.GONE);
                            Bundle bundle = new Bundle();
                            bundle.putString("uPhone", uPhone);
                            bundle.putString("uPass", uPass);
                            FragmentReChargeAccount fragmentReChargeAccount = new FragmentReChargeAccount();
                            fragmentReChargeAccount.getArguments(bundle);
                            transaction = getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.ll_activityChatList_parent, fragmentReChargeAccount);
                            transaction.commit();
                        }
                    });
                    btnClose.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialogAlarmReCharge.dismiss();
                        }
                    });
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                Toast.makeText(ActivityChatList.this, "خطا در بررسی اکانت", Toast.LENGTH_SHORT).show();
            }
        });

    }


}
