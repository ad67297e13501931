/*
 * Fetches a profile image path for an id in the background and hands it to a caller-supplied
 * callback. The request form-posts id=<id> and joins the response lines into one string, which is
 * empty if the request failed before the response stream opened. onPreExecute shows a progress
 * dialog on ActivityChatList.context. onPostExecute dismisses it, stores the reply in the static
 * ActivityChatList.profilePath and then passes it to onRecieve.
 */
package velmetix.clicksite.org.velmetix;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskGetProfileImageChatList extends AsyncTask<String, Void, String> {
    public String link = "";
    public String id = "";
    public StringBuilder builder;
    ProgressDialog progressDialog;
    /**
     * Set through the constructor; onPostExecute always calls it, so it must be non-null.
     */
    public OnResponseRecieve onResponseRecieve = null;
    public interface OnResponseRecieve {
        void onRecieve(String path);
    }
    public AsyncTaskGetProfileImageChatList(OnResponseRecieve onResponseRecieve, String loginOrSignUpLink, String id) {
        this.link = loginOrSignUpLink;
        this.id = id;
        this.onResponseRecieve = onResponseRecieve;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(String... strings) {
        try {
            //create data to post
            String data = URLEncoder.encode("id", "UTF8") + "=" + URLEncoder.encode(id, "UTF8");
            //open connection
            URL url = new URL(link);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
            outputStreamWriter.write(data);
            outputStreamWriter.flush();
            //get response
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            builder = new StringBuilder();
            String line = null;
            while((line=in.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception ex) {
        }
        // An error still reaches the callback, as an empty string or partial text.
        return builder == null ? "" : builder.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ActivityChatList.context);
        progressDialog.setTitle("منتظر بمانید ...");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        // Written before the callback runs, so the callback can already read the new profilePath.
        ActivityChatList.profilePath = result;
        onResponseRecieve.onRecieve(result);
    }
}
