/*
 * Plain data holder for one chat text with its sender, time and read flag.
 */
package velmetix.clicksite.org.velmetix;

public class ChatsText {
    public String from;
    public String time;



    public String text;


    public boolean read;
}
