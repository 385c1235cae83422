/*
 * Shows two switches, one for sound ring tones on alarms and one for hiding excluded zones, and
 * writes each change straight into the shared SharedSettings object, then saves it. onCreate
 * builds the presenter, inflates the layout and wires the switch listeners in findViews. It then
 * loads the settings and sets both switches from them. Changes are saved on each toggle. onSave,
 * onSuccess and onPause only clear form errors, and onError shows the message as a toast.
 */
package com.zenravel.argos.ui.settings_menu.app_settings;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.zenravel.argos.R;
import com.zenravel.argos.base.BaseFormActivity;
import com.zenravel.argos.base.BasePresenter;
import com.zenravel.argos.util.SharedSettings;

/**
 * The app settings activity
 */
public class AppSettingsActivity extends BaseFormActivity implements AppSettingsView, View.OnClickListener {

	/**
	 * A new presenter for each opening of the screen.
	 */
	private AppSettingsPresenter presenter;
	/**
	 * Set by a real touch on the ring switch and cleared once that change is saved, so setChecked
	 * calls from onCreate do not write preferences.
	 */
	static Boolean isTouched = false;
	SwitchCompat hideExcludedZonesSwitch;

	static Boolean isHideOn = false;

	/**
	 * Static, so it outlives one opening of the screen; on a later opening it is already set when
	 * findViews wires the listeners.
	 */
	static SharedSettings _set = null;

	private void findViews(){

		ringSwitch = (SwitchCompat) findViewById(R.id.switch_enable_ring);
		ringSwitch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				isTouched = true;
				// Returning false leaves the event to the switch, so it still toggles.
				return false;
			}
		});
		ringSwitch.setOnCheckedChangeListener(new                                    CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
								  		 boolean isChecked) {
				if(isTouched) {
					if(_set != null) {
						isTouched = false;
						if (isChecked) {
							_set.AllowSoundRingTonesForAlarms = true;
						} else
							_set.AllowSoundRingTonesForAlarms = false;
						_set.savePrefSettings();
					}
				}
			}
		});

		hideExcludedZonesSwitch = (SwitchCompat) findViewById(R.id.switch_enable_hide_excluded_zones);
		// There is no touch guard here, so when _set is already set, a setChecked from onCreate
		// that changes the state also runs this and saves the value just loaded.
		hideExcludedZonesSwitch.setOnCheckedChangeListener(new                                    CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				{
					if(_set != null) {
						if (isChecked) {
							_set.HideExcludedZones = true;
						} else
							_set.HideExcludedZones = false;
						_set.savePrefSettings();
					}
				}
			}
		});
	}

	SwitchCompat ringSwitch;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		presenter = AppSettingsPresenter.getNewInstance(this, this);
		// Created first so getPresenter already returns it while super.onCreate runs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_appsettings);
		findViews();
		configureSecondLevelActivity();

		_set = SharedSettings.getInstance();
		// When the no-argument getInstance returns null, the overload taking a context is called
		// instead.
		if(_set == null) {
			_set = SharedSettings.getInstance(getBaseContext());
		}

		if (_set.AllowSoundRingTonesForAlarms)
			ringSwitch.setChecked(true);
		else
			ringSwitch.setChecked(false);

		if (_set.HideExcludedZones)
			hideExcludedZonesSwitch.setChecked(true);
		else
			hideExcludedZonesSwitch.setChecked(false);

	}

	@Override
	protected void onPause() {
		super.onPause();

		clearErrors();
	}



	@Override
	public BasePresenter getPresenter() {
		return presenter;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.switch_enable_ring:
				if(ringSwitch.isChecked()) {

				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onSave() {
		clearErrors();

	}



	@Override
	public void onSuccess() {
		clearErrors();

	}


	@Override
	public void onError(int errorType, String errorMessage) {
		toast(errorMessage);
	}

}
