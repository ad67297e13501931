/*
 * Holds the account fields Gson fills from the server's JSON. There are no setters, so the values
 * come only from that parse.
 */
package velmetix.clicksite.org.velmetix.Models;

// the user's account as the server sends it (read by Gson)
public class ProfileAccountModel {
    /**
     * Gson matches JSON keys to these field names exactly, and a key the reply lacks leaves its
     * field null.
     */
    private String id;
    private String img;
    private String phone;
    private String userName;
    private String password;
    private String plan;
    private String dateR;
    private String dateExpire;
    private String inviteCode;

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getPlan() {
        return plan;
    }

    public String getDateR() {
        return dateR;
    }

    public String getDateExpire() {
        return dateExpire;
    }

    public String getInviteCode() {
        return inviteCode;
    }
}
