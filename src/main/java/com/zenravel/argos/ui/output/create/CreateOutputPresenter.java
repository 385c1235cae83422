/*
 * Drives the create and edit output form. onCreate reads an optional Output from the intent, shows
 * it at once and also fetches the server copy by id, which redraws the form when it arrives. The
 * zonesSelected list is the shared state: it is filled from the output or from the zone picker's
 * result and converted into the request on save. Saving builds an OutputRequest and creates or
 * updates depending on whether an output was passed in. Success finishes the activity, and field
 * errors go to the view.
 */
package com.zenravel.argos.ui.output.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.OutputInteractor;
import com.zenravel.argos.model.Output;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.output.OutputRequest;
import com.zenravel.argos.ui.zone.list.ZonesPresenter;
import com.zenravel.argos.ui.zone.select.ZonesSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateOutputPresenter extends BasePresenter {

    /**
     * Extra holding the output to edit; when it is absent the form is in create mode.
     */
    public static final String EXTRA_OUTPUT = "extra_output";

    /**
     * Also matched by the activity's onActivityResult to route the picker's result to
     * onZonesSelected.
     */
    public static final int REQ_CODE_SELECT_ZONES = 200;

    /**
     * Used both ways: it carries the current selection to the picker and the chosen zones back.
     */
    public static final String EXTRA_ZONES = "extra_zones";

    private static final String FIELD_ZONES = "Zones";

    private CreateOutputView view;

    /**
     * Null in create mode; its _id chooses update over create and is needed for delete.
     */
    private Output output;

    /**
     * Starts empty for a new output; it is cleared and refilled in place rather than replaced.
     */
    private List<Zone> zonesSelected = new ArrayList<>();

    private final OutputInteractor interactor;


    public static Intent newCreateOutputActivity(Context context, Output output) {
        Intent i = new Intent(context, CreateOutputActivity.class);
        i.putExtra(EXTRA_OUTPUT, output);
        return  i;
    }

    public static CreateOutputPresenter getNewInstance(CreateOutputView view, Context context) {
        return new CreateOutputPresenter(view, context);
    }

    private CreateOutputPresenter(CreateOutputView view, Context context) {
        super(context, view);
        this.view = view;
        this.interactor = new OutputInteractor(context, baseView);
    }

    public void onCreate(Intent i) {
        output = (Output) i.getSerializableExtra(EXTRA_OUTPUT);
        if (output == null) {
            view.setTitleText(context.getString(R.string.new_output));
        } else {
            view.setTitleText(context.getString(R.string.edit_output));
            // The intent copy is shown immediately; the fetch below may overwrite it with the
            // server's data.
            loadData(output);
            performGetOutput(output._id);
        }
    }

    private void loadData(Output output) {
        // The delete button shows only in edit mode, which keeps onDeleteOutputButtonClick, with
        // its read of output._id, from being reached when creating.
        view.showDeleteButton(output != null);
        if (output != null) {
            view.showData(output.Name, output.Description);
            // An output with no zones leaves the current selection untouched.
            if (output.Zones != null) {
                zonesSelected.clear();
                zonesSelected.addAll(output.Zones);
                showZones();
            }
        }
    }

    private void performCreateOutput(OutputRequest output) {
        interactor.performCreateOutput(output, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError apiError) {
                handleFieldsErrors(apiError);
            }
        });
    }

    private void performUpdateOutput(String outputId, OutputRequest outputRequest) {
        interactor.performUpdateOutput(outputId, outputRequest, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError apiError) {
                handleFieldsErrors(apiError);
            }
        });
    }

    private void performGetOutput(String outputId) {
        interactor.performGetOutput(outputId, new OutputInteractor.OutputCallback() {
            @Override
            public void onOutputRetrieved(Output output) {
                loadData(output);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    private void performDeleteOutput(String outputId) {
        interactor.performDeleteOutput(outputId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                Activity activity = (Activity) context;
                activity.setResult(1234);
                activity.finish();
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    private void handleFieldsErrors(ApiError apiError) {
        if (apiError != null && apiError.hasFieldsErrors()) {
            Map<String, String> fieldsErrors = apiError.getHumanFieldsErrors();
            for (Map.Entry<String, String> entry : fieldsErrors.entrySet()) {
                view.onFieldValidationError(entry.getKey(), entry.getValue());
            }
        }
    }

    private boolean isFormValid() {
        return true;
    }

    public void onSaveClick(String name, String desc) {
        if (isFormValid()) {
            OutputRequest updatedOutput = new OutputRequest();
            updatedOutput.Name = name;
            updatedOutput.Description = desc;
            // Built from the shared selection; it is empty when no zone was picked.
            updatedOutput.setZonesConverted(zonesSelected);
            updatedOutput.Subscriber = Subscriber.getCurrentSubscriberId();

            // output is null only in create mode, as set by onCreate.
            if (output == null) {
                performCreateOutput(updatedOutput);
            } else {
                performUpdateOutput(output._id, updatedOutput);
            }
        }
    }

    public void onSelectZonesClick() {
        Intent i = new Intent(context, ZonesSelectActivity.class);
        i.putExtra(ZonesPresenter.EXTRA_SUBSCRIBER_ID, Subscriber.getCurrentSubscriberId());
        // Passing the current selection lets the picker start from it; the cast works because
        // zonesSelected is created as an ArrayList.
        i.putExtra(EXTRA_ZONES, (ArrayList) zonesSelected);
        ((Activity)context).startActivityForResult(i, REQ_CODE_SELECT_ZONES);
    }

    public void onZonesSelected(Intent data) {
        zonesSelected.clear();
        // The picker's list replaces the selection in place before the text is redrawn.
        zonesSelected.addAll((ArrayList<Zone>) data.getSerializableExtra(EXTRA_ZONES));
        showZones();
    }

    private void showZones() {
        // One zone shows its name and several show the many_values label; with zones A and B the
        // field reads that label. An empty selection leaves the field text as it was.
        if (zonesSelected.size() == 1) {
            view.showZonesText(zonesSelected.get(0).Name);
        } else if (zonesSelected.size() > 1) {
            view.showZonesText(context.getString(R.string.many_values));
        }
    }

    public  void onDeleteOutputButtonClick() {
        performDeleteOutput(output._id);
    }
}
