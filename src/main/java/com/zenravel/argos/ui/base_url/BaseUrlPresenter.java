/*
 * Reads, validates and saves the base URL for BaseUrlActivity. onCreate splits the stored URL into
 * a URL-without-port and a port and pushes them to the view. onUpdateBaseUrlClick either restores
 * the default URL on empty input, or validates the fields, rebuilds a URL from them and stores it.
 * Both save paths cast the context to Activity and finish it, so the context must be that
 * activity.
 */
package com.zenravel.argos.ui.base_url;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Patterns;

import com.zenravel.argos.R;
import com.zenravel.argos.api.common.CustomUrl;
import com.zenravel.argos.base.BasePresenter;
import com.squareup.okhttp.HttpUrl;

public class BaseUrlPresenter extends BasePresenter {

    private static final String FIELD_URL = "url";
    private static final String FIELD_PORT = "port";

    private BaseUrlView view;

    public static Intent newBaseUrlActivity(Context context){
        Intent intent = new Intent(context, BaseUrlActivity.class);
        return intent;
    }

    public static BaseUrlPresenter getNewInstance(BaseUrlView view, Context context) {
        return new BaseUrlPresenter(view, context);
    }

    private BaseUrlPresenter(BaseUrlView view, Context context) {
        super(context, view);
        this.view = view;
    }

    public void onCreate(Intent intent)
    {
        String currentBaseUrl = CustomUrl.getBaseUrl(context);
        HttpUrl httpUrl = HttpUrl.parse(currentBaseUrl);
        String port = String.valueOf(httpUrl.port() != 80 ? httpUrl.port() : "");
        String urlStart = httpUrl.scheme() + "://" + httpUrl.host() + httpUrl.encodedPath();
        view.fillForm(urlStart, port);
    }

    private boolean validateUrlAndPort(String url, String port)
    {
        // The URL must pass both the WEB_URL pattern and HttpUrl.parse, which needs an http or
        // https scheme. Only the first failing field is reported: a bad URL skips the port check.
        if(!Patterns.WEB_URL.matcher(url).matches() || HttpUrl.parse(url) == null)
        {
            view.onFieldValidationError(FIELD_URL, context.getString(R.string.invalid_url));
            return false;
        }
        else
        {
            try
            {
                // An empty or null port is valid and means the scheme's default port.
                if(!(port == null || port.isEmpty()))
                {
                    // A number outside 1 to 65535 is as invalid as one that does not parse.
                    int number = Integer.parseInt(port);
                    if(number < 1 || number > 65535)
                    {
                        throw new NumberFormatException(port);
                    }
                }
                return true;
            }
            catch (NumberFormatException e)
            {
                view.onFieldValidationError(FIELD_PORT, context.getString(R.string.invalid_port));
                return false;
            }
        }
    }

    public void onUpdateBaseUrlClick(String url, String port)
    {
        if(url == null || url.isEmpty())
        {
            //Fall back to the default server.
            CustomUrl.setBaseUrl(context, CustomUrl.BASE_URL);

            ((Activity) context).finish();
        }
        else
        {
            if(validateUrlAndPort(url, port))
            {
                HttpUrl httpUrlNoPort = HttpUrl.parse(url);
                HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder();
                httpUrlBuilder.scheme(httpUrlNoPort.scheme());
                httpUrlBuilder.host(httpUrlNoPort.host());
                httpUrlBuilder.encodedPath(httpUrlNoPort.encodedPath());
                if(!(port == null || port.isEmpty()))
                {
                    // Safe to parse again here, because validateUrlAndPort has already checked the
                    // range.
                    httpUrlBuilder.port(Integer.parseInt(port));
                }

                CustomUrl.setBaseUrl(context, httpUrlBuilder.toString());

                ((Activity) context).finish();
            }
        }
    }
}
