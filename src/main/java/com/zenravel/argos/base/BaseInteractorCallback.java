/*
 * Result contract for interactor calls: plain success, or failure with the parsed ApiError.
 */
package com.zenravel.argos.base;

import com.zenravel.argos.model.common.ApiError;

public interface BaseInteractorCallback {
    void onSuccess();

    void onError(ApiError apiError);
}
