/*
 * A fragment that adds, edits or deletes a single contact through ApiService. newInstance stores
 * the contact and an add flag in the arguments, onCreate reads them back, and createContentView
 * fills the form and wires the save and delete buttons to submitContact. submitContact either asks
 * to confirm a delete or checks every field, then starts a SaveContactTask that calls the API off
 * the main thread. On success the task's onPostExecute navigates back and updates the entry in
 * MyContactsFragment. Each new submit and onStop cancel the previous task first.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.aldevex.IdResources;
import com.aldevex.LayoutResources;
import com.aldevex.StringResources;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.ApiService;
import com.aldevex.apis.IMraContact;
import com.aldevex.events.NotificationEventBus;
import com.aldevex.tasks.TaskUtils;
import com.aldevex.util.EmailUtils;
import com.aldevex.util.PhoneUtils;
import com.aldevex.util.SoftKeyboardPadding;
import com.aldevex.views.ContactMenuOption;

public class ContactEditFragment extends
		BaseContactFragment<IMraContact> {

	/**
	 * Class simple name, returned by getFragmentTag.
	 */
	public static final String TAG = ContactEditFragment.class.getSimpleName();
	
	/**
	 * True when the arguments held no contact or one with an empty id; the task then calls
	 * addContact instead of updateContact, and the delete button stays hidden.
	 */
	protected boolean addContact;
	protected IMraContact contact;
	/**
	 * Latest save or delete task; cancelled before a replacement is started and again in onStop.
	 */
	protected SaveContactTask saveTask;

	@Override
	public void closeActivity() {
		// Posts the default menu selection on the event bus instead of finishing the activity.
		NotificationEventBus.post(ContactMenuOption.SELECT_DEFAULT);
	}

	/**
	 * Runs one add, update or delete API call in the background and returns any exception as its
	 * result, so onPostExecute can report it on the main thread instead of it escaping the worker
	 * thread.
	 */
	class SaveContactTask extends
			AsyncTask<String, Void, Exception> {

		private boolean isDelete = false;
		private String contactId;
		/**
		 * Contact returned by add or update; stays null for a delete.
		 */
		private IMraContact contact;
		private ProgressDialog progressDialog;

		public SaveContactTask(String id, boolean delete) {
			this.contactId = id;
			this.isDelete = delete;
		}

		@Override
		protected Exception doInBackground(final String... args) {
			try {
				final ApiService api = ApiService.getInstance();
				String fName, lName, email, home, work, cell;
				if (isDelete) {
					api.deleteContact(contactId);
				} else {
					fName = args[0];
					lName = args[1];
					email = args[2];
					// Phone numbers are normalized here, after validation in submitContact has
					// already run on the raw text.
					home = PhoneUtils.normalizePhoneNumber(args[3]);
					work = PhoneUtils.normalizePhoneNumber(args[4]);
					cell = PhoneUtils.normalizePhoneNumber(args[5]);
					// Reads the outer fragment's flag when the task runs, not when it was created.
					if (addContact) {
						this.contact = api.addContact(fName, lName, email, home, work, cell);
						HsAnalytics.trackEvent("mls integration", "add contact");
					} else {
						this.contact = api.updateContact(contactId, fName, lName, email, home, work, cell);
						HsAnalytics.trackEvent("mls integration", "edit contact");
					}
				}
				// A null result means success.
				return null;
			} catch (final Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			showError(result);
			if (result == null && isDelete) {
				// A deleted contact leaves its details and goes from the list.
				final FragmentManager manager = getFragmentManager();
				FragmentNavigator.popBackStackTo(manager, ContactDetailsFragment.TAG);
				MyContactsFragment myContactsFragment = (MyContactsFragment) FragmentNavigator
						.findFragment(manager, MyContactsFragment.TAG);
				if (myContactsFragment != null) {
					myContactsFragment.removeContact(contactId);
				}
			}
			else if (result == null) {
				final FragmentManager manager = getFragmentManager();
				// Add closes this screen and edit pops back to the details screen.
				if (addContact) {
					dismissOrPop();
				}
				else if (!isDelete) {
					FragmentNavigator.popBackStackTo(manager, ContactDetailsFragment.TAG);
				}

				MyContactsFragment myContactsFragment = (MyContactsFragment) FragmentNavigator
						.findFragment(manager, MyContactsFragment.TAG);
				if (myContactsFragment != null) {
					myContactsFragment.updateContact(this.contact);
				}
					
				// Opens details for the contact returned by the API, not for the one passed in
				// through the arguments.
				FragmentNavigator.showFragment(manager, ContactDetailsFragment
							.newInstance(contact, false));
			}
			// Runs on success and on failure.
			checkSession(result);
		}

		@Override
		protected void onCancelled(Exception result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			if (getActivity() != null) {
				progressDialog = ProgressDialog
						.show(getActivity(), "",
								isDelete ? getStringOrNull(StringResources.deleting_contact)
										: getStringOrNull(StringResources.saving_contact));
			}
		}
	}

	/**
	 * Inflated layout; every field helper looks views up in it, so they work only after
	 * createContentView has run.
	 */
	private View rootView;

	/**
	 * The add flag is set for a null contact or an empty id, so a contact with id "" opens in add
	 * mode.
	 */
	public static ContactEditFragment newInstance(
			final IMraContact con) {
		final ContactEditFragment rvalue = new ContactEditFragment();
		final Bundle params = new Bundle();
		params.putParcelable("com.aldevex.CONTACT", con);
		params.putBoolean("add_contact", (con == null || TextUtils.isEmpty(con.getId())));
		rvalue.setArguments(params);
		return rvalue;
	}

	private void setFieldError(final int viewId,
			final String error) {
		// A missing view is ignored; a null error turns off the error display.
		final TextInputLayout il = (TextInputLayout) rootView.findViewById(viewId);
		if (il != null) {
			il.setErrorEnabled(error != null);
			il.setError(error);
		}
	}

	private void clearFieldError(final int viewId) {
		setFieldError(viewId, null);
	}

	private void setFieldText(final int viewId,
			final String text) {
		final TextView field = (TextView) rootView.findViewById(viewId);
		if (field != null) {
			field.setText(text);
		}
	}

	/**
	 * Returns trimmed text, or "" when the view is missing, so a field holding only spaces counts
	 * as empty.
	 */
	private String getFieldText(final int viewId) {
		String email = "";
		final TextView fieldTv = (TextView) rootView.findViewById(viewId);
		if (fieldTv != null && fieldTv.getText() != null) {
			email = fieldTv.getText().toString().trim();
		}
		return email;
	}

	private boolean isNonEmpty(final String text) {
		return !TextUtils.isEmpty(text);
	}

	private boolean isValidEmail(final String text) {
		final ApiService api = ApiService.getInstance();
		// When the API requires an email it must be valid; otherwise "" also passes.
		return (api.isEmailRequired()) ? EmailUtils.isValidEmail(text)
				: TextUtils.isEmpty(text) || EmailUtils.isValidEmail(text);
	}

	private boolean isValidPhone(final String text) {
		// An empty number passes, so phones are optional here; the at-least-one rule is applied in
		// submitContact.
		return TextUtils.isEmpty(text) || PhoneUtils.isValidPhoneNumber(text, true);
	}

	@Override
	protected View createContentView(
			final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutResources.fragment_edit_contact,
				container, false);
		// The id is captured once for both click handlers; it is "" when there is no contact.
		final String id = (contact != null) ? contact.getId() : "";
		// Fields are prefilled only when editing.
		if (contact != null && !addContact) {
			setFieldText(IdResources.first_name_field, contact.getFirstName());
			setFieldText(IdResources.last_name_field,
					contact.getLastName());
			setFieldText(IdResources.email_field, contact.getEmailAddress());
			setFieldText(IdResources.phone_home_field,
					contact.getPrimaryPhone());
			setFieldText(IdResources.phone_work_field,
					contact.getOfficePhone());
			setFieldText(IdResources.phone_cell_field, contact.getCellPhone());
		}

		final TextView title = (TextView) rootView.findViewById(IdResources.edit_contact_title);
		if (title != null) {
			// getLayoutId supplies the add or edit title string.
			title.setText(getLayoutId());
		}

		final View submit = rootView.findViewById(IdResources.btn_save_contact);
		if (submit != null) {
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					submitContact(id, false);
				}
			});
		}
		// Delete is offered only when editing and when the API allows deletion.
		if (!addContact && ApiService.getInstance().canDeleteContacts()) {
			final View delete = rootView.findViewById(IdResources.btn_delete_contact);
			if (delete != null) {
				delete.setVisibility(View.VISIBLE);
				delete
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								submitContact(id, true);
							}
						});
			}
		}
		return rootView;
	}

	// Returns the title string resource for adding or editing a contact
	@Override
	public int getLayoutId() {
		if (getArguments() != null) {
			// Sets addContact from the arguments itself, so the result does not depend on onCreate
			// having stored it.
			addContact = getArguments().getBoolean("add_contact");
		}
		return addContact ? StringResources.contact_add_agent : StringResources.contact_edit_agent;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.contact = getArguments().getParcelable("com.aldevex.CONTACT");
			addContact = getArguments().getBoolean("add_contact");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling makes the task run onCancelled instead of onPostExecute, so no navigation
		// happens after the screen stops.
		TaskUtils.cancel(saveTask, true);
		SoftKeyboardPadding.hideKeyboard(rootView);
	}

	@Override
	public void reload() {
		// Resubmits the current form as a save, with the contact's id or null.
		submitContact((contact != null ? contact.getId() : null), false);
	}

	/**
	 * Every field is checked, not just up to the first failure, so all errors show at once, and
	 * each field that passes has its old error cleared.
	 */
	protected void submitContact(final String id,
			boolean delete) {
		String fName = getFieldText(IdResources.first_name_field);
		String lName = getFieldText(IdResources.last_name_field);
		String email = getFieldText(IdResources.email_field);
		String phoneHome = getFieldText(IdResources.phone_home_field);
		String phoneWork = getFieldText(IdResources.phone_work_field);
		String phoneCell = getFieldText(IdResources.phone_cell_field);
		boolean hasInvalidField = false;

		SoftKeyboardPadding.hideKeyboard(rootView);
		// Any earlier task is cancelled before the delete dialog or the validation runs.
		TaskUtils.cancel(saveTask, true);

		if (delete) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			alertBuilder.setTitle("Delete Contact?");
			alertBuilder.setMessage("Are you sure you want to delete " + fName + " " + lName +
					" from your contacts list? This action cannot be undone.");

			alertBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The task starts only on Confirm; Cancel just closes the dialog.
					saveTask = new SaveContactTask(id, true);
					saveTask.execute();
					HsAnalytics.trackEvent("mls integration", "delete contact");
				}
			});
			alertBuilder.setNegativeButton("Cancel", null);
			alertBuilder.show();
			// A delete skips field validation.
			return;
		}

		if (!isNonEmpty(fName)) {
			setFieldError(IdResources.first_name_wrapper, "First name is required");
			hasInvalidField = true;
		}
		else {
			clearFieldError(IdResources.first_name_wrapper);
		}

		if (!isNonEmpty(lName)) {
			setFieldError(IdResources.last_name_wrapper, "Last name is required");
			hasInvalidField = true;
		}
		else {
			clearFieldError(IdResources.last_name_wrapper);
		}

		if (!isValidEmail(email)) {
			setFieldError(IdResources.email_wrapper, "Email address isn't valid");
			hasInvalidField = true;
		}
		else {
			clearFieldError(IdResources.email_wrapper);
		}

		// Becomes true when at least one phone is both valid and non-empty; for example home ""
		// with a valid work number gives true.
		boolean hasValidPhone = false;
		if (!isValidPhone(phoneHome)) {
			setFieldError(IdResources.phone_home_wrapper, "Phone number isn't valid");
			hasInvalidField = true;
		}
		else {
			hasValidPhone |= !TextUtils.isEmpty(phoneHome);
			clearFieldError(IdResources.phone_home_wrapper);
		}
		if (!isValidPhone(phoneWork)) {
			setFieldError(IdResources.phone_work_wrapper, "Phone number isn't valid");
			hasInvalidField = true;
		}
		else {
			hasValidPhone |= !TextUtils.isEmpty(phoneWork);
			clearFieldError(IdResources.phone_work_wrapper);
		}
		if (!isValidPhone(phoneCell)) {
			setFieldError(IdResources.phone_cell_wrapper, "Phone number isn't valid");
			hasInvalidField = true;
		}
		else {
			hasValidPhone |= !TextUtils.isEmpty(phoneCell);
			clearFieldError(IdResources.phone_cell_wrapper);
		}

		// When the API requires a phone and none was entered, a general error is shown, since no
		// single field is at fault.
		if (!hasValidPhone && ApiService.getInstance().isPhoneRequired()) {
			showErrorText("At least one phone number is required to add a new contact.", false);
			hasInvalidField = true;
		}

		if (!hasInvalidField) {
			saveTask = new SaveContactTask(id, false);
			// Arguments follow the order doInBackground reads them in.
			saveTask.execute(fName, lName, email,
					phoneHome, phoneWork, phoneCell);
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public int getPlainContainerId() {
		return IdResources.user_account_fragment_container;
	}

	@Override
	public void registerWithHost() {
		registerCallbacks(this);
	}
}
