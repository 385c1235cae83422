/*
 * The screen for one area. A header holds the title, the arm, disarm and night icons and an alarm
 * animation, above a swipe-to-refresh list of the area's zones. The activity acts only as the
 * view: clicks, refreshes and PIN entry go to AreaPresenter, which answers through the AreaView
 * callbacks such as setHeaderText, setStatusIcons, showEnterCodeDialog and refreshList. Admins get
 * a swipe menu to edit or delete zones, and the new-zone button checks the role saved in shared
 * preferences.
 */
package com.zenravel.argos.ui.area.detail;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenravel.argos.App;
import com.zenravel.argos.R;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.base.BaseSettingsActivity;
import com.zenravel.argos.model.Subscriber;
import com.zenravel.argos.ui.dialogs.ProInfDlg;
import com.zenravel.argos.ui.zone.list.ZonesAdapter;
import com.zenravel.argos.view.AnimatedImageView;
import com.zenravel.argos.view.EditTextDialog;
import com.zenravel.argos.view.SwipeRefreshLayoutWrapper;

/**
 * Activity showing details of one area it contains the area buttons and zones list*
 */
public class AreaActivity extends BaseSettingsActivity implements AreaView, AdapterView.OnItemClickListener, View.OnClickListener, EditTextDialog.EditTextDialogListener, SwipeMenuListView.OnMenuItemClickListener, AnimatedImageView.OnShowAlertListener
{
	/////////////////////////////////////////////////////////////////////////
	// PRIVATE MEMBERS
	/////////////////////////////////////////////////////////////////////////

	private TextView tvTitleHeader;
	private TextView tvSubtitleHeader;
	private ImageView imgAreaNoche;
	/**
	 * These are the disarm and arm buttons; setStatusIcons sets whether each is enabled and
	 * selected.
	 */
	private ImageView imgAreaDesarmada, imgAreaArmada;
	/**
	 * This plays the alarm animation, and its alert callback recolours the bars through
	 * onShowAlert.
	 */
	private AnimatedImageView imgAnimStatus;
	private ProgressBar progressbarButtons;
	private TextView tvNewZone;
	private View headerView; //The header view of the ListView
	private ZonesAdapter adapter; //The adapter that manage the ListView

	// Presenter
	private AreaPresenter presenter;

	/**
	 * This container holds the arm and disarm buttons. It swaps visibility with progressbarButtons
	 * while a command is pending.
	 */
	private LinearLayout llButtonsProgress;

	private SwipeRefreshLayoutWrapper swipeContainer;
	private SwipeMenuListView listZones;


	/**
	 * This looks up views in the activity layout, so it must run after setContentView. The
	 * header's own views come from the overload that takes headerView.
	 */
	private void findViews ()
	{
		this.swipeContainer = (SwipeRefreshLayoutWrapper) findViewById(R.id.swipe_container);
		this.listZones = (SwipeMenuListView) findViewById(R.id.list_zones);
		
		this.tvNewZone = (TextView) findViewById(R.id.tv_new_zone);
		this.tvNewZone.setOnClickListener(this);
	}

	//////////////////////////////////////////////////////////////////////////////
	// PUBLIC (inherited and overriders) METHODS
	//////////////////////////////////////////////////////////////////////////////

	//+++++++++++++++
	// ANDROID METHODS
	//+++++++++++++++

	@Override
	public void onCreate (Bundle savedInstanceState)
	{


		// Presenter
		this.presenter = AreaPresenter.getNewInstance(this, this);
		// The presenter is created before super.onCreate, so getPresenter() already returns it
		// while the base class sets up.
		super.onCreate(savedInstanceState);

		// Views
		setContentView(R.layout.activity_area_detail);
		findViews();
		configureSecondLevelActivity();
		// This needs listZones and swipeContainer, so it must follow findViews.
		configureListView();

		// Presenter again
		presenter.onCreate(getIntent());

		// Adapter and views
		adapter = new ZonesAdapter(this, presenter.getZones());
		// The adapter wraps the list that presenter.getZones() returns after presenter.onCreate
		// reads the intent. refreshList only calls notifyDataSetChanged to show changes to that
		// list.
		listZones.setAdapter(adapter);
		listZones.setOnItemClickListener(this);
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		presenter.onResume();

	}

	private void configureListView ()
	{
		// Configure edit items
		if (Subscriber.isAdmin())
		{
			// Only admins get the swipe menu, so onMenuItemClick never fires for other roles.
			SwipeMenuCreator creator = getApp().getSwipeEditItem();
			listZones.setMenuCreator(creator);
			listZones.setOnMenuItemClickListener(this);
		}

		// Header view
		headerView = View.inflate(this, R.layout.view_header_area, null);

		// Find views
		findViews(headerView);
		//Crea header
		listZones.addHeaderView(headerView, null, false);
		// Configure swipe container
		swipeContainer.configureListView(listZones, new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh ()
			{
				// A pull to refresh only asks the presenter. The spinner stops when refreshList or
				// setRefresing(false) is called.
				presenter.refresh();
			}
		});

	}

	private void findViews (View headerView)
	{
		this.tvTitleHeader = (TextView) headerView.findViewById(R.id.tv_header_title);
		this.tvSubtitleHeader = (TextView) headerView.findViewById(R.id.tv_header_subtitle);
		this.imgAnimStatus = (AnimatedImageView) headerView.findViewById(R.id.img_anim_status);
		// The header's alert animation reports its show and hide changes to onShowAlert.
		this.imgAnimStatus.setOnShowAlertListener(this);

		//Botones en AreaDetail
		//Luna en Modo Noche
		this.imgAreaNoche = (ImageView) headerView.findViewById(R.id.img_area_noche);
		//Candado abierto en Modo Desarmar area
		this.imgAreaDesarmada = (ImageView) headerView.findViewById(R.id.img_area_desarmada);
		//Candado cerrado en Modo Armar area
		this.imgAreaArmada = (ImageView) headerView.findViewById(R.id.img_area_armada);

		this.llButtonsProgress = (LinearLayout) headerView.findViewById(R.id.ll_buttons_progress);
		this.progressbarButtons = (ProgressBar) headerView.findViewById(R.id.progressbar_buttons);

		// The night icon gets no click listener, so only arm and disarm start commands.
		this.imgAreaDesarmada.setOnClickListener(this);
		this.imgAreaArmada.setOnClickListener(this);
	}

	//+++++++++++++++
	// PROTECTED METHODS                           
	//+++++++++++++++

	//_@ In an abstract class returns the corresponding presenter for the concrete activity
	@Override
	public BasePresenter getPresenter ()
	{
		return presenter;
	}

	//+++++++++++++++
	// ClickListenerMethods and callbacks                           
	//+++++++++++++++

	@Override
	public void onItemClick (AdapterView<?> parent, View view, int position, long id)
	{

		// The list position counts the header row, so it is shifted to a zone index: with one
		// header, a tap on row 1 becomes zone 0.
		position -= listZones.getHeaderViewsCount();
		presenter.onListItemClick(position);
	}

	//+++++++++++++++
	// INTERFACE METHODS                           
	//+++++++++++++++

	@Override
	public void setHeaderText (String title, String subtitle)
	{
		tvTitleHeader.setText(title);
		tvSubtitleHeader.setText(subtitle);
	}

	/**
	 * Actualiza el estado de las imagenes que simbolizan el estado de las Areas
	 */
	@Override
	public void setStatusIcons (boolean nightMode, boolean disarmedSelected, boolean armedSelected)
	{
		// In night mode the moon icon shows selected and all three icons are disabled. Otherwise
		// the moon is GONE, so it takes no space, and the flags set the arm and disarm selection.
		if (nightMode)
		{
			imgAreaNoche.setSelected(true);
			imgAreaNoche.setVisibility(View.VISIBLE);

			imgAreaNoche.setEnabled(false);
			imgAreaDesarmada.setEnabled(false);
			imgAreaArmada.setEnabled(false);

		}
		else
		{
			imgAreaNoche.setVisibility(View.GONE);

			imgAreaDesarmada.setEnabled(true);
			imgAreaArmada.setEnabled(true);

			imgAreaDesarmada.setSelected(disarmedSelected);
			imgAreaArmada.setSelected(armedSelected);
		}
	}

	@Override
	public void setImageAnimForStatus (String status)
	{
		// Only "alarm" starts an animation; any other status clears the image with resource 0.
		switch (status)
		{
			case "alarm":
				imgAnimStatus.setImageAnimForStatus(status);
				break;
			default:
				imgAnimStatus.setImageResource(0);
				break;
		}
	}

	@Override
	public void showProgressButtons (boolean show)
	{
		// INVISIBLE keeps the layout space, so the buttons and the progress bar swap without
		// moving the header. Passing true hides the buttons and shows the spinner.
		llButtonsProgress.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		progressbarButtons.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void showNewZoneButton (boolean show)
	{
		tvNewZone.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void showEnterCodeDialog (String title, String message)
	{
		EditTextDialog enterCodeDialog = EditTextDialog.newInstance();
		enterCodeDialog.configure(title, message, AreaActivity.this);
		// The input is numeric and masked, because it asks for a PIN that onAccept passes to the
		// presenter.
		enterCodeDialog.setEditInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		enterCodeDialog.show(getSupportFragmentManager(), null);
	}

	//+++++++++++++++
	// VIEW INTERFACE METHODS                          
	//+++++++++++++++
	@Override
	public void refreshList ()
	{
		//Cuando se para de cargar que se pare lo de deslizar para que se vuelva a actualizar
		swipeContainer.setRefreshing(false);
		// The spinner is stopped first, so a finished pull-to-refresh does not keep spinning.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onError (int typeError, String errorMessage)
	{
		toast(errorMessage);
	}


	@Override
	public void setRefresing (boolean refresing)
	{
		super.setRefresing(refresing);
		// The refreshing state goes to both the base activity and the swipe container, so both
		// indicators agree.
		swipeContainer.setRefreshing(refresing);
	}

	//+++++++++++++++
	// VIEW.ONCLICKLISTENER                           
	//+++++++++++++++

	@Override
	public void onClick(final View view) {

	    switch (view.getId()) {

	        case R.id.tv_new_zone: {
	            final SharedPreferences prefs = App.getPrefs(this);
	            prefs.getString("com.zenravel.argos.shared_user_id", null);
	            // The role is the one saved in shared preferences under the shared_role key.
	            String role = prefs.getString("com.zenravel.argos.shared_role", null);
	            boolean isPro = "free".equals("free") ? false : true;
	            // Installers and administrators always reach the new-zone flow. The "user" role
	            // gets it only when isPro is true, and every other case opens the ProInfDlg dialog
	            // instead.
	            if (role.equals("installer") || role.equals("administrator") || (isPro && role.equals("user") ) ) {
	                presenter.onNewZoneClick();
	            }
	            else {
	                ProInfDlg pDlg = new ProInfDlg(this);
	                pDlg.show();
	            }
	            break;
	        }
	        case R.id.img_area_desarmada:
	            presenter.onDisarmedButtonClick();
	            break;
	        case R.id.img_area_armada:
	            presenter.onArmedButtonClick();
	            break;
	        default:
	            break;
	    }
	}
	

	//+++++++++++++++
	// SWIPELISTVIEW.ONMENUITEMCLICKLISTENER                           
	//+++++++++++++++

	@Override
	public boolean onMenuItemClick (int position, SwipeMenu menu, int index)
	{
		// index is the button's place in the menu built by getSwipeEditItem(); position is passed
		// to the presenter unchanged.
		switch (index)
		{
			case 0: // EDITAR
				presenter.onEditZoneButtonClick(position);
				break;
			case 1: // BORRAR
				presenter.onDeleteZoneButtonClick(position);
				break;
			default:
				break;
		}
		return false;
	}

	//+++++++++++++++
	// EDITTEXTDIALOG.EDITTEXTDIALOGLISTENER                           
	//+++++++++++++++

	@Override
	public void onAccept (String code)
	{
		presenter.onPinIntroduced(code);
	}

	@Override
	public void onCancel ()
	{
		// A cancelled PIN dialog restores the arm and disarm buttons and hides the spinner, since
		// no code reaches the presenter.
		showProgressButtons(false);
	}

	//+++++++++++++++
	// ANIMATEDIMAGEVIEW.ONSHOWALERTLISTENER                           
	//+++++++++++++++

	@Override
	public void onShowAlert (boolean show)
	{
		// The list's activated state follows the alert, so alert styling can show on it.
		listZones.setActivated(show);

		// The alert colour and the normal colour are applied to both the action bar and the app
		// bar layout, so the two stay the same.
		int color = show ? R.color.background_2 : R.color.background_general;
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
		getAppBarLayout().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));

	}

}
