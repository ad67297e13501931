/*
 * Declares the app's HTTP calls for Retrofit. Each method sends a form-encoded POST to a PHP
 * script, named by a path relative to the Retrofit instance's base URL, with one form field per
 * @Field parameter. A method only builds a Call; nothing is sent until the caller runs execute or
 * enqueue on it. Eight of the eleven calls send a phone number and password with each request.
 * RememberPassword and SendValidCodeRemember send only a phone number, or a phone number and a
 * code.
 */
package velmetix.clicksite.org.velmetix.Retrofit;

import velmetix.clicksite.org.velmetix.Models.ProfileAccountModel;
import velmetix.clicksite.org.velmetix.Models.SubscriberModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /**
     * Login and SendPayInfoForReCharge have their reply parsed into ProfileAccountModel, and
     * getListSubscriber into a list of SubscriberModel, by the converter the Retrofit instance is
     * built with. Every other call returns the raw ResponseBody, which the caller reads itself and
     * must close.
     */
    @FormUrlEncoded
    @POST("login.php")
    Call<ProfileAccountModel> Login(@Field("UserPhone") String userPhone, @Field("Password") String password,@Field("Action") String action);

    //------------------------------------------------------------------------------------------getListSubscriberPost
    @FormUrlEncoded
    @POST("listSubscriber.php")
    Call<List<SubscriberModel>> getListSubscriber(@Field("UserPhone") String userPhone, @Field("Password") String password,@Field("InviteCode") String inviteCode);
    //------------------------------------------------------------------------------------------end getListSubscriberPost

    //------------------------------------------------------------------------------------------checkActiveGiftPost
    @FormUrlEncoded
    @POST("checkGift.php")
    Call<ResponseBody> checkActiveGift(@Field("UserPhone") String userPhone, @Field("Password") String password, @Field("InviteCode") String inviteCode);
    //------------------------------------------------------------------------------------------end checkActiveGiftPost

    @FormUrlEncoded
    @POST("checkUser.php")
    Call<ResponseBody> CheckUser(@Field("UserPhone") String userPhone, @Field("Password") String password);

    //------------------------------------------------------------------------------------------RegisterPost
    @FormUrlEncoded
    @POST("register.php")
    Call<ResponseBody> Register(@Field("PhoneNumber") String phoneNumber, @Field("Password") String password, @Field("UserName") String userName, @Field("UserPlan") String userPlan,@Field("Rule") String rule,@Field("Invite") String invite);
    //------------------------------------------------------------------------------------------end RegisterPost


    //------------------------------------------------------------------------------------------RememberPasswordPost
    @FormUrlEncoded
    @POST("rememberPassword.php")
    Call<ResponseBody> RememberPassword(@Field("UPhone") String userPhone);
    //------------------------------------------------------------------------------------------end RememberPasswordPost

    //------------------------------------------------------------------------------------------SendValidCodePassword
    @FormUrlEncoded
    @POST("verifyCodePassword.php")
    Call<ResponseBody> SendValidCodeRemember(@Field("uPhone") String userPhone,@Field("vCode") String verifyCode);
    //------------------------------------------------------------------------------------------end SendValidCodePassword


    //------------------------------------------------------------------------------------------payActiveAccount
    @FormUrlEncoded
    @POST("payActiveAccountInfo.php")
    Call<ResponseBody> SendPayInfo(@Field("PhoneNumber") String phoneNumber, @Field("Password") String password, @Field("Plan") String plan, @Field("Amount") String amount, @Field("RefId") String refId);
    //------------------------------------------------------------------------------------------end payActiveAccount

    //------------------------------------------------------------------------------------------payActiveAccountForUpdateProfileAccount
    @FormUrlEncoded
    @POST("reChargeAccount.php")
    Call<ProfileAccountModel> SendPayInfoForReCharge(@Field("Act") String act, @Field("PhoneNumber") String phoneNumber, @Field("Password") String password, @Field("UserName") String userName, @Field("Plan") String plan, @Field("Amount") String amount, @Field("RefId") String refId);
    //------------------------------------------------------------------------------------------end payActiveAccountForUpdateProfileAccount

    //------------------------------------------------------------------------------------------Logout
    @FormUrlEncoded
    @POST("logout.php")
    Call<ResponseBody> Logout(@Field("UserPhone") String userPhone, @Field("UserPassword") String userPassword);
    //------------------------------------------------------------------------------------------end logout
}
