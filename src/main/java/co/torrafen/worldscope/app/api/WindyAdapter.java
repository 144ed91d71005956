/*
 * Builds one Retrofit proxy for WindyApi whose requests all carry the API key header and a lang
 * query parameter from the default locale, for example "en", then returns that same proxy from
 * every getService call.
 */
package co.torrafen.worldscope.app.api;

import java.util.Locale;

import co.torrafen.worldscope.app.WorldscopeApplicationBase;
import co.torrafen.worldscope.app.WorldscopePreferences;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class WindyAdapter {

    private final WindyApi windyApi;

    public WindyAdapter() {
        // The endpoint is read from preferences once, here, so a later change to that preference
        // reaches only adapters built afterwards.
        windyApi = new RestAdapter.Builder()
                .setEndpoint(WorldscopePreferences.getInstance(WorldscopeApplicationBase.getInstance()).getWebcamsApiBase())
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader(WindyApi.HEADER_API_KEY, WindyApi.API_KEY);
                        request.addEncodedQueryParam("lang", Locale.getDefault().getLanguage());
                    }
                })
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(WindyApi.class);
    }

    public WindyApi getService() {
        return windyApi;
    }

}
