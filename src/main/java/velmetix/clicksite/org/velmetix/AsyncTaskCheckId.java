/*
 * Posts one id to a server URL in the background and opens the main screen if the reply is exactly
 * "OK". doInBackground form-encodes id=<id>, writes it as the request body and joins the response
 * lines without separators. If an exception occurs, the reply is whatever was read so far, or
 * empty if the response was never opened. onPreExecute shows a progress dialog on
 * ActivityContacts.context. onPostExecute dismisses it, then either starts ActivityMain with the
 * id and "getUnRead" set to "0" or shows the reply as a toast.
 */
package velmetix.clicksite.org.velmetix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class AsyncTaskCheckId extends AsyncTask<String, Void, String> {
    public String link = "";
    public String id;
    StringBuilder builder;
    ProgressDialog progressDialog;
    public AsyncTaskCheckId(String loginOrSignUpLink, String id) {
        this.link = loginOrSignUpLink;
        this.id = id;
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
            // setDoOutput makes the connection send a body, which for an HTTP URL turns the
            // request into a POST.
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
        // builder is null only when the failure came before the response stream opened, which
        // gives an empty reply.
        return builder == null ? "" : builder.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ActivityContacts.context);
        progressDialog.setTitle("لطفاً صبر کنید ...");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        if(result.equals("OK")) {
            progressDialog.dismiss();
            Intent mainActivityIntent = new Intent(G.context, ActivityMain.class);
            mainActivityIntent.putExtra("id", id);
            mainActivityIntent.putExtra("getUnRead", "0");
            // NEW_TASK lets the activity be started through G.context, which need not be an
            // activity context.
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            G.context.startActivity(mainActivityIntent);
        }
        else {
            progressDialog.dismiss();
            // Any other reply, including an empty one after a failure, is shown as a toast exactly
            // as received.
            Toast.makeText(G.context, "" + result, Toast.LENGTH_SHORT).show();
        }
    }
}
