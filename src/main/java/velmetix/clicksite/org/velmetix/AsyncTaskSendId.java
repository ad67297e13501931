/*
 * Registers an id together with a cell value and a profile value by posting all three as form
 * fields, then acts on the server's text reply. onPreExecute shows a progress dialog on
 * ActivitySignUp.dialogContext. The reply "ok" opens ActivityChatList, shows a welcome toast and
 * finishes the ActivityGetId screen captured when the task was created. One other fixed reply puts
 * an error on ActivityGetId.edtId, and any other reply is shown as a toast.
 */
package velmetix.clicksite.org.velmetix;

import android.app.Activity;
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

public class AsyncTaskSendId extends AsyncTask<String, Void, String> {
    public String link = "";
    public String id = "";
    public String cell = "";
    public String profile = "";
    public StringBuilder builder;
    /**
     * Read from the static field when the task object is constructed, so ActivityGetId must be set
     * before then; this screen is finished on success.
     */
    Activity activityGetId = ActivityGetId.activityGetId;
    ProgressDialog progressDialog;
    public AsyncTaskSendId(String loginOrSignUpLink, String id, String cell, String profile) {
        this.link = loginOrSignUpLink;
        this.id = id;
        this.cell = cell;
        this.profile = profile;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected String doInBackground(String... strings) {
        try {
            //create data to post
            String data = URLEncoder.encode("id", "UTF8") + "=" + URLEncoder.encode(id, "UTF8");
            // Each key and value is URL-encoded and the pairs are joined with & in the order id,
            // cell, profile, the usual form-body layout.
            data += "&" + URLEncoder.encode("cell", "UTF8") + "=" + URLEncoder.encode(cell, "UTF8");
            data += "&" + URLEncoder.encode("profile", "UTF8") + "=" + URLEncoder.encode(profile, "UTF8");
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
        // builder stays null only if the failure came before the response stream opened, which
        // gives an empty reply.
        return builder == null ? "" : builder.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(ActivitySignUp.dialogContext);
        progressDialog.setTitle("لطفاً صبر کنید");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        // The dialog is dismissed first for every outcome, and lowercase "ok" is the success
        // reply.
        if(result.equals("ok")) {
            Intent mainActivityIntent = new Intent(G.context, ActivityChatList.class);
            mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            G.context.startActivity(mainActivityIntent);
            Toast.makeText(G.context, "ورود موفق ! به پیامرسان اوسکو خوش آمدید", Toast.LENGTH_LONG).show();
            activityGetId.finish();
        }
        else if(result.equals("مغادیر خالی می باشد")) {
            ActivityGetId.edtId.setError("لطفاً فیلد ایدی را پر کنید");
        }
        else {
            Toast.makeText(G.context, "" + result, Toast.LENGTH_SHORT).show();
        }
    }
}
