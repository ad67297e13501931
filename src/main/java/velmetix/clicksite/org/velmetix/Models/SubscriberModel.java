package velmetix.clicksite.org.velmetix.Models;

// a user who registered with my invite code (read by Gson)
public class SubscriberModel {
    private String userName;

    public String getUserName() {
        return userName;
    }
}
