/*
 * Contract every screen offers to presenters and interactors: progress dialog, toasts, alerts, a
 * refresh indicator and an invalid-token signal. BaseInteractor ends loading states through
 * setRefresing and hideProgressDialog and reports missing or expired tokens through
 * onInvalidToken; it guards each of these calls so a null view is allowed.
 */
package com.zenravel.argos.base;

public interface BaseView {

    /**
     * Shows a Progress dialog with the given message
     */
    void showProgressDialog(String progressDialogMsg);

    /**
     * Hides the ProgressDialog
     */
    void hideProgressDialog();

    /**
     * Shows a Toast Message.
     * @param message Message to be displayed
     */
    void toast(String message);

    /**
     * Toast with String resource
     * @param stringRes String resource to be displayed
     */
    void toast(int stringRes);

    /**
     * Shows a AlertDialog.
     * @param title the title for the AlertDialog
     * @param message The message to display.
     */
    void alert(String title, String message);

    /**
     * Shows a AlertDialog.
     * @param message The message to display.
     */
    void alert(String message);

    /**
     * Shows or hides the refreshing indicator
     * @param isLoading whether a load is in progress
     */
    void setRefresing(boolean isLoading);

    /**
     * Call backs to indicate to the activity that the user token is invalid
     * and the user needs to login again
     */
    void onInvalidToken();


}
