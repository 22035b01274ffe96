/*
 * Lets the user pick market filters: a role, price and skill from three spinners, three sub-role
 * checkboxes enabled only for some roles, and one of three orderings chosen by buttons. All values
 * start from shared preferences; confirm saves them back and hands them to the caller as a
 * RESULT_OK Intent before finishing, while clear resets only the three spinners and their stored
 * positions. The ordering lives in a field that the button listener updates and that both the
 * confirm step and returnFilters read.
 */
package com.selvinex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.nineoldandroids.view.ViewHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.selvinex.adapters.EditFiltersSpinnerAdapter;
import com.selvinex.adapters.QualifySetupSpinnerAdapter2;
import com.selvinex.application.Core;
import com.selvinex.customcomponents.LoadingDialog;
import com.selvinex.customcomponents.TopActionbar;
import com.selvinex.util.AppHelper;

public class EditFilters extends Activity {
	private Activity activity;
	private Spinner roleSpinner, priceSpinner, skillSpinner;
	private CheckBox subrole0Check, subrole1Check, subrole2Check;
	/**
	 * 0, 1 or 2 for the three order buttons; onCreate replaces the initial 2 with the stored
	 * selectedOrdering, which also defaults to 2.
	 */
	private int ordering = 2;
	private Button orderOption1Button, orderOption2Button, orderOption3Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Core.applyLanguage();
		setContentView(R.layout.activity_edit_filters);
		Core.getTracker();
		activity = this;
		TopActionbar topActionbar = (TopActionbar) findViewById(R.id.editfilters_topbar);
		topActionbar.setViewVisibility(7, View.VISIBLE);
		topActionbar.setViewImageResource(6, R.drawable.cc_top_left_back_selector);
		topActionbar.setTopLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topActionbar.setViewVisibility(4, View.GONE);
		topActionbar.setViewVisibility(5, View.VISIBLE);
		topActionbar.setViewText(5, getString(R.string.editfilters_title));
		topActionbar.setViewVisibility(8, View.VISIBLE);
		topActionbar.setViewVisibility(3, View.VISIBLE);
		topActionbar.setViewText(3, getString(R.string.market_title));
		topActionbar.setTopInfoOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadingDialog.showInfoDialog(activity,
						getString(R.string.info_market));
			}
		});
		roleSpinner = (Spinner) findViewById(R.id.editfilters_spinner_role);
		priceSpinner = (Spinner) findViewById(R.id.editfilters_spinner_price);
		skillSpinner = (Spinner) findViewById(R.id.editfilters_spinner_skill);
		String[] spinnerValuesRole = getResources().getStringArray(
				R.array.editfilters_spinner_role);
		String[] spinnerValuesPrice = getResources().getStringArray(
				R.array.editfilters_spinner_price);
		String[] spinnerValuesSkill = getResources().getStringArray(
				R.array.editfilters_spinner_skill);
		QualifySetupSpinnerAdapter2 adapterRole = new QualifySetupSpinnerAdapter2(
				activity, spinnerValuesRole);
		EditFiltersSpinnerAdapter adapterPrice = new EditFiltersSpinnerAdapter(
				activity, spinnerValuesPrice);
		EditFiltersSpinnerAdapter adapterSkill = new EditFiltersSpinnerAdapter(
				activity, spinnerValuesSkill);
		roleSpinner.setAdapter(adapterRole);
		priceSpinner.setAdapter(adapterPrice);
		skillSpinner.setAdapter(adapterSkill);
		subrole0Check = (CheckBox) findViewById(R.id.editfilters_subrole_check_0);
		subrole1Check = (CheckBox) findViewById(R.id.editfilters_subrole_check_1);
		subrole2Check = (CheckBox) findViewById(R.id.editfilters_subrole_check_2);
		// Checkboxes are restored before the role listener is attached; once the spinner reports
		// the restored role, a role outside 4 to 8 unchecks and disables them again.
		boolean subrole0 = AppHelper.getPreferences(activity).getBoolean("filterSubrole0",
				false);
		boolean subrole1 = AppHelper.getPreferences(activity).getBoolean("filterSubrole1",
				false);
		boolean subrole2 = AppHelper.getPreferences(activity).getBoolean("filterSubrole2",
				false);
		subrole0Check.setChecked(subrole0);
		subrole1Check.setChecked(subrole1);
		subrole2Check.setChecked(subrole2);
		roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// sub-roles only apply to roles 4 to 8
				switch (position) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 9:
				case 10:
					subrole0Check.setChecked(false);
					subrole0Check.setEnabled(false);
					subrole1Check.setChecked(false);
					subrole1Check.setEnabled(false);
					subrole2Check.setChecked(false);
					subrole2Check.setEnabled(false);
					break;
				// Enabling keeps the current checks, so a role in this range shows whatever was
				// restored or ticked last; positions outside 0 to 10 match no case and leave the
				// boxes as they were.
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					subrole0Check.setEnabled(true);
					subrole1Check.setEnabled(true);
					subrole2Check.setEnabled(true);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Positions are restored after the role listener is set, so that listener also runs for
		// the stored role and sets the checkbox state to match it.
		roleSpinner.setSelection(AppHelper.getPreferences(activity).getInt(
				"filterRole", 0));
		priceSpinner.setSelection(AppHelper.getPreferences(activity).getInt(
				"filterPrice", 0));
		skillSpinner.setSelection(AppHelper.getPreferences(activity).getInt(
				"filterSkill", 0));
		Button clearButton = (Button) findViewById(R.id.editfilters_clear);
		Button confirmButton = (Button) findViewById(R.id.editfilters_confirm);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the spinners are reset; checkboxes and ordering keep their current state,
				// and moving the role to 0 makes the listener uncheck and disable the sub-role
				// boxes. commit writes the three zeros synchronously.
				roleSpinner.setSelection(0);
				priceSpinner.setSelection(0);
				skillSpinner.setSelection(0);
				AppHelper.getPreferences(activity).edit()
						.putInt("filterRole", 0)
						.putInt("filterPrice", 0)
						.putInt("filterSkill", 0).commit();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor prefs = AppHelper.getPreferences(activity).edit();
				// A disabled box is saved as false even if it shows checked, so a role outside 4
				// to 8 stores no sub-roles.
				if (subrole0Check.isEnabled()) {
					prefs.putBoolean("filterSubrole0",
							subrole0Check.isChecked());
				} else {
					prefs.putBoolean("filterSubrole0", false);
				}
				if (subrole1Check.isEnabled()) {
					prefs.putBoolean("filterSubrole1",
							subrole1Check.isChecked());
				} else {
					prefs.putBoolean("filterSubrole1", false);
				}
				if (subrole2Check.isEnabled()) {
					prefs.putBoolean("filterSubrole2",
							subrole2Check.isChecked());
				} else {
					prefs.putBoolean("filterSubrole2", false);
				}
				// apply writes in the background; returnFilters then reads the same widgets and
				// field, so the Intent carries the values just saved.
				prefs.putInt("filterRole", roleSpinner.getSelectedItemPosition())
						.putInt("filterPrice", priceSpinner.getSelectedItemPosition())
						.putInt("filterSkill", skillSpinner.getSelectedItemPosition())
						.putInt("selectedOrdering", ordering).apply();
				returnFilters();
			}
		});
		orderOption1Button = (Button) findViewById(R.id.editfilters_order_option_1);
		orderOption2Button = (Button) findViewById(R.id.editfilters_order_option_2);
		orderOption3Button = (Button) findViewById(R.id.editfilters_order_option_3);
		ordering = AppHelper.getPreferences(activity).getInt(
				"selectedOrdering", 2);
		// the selected ordering option is fully opaque, the others dimmed
		switch (this.ordering) {
		case 0:
			ViewHelper.setAlpha(orderOption1Button, 1.0f);
			ViewHelper.setAlpha(orderOption2Button, 0.6f);
			ViewHelper.setAlpha(orderOption3Button, 0.6f);
			break;
		case 1:
			ViewHelper.setAlpha(orderOption1Button, 0.6f);
			ViewHelper.setAlpha(orderOption2Button, 1.0f);
			ViewHelper.setAlpha(orderOption3Button, 0.6f);
			break;
		case 2:
			ViewHelper.setAlpha(orderOption1Button, 0.6f);
			ViewHelper.setAlpha(orderOption2Button, 0.6f);
			ViewHelper.setAlpha(orderOption3Button, 1.0f);
			break;
		// A stored value outside 0 to 2 leaves all three buttons at the alpha they had from the
		// layout.
		default:
			break;
		}
		// One listener serves all three buttons, switching on the clicked view's id; it only
		// updates ordering and the alphas, and nothing is saved until confirm.
		View.OnClickListener orderOptionsListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.editfilters_order_option_1:
					ordering = 0;
					ViewHelper.setAlpha(orderOption1Button, 1.0f);
					ViewHelper.setAlpha(orderOption2Button, 0.6f);
					ViewHelper.setAlpha(orderOption3Button, 0.6f);
					break;
				case R.id.editfilters_order_option_2:
					ordering = 1;
					ViewHelper.setAlpha(orderOption1Button, 0.6f);
					ViewHelper.setAlpha(orderOption2Button, 1.0f);
					ViewHelper.setAlpha(orderOption3Button, 0.6f);
					break;
				case R.id.editfilters_order_option_3:
					ordering = 2;
					ViewHelper.setAlpha(orderOption1Button, 0.6f);
					ViewHelper.setAlpha(orderOption2Button, 0.6f);
					ViewHelper.setAlpha(orderOption3Button, 1.0f);
					break;
				default:
					break;
				}

			}
		};
		orderOption1Button.setOnClickListener(orderOptionsListener);
		orderOption2Button.setOnClickListener(orderOptionsListener);
		orderOption3Button.setOnClickListener(orderOptionsListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	/**
	 * Sub-role extras follow the same rule as the saved preferences, e.g. with role position 2 the
	 * boxes are disabled, so subrole0 to subrole2 are all false. setResult comes before finish so
	 * the caller receives this Intent.
	 */
	private void returnFilters() {
		Intent data = new Intent();
		data.putExtra("ordering", ordering);
		data.putExtra("role", roleSpinner.getSelectedItemPosition());
		data.putExtra("price", priceSpinner.getSelectedItemPosition());
		data.putExtra("skill", skillSpinner.getSelectedItemPosition());
		if (subrole0Check.isEnabled()) {
			data.putExtra("subrole0", subrole0Check.isChecked());
		} else {
			data.putExtra("subrole0", false);
		}
		if (subrole1Check.isEnabled()) {
			data.putExtra("subrole1", subrole1Check.isChecked());
		} else {
			data.putExtra("subrole1", false);
		}
		if (subrole2Check.isEnabled()) {
			data.putExtra("subrole2", subrole2Check.isChecked());
		} else {
			data.putExtra("subrole2", false);
		}
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Language and screen tracking are reapplied each time the screen comes to the front, not
		// only on creation.
		super.onResume();
		Core.applyLanguage();
		AppHelper.trackScreen("Modifica Filtri");
	}
}
