/*
 * Validates and submits a PIN change for one subscriber, and starts PIN recovery for it. The
 * subscriber id travels in the launch intent built by newPinChangeActivity and is read in
 * onCreate, which must run before either action. onUpdatePinClick checks the new PIN locally and
 * only then sends the old and new PIN through SubscriberInteractor. Success goes to view.onSuccess
 * and server field errors go to onFieldValidationError. Both server callbacks silently drop errors
 * that mention an invalid API token.
 */
package com.zenravel.argos.ui.subscribers.pin_change;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.subscriber.SubscriberRequest;

import java.util.Map;

public class PinChangePresenter extends BasePresenter {

    public final static String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";

    private static final String FIELD_PIN = "Pin";
    private static final String FIELD_OLD_PIN = "oldPin";
    private static final int MIN_PASS_LENGHT = 4;

    private final SubscriberInteractor interactor;

    private PinChangeView view;
    private String subscriberId;

    /**
     * Builds the intent that opens PinChangeActivity, carrying the subscriber id that the
     * presenter later reads in onCreate.
     */
    public static Intent newPinChangeActivity(Context context, String subscriberId) {
        Intent intent = new Intent(context, PinChangeActivity.class);
        intent.putExtra(EXTRA_SUBSCRIBER_ID, subscriberId);
        return intent;
    }

    public static PinChangePresenter getNewInstance(PinChangeView view, Context context) {
        return new PinChangePresenter(view, context);
    }

    private PinChangePresenter(PinChangeView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new SubscriberInteractor(context, baseView);
    }

    public void onCreate(Intent intent) {
        // Stays null if the intent has no such extra, and both requests are then made with a null
        // id.
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
    }

    private void performUpdatePin(final String oldPin, final String pin) {

        SubscriberRequest subscriberReq = new SubscriberRequest();
        // The current PIN goes in the Pin field and the new one in newPin.
        subscriberReq.Pin = oldPin;
        subscriberReq.newPin = pin;

        interactor.performUpdateSubscriber(subscriberId, subscriberReq,
                new BaseInteractorCallback() {

                    @Override
                    public void onSuccess() {
                        view.onSuccess();
                    }

                    @Override
                    public void onError(ApiError apiError) {

                        // Both strings start empty and are lowercased, so the token check below is
                        // case-insensitive and does not fail when apiError or its parts are null.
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

                            // Only field errors reach the view, one call per map entry keyed by
                            // field name. Any other error gives no feedback here.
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

    private void performRecoverPin(String subscriberId) {

        interactor.performRecoverPin(subscriberId, new SubscriberInteractor.SubscriberCallback() {
            @Override
            public void onSubscriberRetrieved(Subscriber subscriber) {
                // The returned subscriber is ignored, and success only shows a confirmation toast.
                Toast.makeText(context, context.getString(R.string.email_was_sent), Toast.LENGTH_LONG)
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

    /**
     * Checks only the new PIN. For example, "123" is shorter than MIN_PASS_LENGHT (4) and flags
     * the Pin field; "1234" with repeat "1243" flags a mismatch; "1234" twice returns true. Each
     * failure reports one error on the Pin field and returns false.
     */
    private boolean validatePins(String oldPin, String pin, String repeatPin) {

        boolean isValid = false;
        if (pin.length() < MIN_PASS_LENGHT) {
            view.onFieldValidationError(FIELD_PIN, String.format(context.getString(R.string.error),
                    1));

        } else if (repeatPin != null) {
            if (!pin.equals(repeatPin)) {
                view.onFieldValidationError(FIELD_PIN,
                        context.getString(R.string.pin_dont_match));
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    public void onUpdatePinClick(String oldPin, String pin, String pinRepeat) {

        // Nothing is sent unless validation passes.
        if (validatePins(oldPin, pin, pinRepeat)) {
            performUpdatePin(oldPin, pin);
        }
    }

    public void forgotPinClick() {

        performRecoverPin(subscriberId);
    }
}
