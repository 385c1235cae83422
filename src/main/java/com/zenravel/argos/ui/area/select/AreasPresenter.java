/*
 * Backs a multi-select list of a subscriber's areas. newAreasSelectActivity starts it with the
 * subscriber id and the areas already chosen. The presenter then fetches the subscriber and
 * matches each fetched area against that earlier selection. Taps toggle each area's _selected_
 * flag, and finishing returns the flagged areas to the caller in EXTRA_AREAS.
 */
package com.zenravel.argos.ui.area.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.AreaInteractor;
import com.zenravel.argos.interactor.SubscriberInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;

import java.util.ArrayList;
import java.util.List;

public class AreasPresenter extends BasePresenter {

    private AreasView view;
    private List<Area> areas = new ArrayList<>();
    private final AreaInteractor interactor;
    public static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";
    public static final String EXTRA_AREAS = "extra_areas";

    private String subscriberId;
    private ArrayList<Area> selectedAreas;


    private AreasPresenter(AreasView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new AreaInteractor(context, super.baseView);
    }

    /**
     * The list is cast to a raw ArrayList so it can be stored as a Serializable; a List of another
     * type throws ClassCastException here.
     */
    public static Intent newAreasSelectActivity(Context context, String subscriberId, List<Area> selectedAreas) {
        Intent intent = new Intent(context, AreasSelectActivity.class);
        intent.putExtra(AreasPresenter.EXTRA_AREAS, (ArrayList) selectedAreas);
        intent.putExtra(AreasPresenter.EXTRA_SUBSCRIBER_ID, subscriberId);
        return intent;
    }

    public static AreasPresenter getNewInstance(AreasView view, Context context) {
        return new AreasPresenter(view, context);
    }

    /**
     * Both extras are read before refresh, since the fetch needs subscriberId and loadData needs
     * selectedAreas.
     */
    public void onCreate(Intent intent) {
        subscriberId = intent.getStringExtra(EXTRA_SUBSCRIBER_ID);
        selectedAreas = (ArrayList<Area>) intent.getSerializableExtra(EXTRA_AREAS);
        refresh();
    }

    /**
     * Replaces areas in place so the adapter's reference stays valid; a null list keeps the
     * previous areas. Each fetched area is then passed the earlier selection through
     * checkSelectArea.
     */
    private void loadData(List<Area> items) {

        if(items != null) {
            areas.clear();
            areas.addAll(items);
        }
        if(selectedAreas != null && items != null){
            for (Area area : items) area.checkSelectArea(selectedAreas);
        }
    }

    public void refresh() {
        performGetSubscriber(subscriberId);
    }

    public List<Area> getAreas() {
        return areas;
    }

    private void performGetSubscriber(String id) {
        SubscriberInteractor interactor = new SubscriberInteractor(context, super.baseView);
        interactor.performGetSubscriber(id, new SubscriberInteractor.SubscriberCallback() {
            @Override
            public void onSubscriberRetrieved(Subscriber item) {
                loadData(item.Areas);
                view.refreshList();
            }

            @Override
            public void onError(ApiError apiError) {
            }
        });
    }

    /**
     * Every way of leaving the screen returns RESULT_OK with the chosen areas, even when none are
     * chosen; before the areas have arrived it returns RESULT_CANCELED, so the caller keeps its own.
     */
    public void onSelectAreasFinish() {
        // Collects only flagged areas, in list order: areas A, B and C with B and C toggled on
        // return [B, C].
        ArrayList<Area> selectedAreas = new ArrayList<>();
        for (Area item: areas){
            if(item._selected_)
                selectedAreas.add(item);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_AREAS, selectedAreas);
        ((Activity)context).setResult(areas.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, returnIntent);
        ((Activity)context).finish();
    }

    /**
     * position must already exclude the list's header rows; the activity subtracts them.
     */
    public void onSelectAreasListItemClick(int position) {
        areas.get(position)._selected_ = !areas.get(position)._selected_;
        view.refreshList();
    }
}
