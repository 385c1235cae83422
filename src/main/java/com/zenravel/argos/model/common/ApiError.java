/*
 * Turns any failure from a Retrofit call into one ApiError. For an HttpException, Gson reads the
 * error body into the server fields errorType, message, i18n and results. A body that is not valid
 * JSON becomes an internal error that carries the exception text and the HTTP code. Any other
 * throwable, and any body that cannot be read, becomes an internal error with a fixed message and
 * code 404. The list of field errors is then flattened into a param-to-message map, and
 * getHumanError picks the single text to show.
 */
package com.zenravel.argos.model.common;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.HttpException;

public class ApiError
{

    /////////
    // MEMBERS
    /////////
    public static final String VALIDATION_ERROR = "ValidationError";
    public static final String USER_NOT_ACTIVATED = "UserNotActivated";
    private static final String INVALID_REQUEST = "InvalidRequest";
    private static final String TOKEN_EXPIRED = "TokenExpired";
    private static final String INVALID_ID = "InvalidID";
    private static final String INVALID_TOKEN = "InvalidToken";
    private static final String INVALID_HEADER = "InvalidHeader";
    private static final String INVALID_USER = "InvalidUser";

    /**
     * Error that is internal. Not comming from the Api.
     */
    String errorMessage;
    /**
     * This is the HTTP status when the body is not JSON, and 404 for the built-in defaults; when
     * Gson parses the body it takes any matching key.
     */
    int errorCode;

    String errorType;
    String i18n;
    String message;
    /**
     * Gson fills this from the body's results array, and parseError copies it into fieldsErrors.
     */
    List<FieldError> results;

    /**
     * It starts as an empty map, so getHumanFieldsErrors never returns null even when no field
     * errors were loaded.
     */
    Map<String, String> fieldsErrors = new HashMap<>();

    //////////////////////////////////////////////////////////////////////////////
    // PUBLIC (inherited and overriders) METHODS                                       //
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Returns if this ApiError was generated in Android or returned by the server/
     * @return
     */
    public boolean isInternalError()
    {
        // Server errors parsed by Gson leave errorMessage null, unless the body itself has that
        // key, so they count as external.
        return (errorMessage != null);
    }

    public static ApiError parseError (Throwable exception)
    {
        ApiError apiError;
        if (exception instanceof HttpException)
        {
            HttpException httpException = (HttpException) exception;
            try
            {
                // Reading the body can throw IOException, which the outer catch turns into the
                // default error.
                String errorBody = httpException.response().errorBody().string();
                Gson gson = new Gson();
                try
                {
                    // A JSON body fills the server fields by name. A syntax error drops to the
                    // catch below.
                    apiError = gson.fromJson(errorBody, ApiError.class);
                }
                catch (JsonSyntaxException syne)
                {
                    apiError = new ApiError();
                    // When the body is not valid JSON, the message comes from the exception's
                    // cause, or from the exception itself if there is no cause.
                    apiError.errorMessage = (exception.getCause() != null ? exception.getCause().getMessage() : exception.getMessage());
                    apiError.errorCode = httpException.code();
                }

                // An empty body is parsed to null
                if (apiError == null)
                    apiError = getDefaultApiError();

                // The map is built only when results has at least one entry; otherwise
                // fieldsErrors stays empty.
                if (apiError.hasFieldsErrors())
                    apiError.loadFieldErrors();
            }
            catch (IOException e)
            {
                Log.e(ApiError.class.getSimpleName(), "Unable to parse ApiError");
                apiError = getDefaultApiError();
            }
        }
        else
        {
            // Internal error
            if (exception instanceof UnknownHostException)
            {
                // A DNS failure gets its own message, "UnknownHostException", so callers can tell
                // it apart from the generic "ApiError".
                apiError = getUnknownHostError(((UnknownHostException) exception).getMessage());
            }
            else
                apiError = getDefaultApiError();
        }
        return apiError;
    }

    public static ApiError getDefaultApiError ()
    {
        ApiError apiError = new ApiError();
        apiError.errorMessage = "ApiError";
        apiError.errorCode = 404;

        return apiError;
    }

    private static ApiError getUnknownHostError (String errorHostName)
    {
        ApiError apiError = new ApiError();
        apiError.errorMessage = "UnknownHostException";
        apiError.errorCode = 404;

        return apiError;
    }

    /**
     * When two entries share a param the later msg wins: [{email,"A"},{email,"B"}] gives
     * {email:"B"}. The result is a HashMap, so the order of results is not kept.
     */
    private void loadFieldErrors ()
    {
        Map<String, String> fieldsErrors = new HashMap<>();
        for (FieldError result : this.results)
        {
            fieldsErrors.put(result.param, result.msg);
        }
        this.fieldsErrors = fieldsErrors;
    }

    public String getErrorType ()
    {
        // It returns "" rather than null, so callers can call string methods on it without
        // checking.
        return (this.errorType != null ? errorType : "");
    }

    public String getHumanError ()
    {
        // The order of choice is the internal errorMessage, then one field error, then "Unknown
        // Error"; the result is never null.
        return (this.errorMessage != null ? this.errorMessage : (hasFieldsErrors() ? getHumanFirstFieldError() : "Unknown Error"));
    }

    public Map<String, String> getHumanFieldsErrors ()
    {
        return fieldsErrors;
    }

    /**
     * It takes whichever entry the HashMap iterator yields first, which need not be the first item
     * the server sent in results.
     */
    public String getHumanFirstFieldError ()
    {
        Map<String, String> errors = getHumanFieldsErrors();
        Map.Entry<String, String> firstErrorEntry = errors.entrySet().iterator().next();
        return firstErrorEntry.getValue();
    }

    public boolean hasFieldsErrors ()
    {
        return (this.results != null && !this.results.isEmpty());
    }

    public boolean isValidationError ()
    {
        return (errorType != null && errorType.equals(VALIDATION_ERROR));
    }

    /**
     * It looks for "invalidapitoken" in the error type or the human message, ignoring case, so a
     * server that puts the marker in either place is matched.
     */
    public boolean isInvalidTokenRelatedError ()
    {
        String errorMsg = "", errorMsg2 = "";
        if (this != null)
        {
            if (this.getErrorType() != null)
                errorMsg = this.getErrorType().toLowerCase();
            if (this.getHumanError() != null)
                errorMsg2 = this.getHumanError().toLowerCase();
        }
        return (errorMsg.contains("invalidapitoken") || errorMsg2.contains("invalidapitoken"));
    }


    /**
     * Gson fills one of these for each item in results; param names the input field and msg is its
     * text.
     */
    private class FieldError
    {
        String msg;
        String param;
    }
}
