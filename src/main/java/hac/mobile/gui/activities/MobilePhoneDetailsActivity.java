/*
 * Lets the user edit or delete one phone number's link to an account and a device, working on
 * currentENCMobitel, which setUpGUI loads from MainViewModel.CurrentENCMobilePhone. setUpGUI fills
 * the account spinner, then fills the device spinner from the chosen account, and shows the two
 * status icons and the number. Spinner selections write RacunId and ENCBroj into
 * currentENCMobitel. Saving parses the number, checks it with validateMobilePhoneData and starts
 * an async save task; its callback reports the result and calls setUpGUI again. The cancel button
 * closes a new entry, or, after a yes/no dialog, starts a delete task whose callback closes the
 * screen on success.
 */
package hac.mobile.gui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import hac.mobile.R;
import hac.mobile.applogic.adapters.ENCAccountSpinnerAdapter;
import hac.mobile.applogic.adapters.ENCDeviceSpinnerAdapter;
import hac.mobile.applogic.model.ENCAccountVM;
import hac.mobile.applogic.model.ENCDeviceVM;
import hac.mobile.applogic.model.ENCMobilePhoneVM;
import hac.mobile.applogic.model.MainViewModel;
import hac.mobile.applogic.model.SaveENCMobilePhoneResultVM;
import hac.mobile.applogic.network.OAuthDeleteENCMobilePhoneTask;
import hac.mobile.applogic.network.OAuthSaveENCMobilePhoneTask;
import hac.mobile.applogic.network.OnAuthDeleteENCMobilePhoneTaskCompleted;
import hac.mobile.applogic.network.OnAuthSaveENCMobilePhoneTaskCompleted;
import hac.mobile.applogic.util.DialogHelper;

/**
 * The activity is the listener for both spinners and the callback target for the save and delete
 * tasks.
 */
public class MobilePhoneDetailsActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener, OnAuthSaveENCMobilePhoneTaskCompleted,
		OnAuthDeleteENCMobilePhoneTaskCompleted {
	private EditText etMobitel = null;
	private ImageView ivProvjeraStanjaRacuna = null;
	private ImageView ivNadoplataKreditnomKarticom = null;

	private Spinner encRacunSpinner = null;
	private ENCAccountSpinnerAdapter encAccountSpinnerAdapter = null;

	private Spinner encUredjajSpinner = null;
	private ENCDeviceSpinnerAdapter encDeviceSpinnerAdapter = null;

	/**
	 * The entry being edited. The spinner handlers change its RacunId and ENCBroj, a successful
	 * parse on save replaces it, and every setUpGUI call reloads it from the model.
	 */
	private ENCMobilePhoneVM currentENCMobitel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_phone_details_activity);

		this.etMobitel = (EditText) findViewById(R.id.etMobitel);
		this.ivProvjeraStanjaRacuna = (ImageView) findViewById(R.id.ivProvjeraStanjaRacunaValue);
		this.ivNadoplataKreditnomKarticom = (ImageView) findViewById(R.id.ivNadoplataKreditnomKarticomValue);

		setUpGUI();
	}

	private void setUpGUI() {
		// Because setUpGUI also runs after each save callback, this reload replaces any spinner
		// choices that were not saved.
		this.currentENCMobitel = MainViewModel.getInstance().CurrentENCMobilePhone
				.getCopy();

		try {
			ENCAccountVM selectedAcc = null;
			int pos = 0;

			// RACUNI ENC

			// get spinner object from layout resource
			this.encRacunSpinner = (Spinner) findViewById(R.id.sp_enc_account);

			// get data array - for adapter
			ENCAccountVM[] itemsArrayRacuni = MainViewModel.getInstance()
					.getENCAccountsArray(false);
			// create array adapter with data to be displayed
			this.encAccountSpinnerAdapter = new ENCAccountSpinnerAdapter(this,
					0, itemsArrayRacuni);
			// set array adapter to spinner
			this.encRacunSpinner.setAdapter(this.encAccountSpinnerAdapter);
			// set listener
			this.encRacunSpinner.setOnItemSelectedListener(this);

			// A stored account is found by RacunId in the ENCAccounts map, and its adapter
			// position is selected.
			if (currentENCMobitel.RacunId != null) {
				selectedAcc = MainViewModel.getInstance().ENCAccounts
						.get(currentENCMobitel.RacunId);
				pos = this.encAccountSpinnerAdapter.getPosition(selectedAcc);
				this.encRacunSpinner.setSelection(pos);
			} else {
				// With no account, the selection is set to one past the last account index. For
				// example, with 3 accounts the position is 3. The selection handlers act only when
				// the position is below the adapter's count.
				this.encRacunSpinner.setSelection(itemsArrayRacuni.length);
			}

			// UREDJAJI ENC

			// get spinner object from layout resource
			this.encUredjajSpinner = (Spinner) findViewById(R.id.sp_enc_device);

			// get data array - for adapter
			ENCDeviceVM[] itemsArrayUredjaji = null;
			// With no known account the device spinner gets an empty array, so no device can be
			// chosen until an account is selected.
			if (selectedAcc != null) {
				itemsArrayUredjaji = selectedAcc.getENCDevicesArray(false);
			} else {
				itemsArrayUredjaji = new ENCDeviceVM[0];
			}

			// create array adapter with data to be displayed
			this.encDeviceSpinnerAdapter = new ENCDeviceSpinnerAdapter(this,
					0, itemsArrayUredjaji);
			// set array adapter to spinner
			this.encUredjajSpinner.setAdapter(this.encDeviceSpinnerAdapter);
			// set listener
			this.encUredjajSpinner.setOnItemSelectedListener(this);

			// The device is looked up only in the selected account's ENCDevices map, keyed by
			// ENCBroj.
			if (selectedAcc != null && currentENCMobitel.ENCBroj != null) {
				ENCDeviceVM selectedDevice = selectedAcc.ENCDevices
						.get(currentENCMobitel.ENCBroj);
				pos = this.encDeviceSpinnerAdapter.getPosition(selectedDevice);
				this.encUredjajSpinner.setSelection(pos);
			} else {
				// With no account or no device, the same past-end position is used as for the
				// account spinner. For an empty array that is position 0.
				this.encUredjajSpinner.setSelection(itemsArrayUredjaji.length);
			}
			
			// Each flag picks the enabled or the disabled drawable as the icon background.
			if(currentENCMobitel.provjeraStanjaRacuna()) {
				ivProvjeraStanjaRacuna.setBackgroundResource(R.drawable.enabled_symbol);
			} else {
				ivProvjeraStanjaRacuna.setBackgroundResource(R.drawable.disabled_symbol);
			}

			if(currentENCMobitel.StatusKartica) {
				ivNadoplataKreditnomKarticom.setBackgroundResource(R.drawable.enabled_symbol);
			} else {
				ivNadoplataKreditnomKarticom.setBackgroundResource(R.drawable.disabled_symbol);
			}

			if (currentENCMobitel.Mobitel != null)
				etMobitel.setText(currentENCMobitel.Mobitel);
			else
				etMobitel.setText("");

		} catch (Exception exc) {
			// An exception here only prints a stack trace. Any views not yet set up in this block
			// stay as they were.
			exc.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The save button flow: parse, then validate, then the async save. Each failing step shows its
	 * own dialog and stops there.
	 */
	public void onTitleBarSaveMobilePhoneClick(View view) {
		// A null result means the typed text is not a valid number. A non-null result becomes the
		// working entry, carrying the spinner choices from currentENCMobitel.
		ENCMobilePhoneVM parsedENCMobitel = ENCMobilePhoneVM
				.parseMobilePhone(this.etMobitel.getText().toString(),
						currentENCMobitel);

		if (parsedENCMobitel == null) {
			DialogHelper.ShowMessageDialog(
					this,
					getResources().getString(
							R.string.message_invalid_mobile_phone),
					getResources().getString(R.string.message_error));
		} else {
			this.currentENCMobitel = parsedENCMobitel;

			// validateMobilePhoneData shows its own error dialogs, so a false result needs no
			// further message here.
			if (validateMobilePhoneData()) {
				OAuthSaveENCMobilePhoneTask provider = new OAuthSaveENCMobilePhoneTask(
						this.currentENCMobitel,
						this,
						this,
						this.getResources().getString(R.string.save_data_text));
				provider.execute();
			}
		}
	}

	/**
	 * Requires non-blank number text, an account and a device. It then rejects a number already
	 * used by any other entry (a different MobitelId). It also rejects a device already linked to
	 * two or more other entries. Example: if entries A and B use device D, saving C with D counts
	 * 2 and is refused, while saving A counts only B and passes.
	 */
	private Boolean validateMobilePhoneData() {
		Boolean ret = true;
		Boolean mobilePhoneExists = true;
		Boolean encAccountExists = true;
		Boolean encDeviceExists = true;

		// The raw field text is checked here; the duplicate check below uses the parsed number.
		String mobitel = this.etMobitel.getText().toString();

		if (mobitel == null || mobitel.trim().equals("")) {
			mobilePhoneExists = false;
		}

		if (this.currentENCMobitel.RacunId == null) {
			encAccountExists = false;
		}

		if (this.currentENCMobitel.ENCBroj == null) {
			encDeviceExists = false;
		}

		if (mobilePhoneExists && encAccountExists && encDeviceExists) {
			int encDevicesCount = 0;
			ENCMobilePhoneVM existingENCDevice = null;

			for (ENCMobilePhoneVM mb : MainViewModel.getInstance().ENCMobilePhones
					.values()) {
				if (mb.Mobitel != null) {
					// The stored number is trimmed before it is compared with the parsed number.
					if (mb.Mobitel.trim().equals(
							this.currentENCMobitel.Mobitel)
							&& !mb.MobitelId
									.equals(this.currentENCMobitel.MobitelId)) {
						encDevicesCount++;
						existingENCDevice = mb;
						// The loop stops at the first clash, so the count is 0 or 1 and
						// existingENCDevice is the clashing entry.
						break;
					}
				}
			}

			if (encDevicesCount >= 1) {
				// When the clashing entry has a device, the message names that device as well as
				// the number.
				if (existingENCDevice != null && existingENCDevice.ENCBroj != null) {
					DialogHelper.ShowMessageDialog(
							this,
							String.format(getResources()
									.getString(
											R.string.message_too_many_enc_devices_per_mobile_phone),
									this.currentENCMobitel.Mobitel, existingENCDevice.ENCBroj),
							getResources().getString(R.string.message_error));
				} else {
					DialogHelper.ShowMessageDialog(
							this,
							String.format(
									getResources()
											.getString(
													R.string.message_too_many_enc_devices_per_mobile_phone_1),
									this.currentENCMobitel.Mobitel),
							getResources().getString(R.string.message_error));
				}
				ret = false;
				return ret;
			}

			// The count is reset so the device check counts only entries sharing ENCBroj.
			encDevicesCount = 0;

			for (ENCMobilePhoneVM mb : MainViewModel.getInstance().ENCMobilePhones
					.values()) {
				if (mb.ENCBroj != null) {
					if (mb.ENCBroj.equals(this.currentENCMobitel.ENCBroj)
							&& !mb.MobitelId
									.equals(this.currentENCMobitel.MobitelId)) {
						encDevicesCount++;
					}
				}
			}

			// Two other entries on the same device is the limit, so a third is refused.
			if (encDevicesCount >= 2) {
				DialogHelper.ShowMessageDialog(
						this,
						String.format(
								getResources()
										.getString(
												R.string.message_too_many_mobile_phones_per_enc_device),
								this.currentENCMobitel.ENCBroj),
						getResources().getString(R.string.message_error));
				ret = false;
				return ret;
			}

		} else {
			DialogHelper.ShowMessageDialog(this,
					getResources().getString(R.string.message_incomplete_data),
					getResources().getString(R.string.message_error));
			ret = false;
			return ret;
		}

		return ret;
	}

	/**
	 * The cancel button also deletes when the entry already has a MobitelId.
	 */
	public void onTitleBarCancelMobilePhoneClick(View view) {
		// if mobile phone is new - without MobitelId - just quit from activity
		if (this.currentENCMobitel.MobitelId == null) {
			this.finish();
		} else {	// if mobile phone exists - delete it after confirmation
			DialogHelper.ShowYesNoDialog(this,
					getResources().getString(R.string.delete_mobile_phone_text),
					getResources().getString(R.string.delete_mobile_phone_title),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.dismiss();
							
							// Any button other than the negative one starts the delete.
							if(id != DialogInterface.BUTTON_NEGATIVE) {
								OAuthDeleteENCMobilePhoneTask provider = new OAuthDeleteENCMobilePhoneTask(
										currentENCMobitel,
										MobilePhoneDetailsActivity.this,
										MobilePhoneDetailsActivity.this,
										getResources().getString(R.string.delete_data_text));
								provider.execute();
							}
						}
					});
		}
	}

	/**
	 * Both spinners share this listener, so the view id decides which handler runs.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.sp_enc_account:
			onSpinnerENCRacunItemSelected(parent, view, position, id);
			break;
		case R.id.sp_enc_device:
			onSpinnerENCUredjajItemSelected(parent, view, position, id);
			break;
		default:
			break;

		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}

	/**
	 * Rebuilds the device spinner from the chosen account's devices. A different account is stored
	 * and its device cleared. When it fires for the account already stored, as it can after
	 * setUpGUI selects it, the stored device is selected again instead of being cleared.
	 */
	private void onSpinnerENCRacunItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		if (position < parent.getAdapter().getCount()) {
			ENCAccountVM selectedItem = (ENCAccountVM) parent.getAdapter()
					.getItem(position);

			ENCDeviceVM[] itemsArrayUredjaji = null;
			itemsArrayUredjaji = selectedItem.getENCDevicesArray(false);

			this.encDeviceSpinnerAdapter = new ENCDeviceSpinnerAdapter(this,
					0, itemsArrayUredjaji);
			// set array adapter to spinner
			this.encUredjajSpinner.setAdapter(this.encDeviceSpinnerAdapter);
			// set listener
			this.encUredjajSpinner.setOnItemSelectedListener(this);
			// The past-end position leaves no device shown until the branch below or the user
			// selects one.
			this.encUredjajSpinner.setSelection(itemsArrayUredjaji.length);

			if (this.currentENCMobitel != null) {
				if (this.currentENCMobitel.RacunId == null
						|| !this.currentENCMobitel.RacunId
								.equals(selectedItem.RacunId)) {
					this.currentENCMobitel.RacunId = selectedItem.RacunId;
					this.currentENCMobitel.ENCBroj = null;
				} else if (this.currentENCMobitel.ENCBroj != null
						&& !this.currentENCMobitel.ENCBroj.trim().equals("")) {
					// get device from selected account
					ENCDeviceVM selectedDevice = selectedItem.ENCDevices
							.get(this.currentENCMobitel.ENCBroj);
					int pos = this.encDeviceSpinnerAdapter
							.getPosition(selectedDevice);
					this.encUredjajSpinner.setSelection(pos);
				}
			}

		}
	}

	private void onSpinnerENCUredjajItemSelected(AdapterView<?> parent,
			View view, int position, long id) {
		// Positions at or past the count, such as the past-end default, leave ENCBroj unchanged.
		if (position < parent.getAdapter().getCount()) {
			ENCDeviceVM selectedItem = (ENCDeviceVM) parent.getAdapter().getItem(
					position);

			this.currentENCMobitel.ENCBroj = selectedItem.ENCBroj;
		}
	}

	/**
	 * Shows success if the result carries mobilePhone, otherwise a failure dialog. A non-"0"
	 * ErrorCode adds a second dialog. Code "2" with a non-blank VezanoNaDrugiRacunId names that
	 * other account; any other code repeats the generic failure. Code "2" with a blank id adds
	 * nothing.
	 */
	public void onAuthSaveENCMobilePhoneTaskCompleted(
			SaveENCMobilePhoneResultVM result) {
		if(result != null && result.mobilePhone != null) {
			DialogHelper.ShowMessageDialog(
					this,
					getResources().getString(
							R.string.save_data_success),
							getResources().getString(R.string.message_success));
		} else {
			DialogHelper.ShowMessageDialog(
					this,
					getResources().getString(
							R.string.save_data_fail),
							getResources().getString(R.string.message_error));
		}
		if(result != null && !result.ErrorCode.equals("0")) {
			if (result.ErrorCode.equals("2")) {
				if (result.VezanoNaDrugiRacunId != null
						&& !result.VezanoNaDrugiRacunId.trim()
								.equals("")) {
					DialogHelper.ShowMessageDialog(
							this,
							String.format(
									getResources()
											.getString(
													R.string.save_mobile_phone_fail_connected_to_other_account),
									result.VezanoNaDrugiRacunId),
							getResources().getString(R.string.message_error));
				}
			} else {
				DialogHelper.ShowMessageDialog(
						this,
						getResources().getString(
								R.string.save_data_fail),
						getResources().getString(R.string.message_error));
			}
		}
		// Reloads the screen from MainViewModel whatever the result, so unsaved edits are dropped.
		setUpGUI();
	}

	@Override
	public void onAuthDeleteENCMobilePhoneTaskCompleted(ENCMobilePhoneVM mobilePhone) {
		// A null entry means the delete failed; the screen stays open for another try.
		if(mobilePhone == null)	{	// delete failed
			DialogHelper.ShowMessageDialog(this,
					getResources().getString(
							R.string.delete_data_fail),
					getResources().getString(R.string.message_error));
		} else {
			this.finish();
		}
	}
}
