package com.zenravel.argos.ui.invitations.pending_list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseInteractorCallback;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.interactor.InvitationInteractor;
import com.zenravel.argos.model.Invitation;
import com.zenravel.argos.model.common.ApiError;
import com.zenravel.argos.model.invitation.InvitationRequest;
import com.zenravel.argos.ui.dialogs.MailInfoDlg;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps all received invitations and the subset whose Status matches currentStatusFilter, which is
 * what the list shows.
 */
public class PendingInvitationsPresenter extends BasePresenter {

    private static final String EXTRA_INSTALLATION_ID = "extra_installation_id";
    private static final String EXTRA_SUBSCRIBER_ID = "extra_subscriber_id";

    private final InvitationInteractor interactor;

    private PendingInvitationsView view;
    // La lista de invitaciones.
    private List<Invitation> invitations = new ArrayList<>();
    // La lista de invitaciones filtrada.
    private List<Invitation> invitationsFiltered = new ArrayList<>();
    // El id del suscriptor.
    private String subscriberId;
    // El filtro por el que filtro las invitaciones.
    private String currentStatusFilter = Invitation.STATUS_PENDING;
    private Invitation updatedInvitation;

    private PendingInvitationsPresenter(PendingInvitationsView view, Context context) {
        super(context, view);
        this.view = view;
        this.interactor = new InvitationInteractor(context, baseView);
    }

    public static Intent newPendingInvitationsActivity(Context context){
        Intent intent = new Intent(context, PendingInvitationsActivity.class);
        return intent;
    }

    /**
     * Get a new presenter instance.
     *
     * @param view
     * @param context
     * @return New instance.
     */
    public static PendingInvitationsPresenter getNewInstance(PendingInvitationsView view, Context context) {
        return new PendingInvitationsPresenter(view, context);
    }

    /**
     * Called when this presenter is created.
     */
    public void onCreate(Intent i) {
        refresh();
    }

    public void refresh(){
        // subscriberId is never assigned in this class, so the request is always built with null.
        performGetReceivedPendingInvitations(subscriberId);
    }

    /**
     * Cuando cargo la lista de invitaciones.
     * @param invitations Lista de invitaciones.
     */
    private void loadData(List<Invitation> invitations){
        // The list is refilled in place rather than replaced, so references handed out by
        // getInvitations stay current.
        this.invitations.clear();
        this.invitations.addAll(invitations);

        filterList();

        int numInvitations = invitationsFiltered.size();
        view.onNumPendingInvitationsReceived(numInvitations);

        // Refresco la lista.
        view.refreshList();
    }

    /**
     * El texto de cabecera cambia en función del número de resultados.
     * @param numInvitations El número de invitaciones.
     * @return El texto para la vista.
     */
    public String getTextForInvitations(int numInvitations){
        String intro;
        switch(numInvitations){
            case 0: intro = context.getString(R.string.pending_invitations_zero_intro); break;
            case 1: intro = context.getString(R.string.pending_invitations_one_intro); break;
            // The "more" string is a format pattern that takes the count as its argument, for
            // example 3 gives the plural text with 3.
            default: intro = String.format(context.getString(R.string.pending_invitations_more_intro), numInvitations);
        }
        return intro;
    }

    /**
     * Las invitaciones que tengo ahora mismo.
     * @return Las invitaciones que tengo ahora mismo.
     */
    public List<Invitation> getInvitations(){
        return invitations;
    }

    public List<Invitation> getPendingInvitations(){
        // Returns the live filtered list the adapter is bound to; it changes whenever filterList
        // runs.
        return invitationsFiltered;
    }

    private void performGetReceivedPendingInvitations(String subscriberId){
        // Pido las invitaciones recibidas y pendientes de revisar.
        final InvitationRequest invitation = InvitationRequest.getReceivedPendingInvitationsParams(subscriberId);
        interactor.performGetInvitations(invitation, new InvitationInteractor.InvitationListCallback() {
            @Override
            public void onInvitationListReceived(List<Invitation> invitations) {
                loadData(invitations);
            }

            // The interactor reports the error; refreshList stops the swipe spinner.
            @Override
            public void onError(ApiError apiError) {
                view.refreshList();
            }
        });

    }

    private void performUpdateStatusInvitation(String invitationId, final Invitation updatedInvitation){
        // Esta es la invitación.
        final InvitationRequest invitationRequest = InvitationRequest.getUpdateStatusInvitationsParams(updatedInvitation.Status);
        // En este caso no es necesario cargar nada más que los estados.
        interactor.performUpdateInvitation(invitationId, invitationRequest, new BaseInteractorCallback() {
            @Override
            public void onSuccess() {
                // Si es aceptada muestro el diálogo de información del correo.
                if (invitationRequest.Status.equals(Invitation.STATUS_ACCEPTED)) {
                    // The cast requires the presenter's context to be an Activity, as it is when
                    // built by PendingInvitationsActivity.
                    MailInfoDlg mailDlg = new MailInfoDlg((Activity) context);
                    mailDlg.closeActivityAfterOK(false);
                    mailDlg.show();
                }

                // Solo falta actualizar el estado en la lista pero no hay que recargar toda.
                updateInvitationStatusInList(invitationId, updatedInvitation);
            }

            @Override
            public void onError(ApiError apiError) {

            }
        });
    }

    /**
     * Cuando actualizo el estado de invitación.
     * @param invitationId El id de la invitación.
     * @param updatedInvitation La invitación.
     */
    private void updateInvitationStatusInList(String invitationId, final Invitation updatedInvitation){
        // Se actualiza el estado en las listas.
        for(Invitation invitation : invitations){
            if (invitation._id.equals(invitationId)){
                // Every match by _id is updated, not just the first.
                invitation.Status = updatedInvitation.Status;
            }
        }
        filterList();
        // Ahora informo a la vista.
        view.onNumPendingInvitationsReceived(invitationsFiltered.size());
        view.refreshList();
    }

    /**
     * Filtro las invitaciones para tener la lista filtrada.
     */
    private void filterList(){
        // Reinicio la lista de invitaciones filtradas.
        invitationsFiltered.clear();
        // Filtro con el filtro actual.
        for(Invitation invitation : invitations){
            if (invitation.Status.equals(currentStatusFilter)){
                invitationsFiltered.add(invitation);
            }
        }
    }

    public void onListItemClick(int position) {
    }

    public void onAcceptInvitationClick(int positionInList){
        // The position indexes the filtered list, the one the adapter shows, not the full list.
        String invitationId = invitationsFiltered.get(positionInList)._id;
        // A blank Invitation only carries the new Status to the update request.
        Invitation invitation = new Invitation();
        invitation.Status = Invitation.STATUS_ACCEPTED;
        performUpdateStatusInvitation(invitationId, invitation);
    }

    public void onRejectInvitationClick(int positionInList){
        String invitationId = invitationsFiltered.get(positionInList)._id;
        Invitation invitation = new Invitation();
        invitation.Status = Invitation.STATUS_REJECTED;
        performUpdateStatusInvitation(invitationId, invitation);
    }

}
