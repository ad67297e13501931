package velmetix.clicksite.org.velmetix.Retrofit;

import velmetix.clicksite.org.velmetix.G;
import velmetix.clicksite.org.velmetix.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    // the one Retrofit of the app, on the server setting, reading answers with Gson
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(G.context.getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
