/*
 * Holds the output detail screen's state: the current Output and the zone list that the activity's
 * adapter shares. The output comes serialized in the launching intent, which newOutputActivity
 * builds. loadData shows it at once, and it is fetched again by id on every resume or refresh.
 * Turning the switch sends an update, then fetches the output on success or restores the switch on
 * error. Deleting a zone removes it from the local list only after the server call succeeds.
 */
package com.zenravel.argos.ui.output.detail;

import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.OutputInteractor;
import com.zenravel.argos.interactor.ZoneInteractor;
import com.zenravel.argos.model.Output;
import com.zenravel.argos.model.Zone;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.output.OutputRequest;
import com.zenravel.argos.ui.zone.create.CreateZonePresenter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OutputPresenter extends BasePresenter {

    private static final String EXTRA_OUTPUT = "extra_output";

    /**
     * Created once and never replaced, only cleared and refilled, because the activity's adapter
     * holds this exact list.
     */
    private List<Zone> zones = new ArrayList<>();
    private Output output;
    private final OutputInteractor interactor;
    private OutputView view;
    private OutputRequest updatedOutputRequest;

    private OutputPresenter(OutputView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new OutputInteractor(context, baseView);
    }

    /**
     * Use this to open the detail screen. onCreate reads the output back from the same extra key.
     */
    public static Intent newOutputActivity(Context context, Output output) {
        Intent intent = new Intent(context, OutputActivity.class);
        intent.putExtra(EXTRA_OUTPUT, output);
        return intent;
    }

    public static OutputPresenter getNewInstance(OutputView view, Context context) {
        return new OutputPresenter(view, context);
    }

    /**
     * If the extra is missing, output stays null: nothing is shown and refresh has no id to fetch.
     */
    public void onCreate(Intent intent) {
        Output output = (Output) intent.getSerializableExtra(EXTRA_OUTPUT);
        loadData(output);
    }

    public void onResume() {
        refresh();
    }

    /**
     * Ignores a null output. Zones are replaced only when the output carries a list, so a response
     * with null Zones keeps the zones shown before.
     */
    private void loadData(Output output) {
        if(output != null) {
            this.output = output;
            view.setOutputData(output.Name, output.Description);
            view.setStatusIcons(output.isActivated());
            view.showProgressButtons(output.mustShowProgressButtons());

            if (output.Zones != null) {
                zones.clear();
                zones.addAll(output.Zones);
                view.refreshList();
            }

        }
    }

    public List<Zone> getZones() {
        return zones;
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

    /**
     * On success the output is fetched again rather than trusting the request. On error the switch
     * goes back to the last known state: if the user turns it on and the call fails, isActivated()
     * is still false, so the switch turns off.
     */
    private void performUpdateStatusOutput(final String outputId, OutputRequest updatedOutputRequest) {
        interactor.performUpdateOutput(outputId, updatedOutputRequest, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                performGetOutput(outputId);
            }

            @Override
            public void onError(ApiError apiError) {
                view.setStatusIcons(output.isActivated());
            }
        });
    }

    /**
     * A fresh ZoneInteractor is built for each delete, using the same context and base view.
     */
    private void performDeleteZone(final String zoneId) {
        ZoneInteractor interactor = new ZoneInteractor(context, baseView);
        interactor.performDeleteZone(zoneId, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                removeFromList(zoneId);

            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Iterator.remove lets matching zones be deleted while iterating. Every zone with that id is
     * removed, and the list is refreshed even when none matched.
     */
    private void removeFromList(String zoneId) {
        Iterator<Zone> iterator = zones.iterator();
        while (iterator.hasNext()) {
            if (iterator.next()._id.equals(zoneId)) {
                iterator.remove();
            }
        }
        view.refreshList();
    }


    public void onOutputStateChanged(boolean activated) {
        // Sends nothing when the new value equals the stored state, which filters out the switch
        // changes made by setStatusIcons.
        if (output.isActivated() != activated) {
            this.updatedOutputRequest = new OutputRequest();
            updatedOutputRequest.setActivatedStatus(activated);
            performUpdateStatusOutput(output._id, updatedOutputRequest);
        }
    }

    /**
     * Does nothing until an output has been loaded.
     */
    public void refresh() {
        if(output != null) {
            performGetOutput(output._id);
        }
    }

    /**
     * The position is used directly as an index into zones.
     */
    public void onEditZoneButtonClick(int position) {
        Zone zone = zones.get(position);
        Intent intent = CreateZonePresenter.newCreateZoneActivity(context, zone);
        context.startActivity(intent);
    }

    public void onDeleteZoneButtonClick(int position) {
        Zone zone = zones.get(position);
        performDeleteZone(zone._id);
    }

    public Output getOutput() {
        return output;
    }
}
