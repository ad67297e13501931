/*
 * POSTs a phone number and a code as a form body to link in the background and reads the whole
 * reply. Back on the main thread, it turns that reply into either an error toast or the next
 * screen.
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

public class AsyncTaskSendCode extends AsyncTask<String, Void, String>
{

    public String link = "";
     public String code ;
    /**
     * number is static, so every instance shares it and each constructor overwrites it.
     */
    public static String number;

    ProgressDialog progressDialog;

    public AsyncTaskSendCode(String link , String number, String code)
    {
        this.link = link;
        this.code = code;
        AsyncTaskSendCode.number = number;
    }

    StringBuilder builder ;

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Send Data
            String data = URLEncoder.encode("number", "UTF8") + "=" + URLEncoder.encode(number, "UTF8");
            data += "&" + URLEncoder.encode("code", "UTF8") + "=" + URLEncoder.encode(code, "UTF8");

            //send POST
              URL url = new URL(link);
            URLConnection conn = url.openConnection();
            // Enabling output makes the HTTP request a POST.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
             builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }

        }

        catch (Exception e) {

        }

        // builder stays null if anything fails before it is made, and any exception is dropped. A
        // failure therefore reaches onPostExecute as the empty string.
        return builder == null ? "" : builder.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // ActivitySignUp.dialogContext must hold a live activity before execute, because a dialog
        // needs one.
        progressDialog=new ProgressDialog(ActivitySignUp.dialogContext);
        progressDialog.setTitle("لطفاً صبر کنید");
        progressDialog.show();
    }



    @Override
    protected void onPostExecute(String response) {
        progressDialog.dismiss();

        // Only the exact reply ok opens the next screen. Reply lines are joined without breaks, so
        // a trailing newline does not matter.
        if( !response.equals("ok") ) {
            Toast.makeText(G.context , "کد وارد شده صحیح نمی باشد" , Toast.LENGTH_SHORT).show();
        } else  {
            Intent intent = new Intent(G.context,ActivityGetId.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            G.context.startActivity(intent);
        }

    }

}
