/*
 * Plain data holder pairing a picture string with a message string.
 */
package velmetix.clicksite.org.velmetix;

public class ChannelChats {
    public String picture;

    public String message;
}
