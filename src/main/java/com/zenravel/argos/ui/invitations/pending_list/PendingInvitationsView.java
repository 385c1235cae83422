package com.zenravel.argos.ui.invitations.pending_list;

import com.zenravel.argos.base.BaseView;

/**
 * Contract the invitations presenter uses to push the count and list refreshes to its screen.
 */
public interface PendingInvitationsView extends BaseView {

    /**
     * El número de invitaciones pendientes.
     * @param numPendingInvitations El número de invitaciones pendientes.
     */
    void onNumPendingInvitationsReceived(int numPendingInvitations);

    /**
     * Cargamos el nuevo set de datos.
     */
    void refreshList();

    /**
     * Errores.
     * @param typeError
     * @param errorMessage
     */
    void onError(int typeError, String errorMessage);

}
