/*
 * Drives the subscriber programming screen. It builds the launch intent carrying the subscriber id
 * and account code, reads both back in onCreate, and runs two SubscriberInteractor calls keyed by
 * the account code. onSetConfig sends an address and value, then reports success or server field
 * errors to the view; onUpdateJRI requests the subscriber configuration and answers with toasts.
 * onCreate must run before either call, since accountCode is only set there. Errors that mention
 * an invalid API token are dropped with no feedback.
 */
package com.zenravel.argos.ui.subscribers.program;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.common.ApiError;

import java.util.Map;

public class ProgramPresenter extends BasePresenter {

    public final static String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
    /**
     * Extra key under which the launch intent carries the account code used by both requests.
     */
    public final static String EXTRA_ACCOUNT_CODE = "subscriber_account_code";


    private SubscriberInteractor interactor;

    private ProgramView view;
    private String subscriberId;
    private String accountCode;

    public static Intent newProgramActivity(Context context, String subscriberId, String accCode) {
        Intent intent = new Intent(context, ProgramActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBER_ID, subscriberId);
        intent.putExtra(EXTRA_ACCOUNT_CODE, accCode);
        return intent;
    }

    public static ProgramPresenter getNewInstance(ProgramView view, Context context) {
        return new ProgramPresenter(view, context);
    }

    private ProgramPresenter(ProgramView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new SubscriberInteractor(context, baseView);
    }

    public void onCreate(Intent intent) {
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
        // Null if the extra is missing, and both server calls would then receive a null account
        // code.
        accountCode = intent.getStringExtra(EXTRA_ACCOUNT_CODE);
    }

    private void performSetConfig(String addrr, String val) {

        // Requests are keyed by account code, not by subscriber id.
        interactor.configSubscriber(accountCode, addrr, val,
                new BaseInteractorCallback() {

                    @Override
                    public void onSuccess() {
                        view.onSuccess();
                    }

                    @Override
                    public void onError(ApiError apiError) {

                        // Empty defaults and lowercasing make the token check case-insensitive and
                        // keep it from failing when apiError or its strings are null.
                        String errorMsg = "";
                        String errorMsg2 = "";

                        if (apiError != null) {
                            if (apiError.getErrorType() != null) {
                                errorMsg = apiError.getErrorType().toLowerCase();
                            }
                            if (apiError.getHumanError() != null) {
                                errorMsg2 = apiError.getHumanError().toLowerCase();
                            }
                        }

                        if (errorMsg.contains("invalidapitoken") ||
                                errorMsg2.contains("invalidapitoken")) {

                            /*Nothing*/
                        } else {

                            // Only field errors are forwarded, one onFieldValidationError call per
                            // entry. Any other error leaves the screen unchanged.
                            if (apiError != null && apiError.hasFieldsErrors()) {
                                Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();

                                for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
                                    view.onFieldValidationError(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                });
    }

    private void performGetConfig(String accountCode) {

        interactor.getSubscriberConfig(accountCode, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // Success carries no data here and only shows the update_jri_cmd string as a long
                // toast.
                Toast.makeText(context, context.getString(R.string.update_jri_cmd), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onError(ApiError apiError) {

                String errorMsg = "";
                String errorMsg2 = "";

                if (apiError != null) {
                    if (apiError.getErrorType() != null) {
                        errorMsg = apiError.getErrorType().toLowerCase();
                    }
                    if (apiError.getHumanError() != null) {
                        errorMsg2 = apiError.getHumanError().toLowerCase();
                    }
                }

                if (errorMsg.contains("invalidapitoken") ||
                        errorMsg2.contains("invalidapitoken")) {

                    /*Nothing*/
                } else if (apiError != null) {

                    // An error without the token text is shown as a long toast with the server's
                    // human-readable message.
                    Toast.makeText(context, apiError.getHumanError(), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    public void onSetConfig(String addrr, String val) {

        // No validation happens here, because the activity has already skipped empty input.
        performSetConfig(addrr, val);
    }

    public void onUpdateJRI() {

        performGetConfig(accountCode);
    }
}
