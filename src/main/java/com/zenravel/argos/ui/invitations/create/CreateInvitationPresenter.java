/*
 * Holds the invitation form's state and turns user actions into InvitationInteractor calls.
 * onCreate must run first: it reads the invitation from the launching intent, where null means a
 * new one, and in edit mode fetches a fresh copy that fills the view through loadData. The
 * selected areas live in areasSelected, filled from the loaded invitation or the picker, and go
 * into every save. Success in create, update or delete finishes the hosting activity, so the
 * context must be an Activity.
 */
package com.zenravel.argos.ui.invitations.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InvitationInteractor;
import com.zenravel.argos.model.Area;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.invitation.InvitationRequest;
import com.zenravel.argos.ui.area.select.AreasPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Presenter for the create/edit invitation form.
 */
public class CreateInvitationPresenter extends BasePresenter {

    /**
     * Request code for the area picker; the activity's onActivityResult matches it to route the
     * result back to onAreasSelected.
     */
    public static final int REQ_CODE_SELECT_AREAS = 200;

    /**
     * Key under which the picker's result intent must carry an ArrayList of Area for
     * onAreasSelected.
     */
    public static final String EXTRA_AREAS = "extra_areas";
    public static final String EXTRA_INVITATION = "extra_invitation";

    private final InvitationInteractor interactor;

    private CreateInvitationView view;

    /**
     * The invitation being edited, or null in create mode. It chooses between create and update on
     * save and supplies the id for update and delete.
     */
    private Invitation invitation;
    private List<Area> areasSelected = new ArrayList<>();

    private CreateInvitationPresenter(CreateInvitationView view, Context context) {
        super(context, view);
        this.view = view;
        interactor = new InvitationInteractor(context, baseView);
    }

    public static Intent newCreateInvitationActivity(Context context, Invitation invitation) {
        Intent intent = new Intent(context, CreateInvitationActivity.class);
        // A null invitation is stored as a null extra, which onCreate reads back as null and
        // treats as create mode.
        intent.putExtra(EXTRA_INVITATION, invitation);
        return intent;
    }

    public static CreateInvitationPresenter getNewInstance(CreateInvitationView view, Context context) {
        return new CreateInvitationPresenter(view, context);
    }

    public void onCreate(Intent intent) {
        invitation = (Invitation) intent.getSerializableExtra(EXTRA_INVITATION);
        if (invitation == null) {
            view.setTitleText(context.getString(R.string.new_invitation));
        } else {
            view.setTitleText(context.getString(R.string.edit_invitation));
            // Only the passed invitation's id is used here; the form stays empty until the fetch
            // answers, and the passed copy remains as fallback.
            performGetInvitation(invitation._id);
        }
    }

    private void loadData(Invitation invitation) {
        view.showDeleteButton(invitation != null);
        if (invitation != null) {
            // Replacing the field with the fetched copy means a later update or delete uses that
            // copy's _id.
            this.invitation = invitation;
            view.showData(invitation);

            // With no area list on the invitation, the selection and the areas text keep their
            // previous values.
            if (invitation.getAreas() != null) {
                areasSelected.clear();
                areasSelected.addAll(invitation.getAreas());
                showAreas();
            }
        }
    }

    private void performCreateInvitation(Invitation invitation) {
        InvitationRequest invitationRequest = InvitationRequest.getInviteUserParams(invitation);
        interactor.performInviteUser(invitationRequest, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                baseView.toast(R.string.invitation_sent);
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError error) {
                String type = "";
                String humanError = "";
                if (error != null) {
                    if (error.getErrorType() != null) {
                        type = error.getErrorType().toLowerCase();
                    }
                    if (error.getHumanError() != null) {
                        humanError = error.getHumanError().toLowerCase();
                    }
                }
                // Both strings were lowercased, so a type of "InvalidApiToken" matches; such
                // errors get no field errors and no toast here.
                if (type.contains("invalidapitoken") || humanError.contains("invalidapitoken")) {
                } else {
                    handleFieldsErrors(error);
                    // This check is on the original, case-sensitive message: "Not Authorized"
                    // matches while "not authorized" does not.
                    if (error != null && error.getHumanError() != null
                            && error.getHumanError().contains("Authorized")) {
                        Toast.makeText(context, R.string.invitation_forbidden_for_sharing_installation, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void performUpdateInvitation(String invitationId, Invitation invitation) {
        InvitationRequest invitationRequest = InvitationRequest.getInviteUserParams(invitation);
        interactor.performUpdateInvitation(invitationId, invitationRequest, new BaseInteractorCallback() {
            // Unlike create, a successful update closes the form without a toast.
            @Override
            public void onSuccess() {
                ((Activity) context).finish();
            }

            @Override
            public void onError(ApiError error) {
                String type = "";
                String humanError = "";
                if (error != null) {
                    if (error.getErrorType() != null) {
                        type = error.getErrorType().toLowerCase();
                    }
                    if (error.getHumanError() != null) {
                        humanError = error.getHumanError().toLowerCase();
                    }
                }

                // Same token filter as for create; other errors only reach the fields, with no
                // extra toast.
                if (type.contains("invalidapitoken") || humanError.contains("invalidapitoken")) {

                } else {
                    handleFieldsErrors(error);
                }
            }
        });
    }

    private void performGetInvitation(String id) {
        interactor.performGetInvitation(id, new InvitationInteractor.InvitationCallback() {
            @Override
            public void onInvitationReceived(Invitation invitation) {
                loadData(invitation);
            }

            @Override
            public void onError(ApiError error) {
                // The form is filled from the passed copy instead, so a save does not blank it.
                loadData(invitation);
            }
        });
    }

    private void performDeleteInvitation(String id) {
        interactor.performDeleteInvitation(id, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                Activity activity = (Activity) context;
                // The launching screen receives 1234 as the result code in its onActivityResult; a
                // failed delete leaves the form open.
                activity.setResult(1234);
                activity.finish();
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    private void handleFieldsErrors(ApiError error) {
        if (error != null) {
            if (error.hasFieldsErrors()) {
                Map<String, String> fields = error.getHumanFieldsErrors();
                for (Map.Entry<String, String> entry : fields.entrySet()) {
                    view.onFieldValidationError(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    private boolean isFormValid() {
        return true;
    }

    public void onSaveClick(String email, String keyfob, boolean allowPictures, boolean allowZones, boolean allowOutputs,
                            boolean allowEvents) {
        if (isFormValid()) {
            // A new Invitation is built on every save, so only the fields set here are sent, with
            // the current area selection.
            Invitation invitation = new Invitation();
            invitation.Email = email;
            invitation.setAreas(areasSelected);
            invitation.Keyfob = keyfob;
            invitation.allowPictures = allowPictures;
            invitation.allowZones = allowZones;
            invitation.allowOutputs = allowOutputs;
            invitation.allowEvents = allowEvents;
            // Create when no invitation was loaded in onCreate, otherwise update it under its
            // existing id.
            if (this.invitation == null) {
                performCreateInvitation(invitation);
            } else {
                performUpdateInvitation(this.invitation._id, invitation);
            }
        }
    }

    public void onSelectAreasClick() {
        // The picker is seeded from the current selection, so an unsaved choice is shown again
        // when it reopens.
        Intent intent = AreasPresenter.newAreasSelectActivity(context, Subscriber.getCurrentSubscriberId(),
                areasSelected);
        ((Activity) context).startActivityForResult(intent, REQ_CODE_SELECT_AREAS);
    }

    public void onAreasSelected(Intent data) {
        // Cleared and refilled in place, so the list object itself stays the same; the extra is
        // cast without a check and must hold Area items.
        areasSelected.clear();
        areasSelected.addAll((ArrayList<Area>) data.getSerializableExtra(EXTRA_AREAS));
        showAreas();
    }

    private void showAreas() {
        // For zero areas the text is emptied, so no previous name remains.
        if (areasSelected.size() == 1) {
            // Exactly one area shows its name, e.g. a single "Garage" area shows "Garage"; two or
            // more show the generic many_values text.
            view.showAreasText(areasSelected.get(0).Name);
        } else if (areasSelected.size() > 1) {
            view.showAreasText(context.getString(R.string.many_values));
        } else {
            view.showAreasText("");
        }
    }

    public void onDeleteInvitationButtonClick() {
        // Relies on an invitation loaded in onCreate, so it belongs to edit mode only.
        performDeleteInvitation(this.invitation._id);
    }
}
