package com.zenravel.argos.ui.invitations.pending_list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

public class PendingInvitationsActivity extends BaseActivity implements PendingInvitationsView, AdapterView.OnItemClickListener {

    private PendingInvitationsPresenter presenter;

    // Views
    private TextView tvHeaderIntro;
    private ListView listPendingInvitations;
    private SwipeRefreshLayoutWrapper swipeContainer;
    private PendingInvitationsAdapter adapter;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter is built before super.onCreate, which may ask getPresenter() for it;
        // moving this line below would hand the base class null.
        presenter = PendingInvitationsPresenter.getNewInstance(this, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_invitations);
        findViews();
        configureSecondLevelActivity();
        configureListView();
        presenter.onCreate(getIntent());
        // +++ Cargamos el adaptador.
        adapter = new PendingInvitationsAdapter(this, presenter.getPendingInvitations());
        listPendingInvitations.setAdapter(adapter);
        listPendingInvitations.setOnItemClickListener(this);
        // ---
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This refresh runs in addition to the one from presenter.onCreate, so a fresh start
        // requests the invitations twice.
        presenter.refresh();
    }

    /**
     * Busca las vistas.
     */
    private void findViews() {
        // Estas son las que se inflan en este layout.
        swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
        listPendingInvitations = (ListView) findViewById(R.id.list_pending_invitations);
        tvHeaderIntro = (TextView) findViewById(R.id.tv_header_intro);
    }


    /**
     * Que hacer cuando se desliza para refrescar.
     * Cargo el SwipeRefreshLayout para que me salga el indicador de carga.
     */
    private void configureListView() {
        swipeContainer.configureListView(listPendingInvitations, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }
        });
    }

    /**
     * Get a reference to the presenter.
     *
     * @return The presenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter position counts list headers; subtracting them gives the index into the
        // filtered invitations the presenter uses.
        int positionInList = position - listPendingInvitations.getHeaderViewsCount();
        // Hay que distinguir si se ha pulsado el texto que hay dentro de la fila.
        switch(view.getId()){
            case R.id.tv_accept_invitation: presenter.onAcceptInvitationClick(positionInList); break;
            case R.id.tv_reject_invitation: presenter.onRejectInvitationClick(positionInList); break;
            default: presenter.onListItemClick(positionInList); break;
        }
    }

    /**
     * Cuando recibo el número de invitaciones cambio el texto de cabecera.
     * @param pendingInvitations El número de invitaciones pendientes.
     */
    @Override
    public void onNumPendingInvitationsReceived(int pendingInvitations) {
        tvHeaderIntro.setText(presenter.getTextForInvitations(pendingInvitations));
    }

    @Override
    public void refreshList() {
        // This stops the swipe spinner; it is called after every load, a failed one too.
        swipeContainer.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Errores.
     * @param typeError The error type.
     * @param errorMessage The error message.
     */
    @Override
    public void onError(int typeError, String errorMessage) {
        toast(errorMessage);
    }

}
