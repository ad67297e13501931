/*
 * Plain data holder for a username, a profile image string and a count.
 */
package velmetix.clicksite.org.velmetix;

public class ChatInfo {
    public String username;
    public String imgProfile;
    public int  count;

}
