/*
 * Backs the outputs list screen of one subscriber. It holds the outputs, turns row clicks, switch
 * toggles and button presses into activity launches or server requests, and asks the view to
 * redraw. The first list comes from the launching intent, and each later subscriber fetch replaces
 * it through loadData. While any output has the on-request status, loadData starts one countdown
 * timer that refetches the subscriber every five seconds. The stored user id, role and subscriber
 * owner id decide who may create outputs.
 */
package com.zenravel.argos.ui.output.list;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.OutputInteractor;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.Output;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.output.OutputRequest;
import com.zenravel.argos.ui.output.create.CreateOutputPresenter;
import com.zenravel.argos.ui.output.detail.OutputPresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class OutputsPresenter extends BasePresenter {

    /**
     * Intent extra keys: newOutputsActivity writes them and onCreate reads them back.
     */
    private static final String EXTRA_OUTPUTS = "extra_outputs";
    private static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
    /**
     * Process-wide presenter handed out by getSharedInstance until delInstance clears it.
     */
    private static OutputsPresenter sInstance;
    private final OutputInteractor interactor;
    /**
     * Set to true from outside to stop polling at the next timer tick; the timer sets it back to
     * false when it stops.
     */
    public boolean flagCmdStopTimer;
    private OutputsView view;
    private List<Output> outputs;
    private int positionSelected;
    private String subscriberId;
    private OutputRequest updatedOutputRequest;
    /**
     * True while a polling timer runs, so loadData never starts a second one at the same time.
     */
    private boolean flagCDT;
    private String user_id;
    private String user_role;
    /**
     * Owner of the subscriber, set only when a subscriber fetch succeeds and null until then.
     */
    private String subscriberOwner_id;


    private OutputsPresenter(OutputsView view, Context context) {
        super(context, view);
        outputs = new ArrayList<>();
        this.view = view;
        this.interactor = new OutputInteractor(context, super.baseView);

    }

    public static Intent newOutputsActivity(Context context, String subscriberId, ArrayList<Output> outputs) {
        Intent intent = new Intent(context, OutputsActivity.class);
        intent.putExtra(EXTRA_OUTPUTS, outputs);
        intent.putExtra(EXTRA_SUBSCRIBER_ID, subscriberId);
        return intent;
    }


    /**
     * The first call builds the presenter. Later calls ignore their arguments and return that same
     * object until delInstance sets it back to null.
     */
    public static OutputsPresenter getSharedInstance(OutputsView view, Context context) {
        if (sInstance == null) {
            sInstance = new OutputsPresenter(view, context);
        }
        return sInstance;
    }

    public static void delInstance() {
        sInstance = null;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Unlike getSharedInstance, this builds a fresh presenter on each call and leaves the shared
     * one untouched.
     */
    public static OutputsPresenter getNewInstance(OutputsView view, Context context) {
        return new OutputsPresenter(view, context);
    }

    /**
     * Must run before the other handlers, because it sets subscriberId, the stored user id and
     * role, and the first list. flagCDT is reset so that this first load may start polling.
     */
    public void onCreate(Intent intent) {
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
        user_id = getPrefs().getString("com.zenravel.argos.shared_user_id", null);
        user_role = getPrefs().getString("com.zenravel.argos.shared_role", null);
        flagCDT = false;
        ArrayList<Output> outputs = (ArrayList<Output>) intent.getSerializableExtra(EXTRA_OUTPUTS);
        loadData(outputs);
    }

    /**
     * Refills the same list object in place, so the reference returned by getOutputs stays
     * current.
     */
    private void loadData(List<Output> outputs) {
        this.outputs.clear();
        this.outputs.addAll(outputs);
        boolean flagOnRequest = isOnRequestMode();
        if (flagOnRequest == true && flagCDT == false) {
            // poll the subscriber while any output is waiting on a request
            flagCDT = true;
            // Runs for 90 000 ms with a tick every 5 000 ms, which gives at most about 18 fetches
            // before onFinish. Fetches that call loadData while this timer runs cannot start
            // another timer because flagCDT is still true.
            CountDownTimer cdt = new CountDownTimer(1 * 90 * 1000, 5 * 1000) {
                @Override
                public void onTick(long milisUntilFinish) {
                    // Each tick fetches the current subscriber. Once no output is on request, or a
                    // stop was asked for, the timer clears both flags and cancels itself.
                    if (isOnRequestMode() == true && flagCmdStopTimer == false) {
                        performGetSubscriber(Subscriber.getCurrentSubscriberId());
                    } else {
                        flagCDT = false;
                        flagCmdStopTimer = false;
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Clearing the flags here lets a later load start a new timer after the full
                    // 90 seconds have passed.
                    flagCDT = false;
                    flagCmdStopTimer = false;
                    return;
                }

            };
            cdt.start();
        }
        return;

    }

    /**
     * Returns true as soon as one output has the on-request status; an empty list gives false.
     */
    private boolean isOnRequestMode() {
        boolean reqMode = false;
        if (outputs != null) {
            ListIterator<Output> it = outputs.listIterator();
            while (it.hasNext()) {
                Output outputItem = it.next();
                if (outputItem.Status.equals(Output.STATUS_ONREQUEST)) {
                    reqMode = true;
                    break;
                }
            }

        }
        return reqMode;
    }

    public List<Output> getOutputs() {
        return outputs;
    }

    /**
     * Uses a fresh interactor for each fetch. On success the list is replaced through loadData,
     * which may start polling again, and then the view is redrawn.
     */
    private void performGetSubscriber(String subscriberId) {
        SubscriberInteractor interactor = new SubscriberInteractor(context, baseView);
        interactor.performGetSubscriber(subscriberId, new SubscriberInteractor.SubscriberCallback() {

            @Override
            public void onSubscriberRetrieved(Subscriber subscriber) {
                // Saved for the create-permission check in onNewOutputButtonClick.
                subscriberOwner_id = subscriber.Parent._id;
                user_id = getPrefs().getString("com.zenravel.argos.shared_user_id", null);
                user_role = getPrefs().getString("com.zenravel.argos.shared_role", null);
                loadData(subscriber.Outputs);
                view.refreshList();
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
                // Both texts are lower-cased above, so the invalid-token match ignores case and
                // can come from either the error type or the human message.
                if (errorMsg.contains("invalidapitoken") || errorMsg2.contains("invalidapitoken")) {
                    // invalid token: nothing is shown
                } else {
                    // Unknown Error
                    Toast.makeText(context, apiError.getHumanError(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    private void updateOnRequest(final String outputId) {
        // this function just update on request state
        for (Output output : outputs) {
            if (output._id.equals(outputId)) {
                output.Status = Output.STATUS_ONREQUEST;
            }
        }
        loadData(outputs);

        view.refreshList();
    }

    /**
     * The list is not patched on success; the refetched subscriber supplies the new status.
     */
    private void performUpdateStatusOutput(final String outputId, OutputRequest updatedOutputRequest) {
        interactor.performUpdateOutput(outputId, updatedOutputRequest, new BaseInteractorCallback() {

            @Override
            public void onSuccess() {
                performGetSubscriber(subscriberId);
            }

            @Override
            public void onError(ApiError apiError) {
                // Rebinding the rows sets each switch back to its output's status.
                view.refreshList();
            }
        });
    }

    private void performDeleteOutput(final String outputId) {
        interactor.performDeleteOutput(outputId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // The row disappears at once, and the refetch that follows brings the list in line
                // with the server.
                removeFromList(outputId);
                performGetSubscriber(subscriberId);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Removes every output with the given id, not just the first one, then redraws.
     */
    private void removeFromList(String outputId) {
        Iterator<Output> it = outputs.iterator();
        while (it.hasNext()) {
            if (it.next()._id.equals(outputId)) {
                it.remove();
            }
        }
        view.refreshList();
    }

    /**
     * Copies the request's status onto each output with that id, without reloading or redrawing.
     */
    private void updateOutputStatusInList(String outputId, OutputRequest updatedOutput) {
        for (Output output : outputs) {
            if (output._id.equals(outputId)) {
                output.Status = updatedOutput.Status;
            }
        }

    }

    /**
     * Opens the detail screen for the output at that row; the position must lie inside the current
     * list.
     */
    public void onListItemClick(int position) {
        Output output = outputs.get(position);
        Intent intent = OutputPresenter.newOutputActivity(context, output);
        context.startActivity(intent);
    }


    /**
     * Refetches the subscriber whose id onCreate stored.
     */
    public void refresh() {
        performGetSubscriber(subscriberId);
    }

    /**
     * A request goes out only when the switch differs from the output's stored state, so setting a
     * row back to its current state sends nothing.
     */
    public void onOutputStateChanged(int position, boolean activated) {
        Output output = outputs.get(position);
        if (output.isActivated() != activated) {
            updatedOutputRequest = new OutputRequest();
            updatedOutputRequest.setActivatedStatus(activated);
            performUpdateStatusOutput(output._id, updatedOutputRequest);
        }
    }

    public void onNewOutputButtonClick() {
        String userRole = getPrefs().getString("com.zenravel.argos.shared_role", null);

        // The two literals are equal, so this test comes down to the role: a stored role of "user"
        // gets the pro dialog and nothing is created.
        if ("free".equals("free") && userRole.equals("user")){

            view.showvProDlg();
            return;
        }

        // Only the subscriber owner, an installer or a superadministrator may create outputs.
        if (!(user_id.equals(subscriberOwner_id)) && !(user_role.equals("installer")) && !(user_role.equals("superadministrator"))) {
            // Before any subscriber fetch the owner id is null, so at that point only the
            // installer or superadministrator role gets past the check.
            Toast.makeText(context, R.string.command_privileges_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Passing null opens the create screen with no existing output.
        context.startActivity(CreateOutputPresenter.newCreateOutputActivity(context, null));
    }

    /**
     * Uses the same role gate as creation but no owner check, and passes the chosen output to the
     * create screen for editing.
     */
    public void onEditOutputButtonClick(int position) {
        String userRole = getPrefs().getString("com.zenravel.argos.shared_role", null);
        if ("free".equals("free") && userRole.equals("user")){

            view.showvProDlg();
            return;
        }
        Output output = outputs.get(position);
        context.startActivity(CreateOutputPresenter.newCreateOutputActivity(context,output));
    }

    /**
     * Uses the same role gate, then sends the delete request at once, with no confirmation step.
     */
    public void onDeleteOutputButtonClick(int position) {
        String userRole = getPrefs().getString("com.zenravel.argos.shared_role", null);
        if ("free".equals("free") && userRole.equals("user")){
            view.showvProDlg();
            return;
        }
        Output output = outputs.get(position);
        performDeleteOutput(output._id);

    }
}
