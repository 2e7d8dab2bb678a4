/*
 * Shows the organisation's contact details and turns the free phone, web and email fields into
 * shortcuts to a dialler, browser or mail client. onCreate only binds the three clickable views.
 * Each onResume starts OAuthGetContactTask with this activity as its completion listener, and
 * onAuthGetContactTaskCompleted fills every label from the returned ContactVM. The click handlers
 * read whatever text the views hold at click time, so before the first download completes they act
 * on the layout's default text.
 */
package hac.mobile.gui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hac.mobile.R;
import hac.mobile.applogic.model.ContactVM;
import hac.mobile.applogic.network.OAuthGetContactTask;
import hac.mobile.applogic.network.OnAuthGetContactTaskCompleted;
import hac.mobile.applogic.util.DialogHelper;

public class ContactActivity extends BaseActivity implements View.OnClickListener, OnAuthGetContactTaskCompleted {

	TextView tvFreePhone = null;
	TextView tvWeb = null;
	TextView tvEmail = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.contact_activity);
		
		this.tvFreePhone = (TextView)findViewById(R.id.tv_contact_free_phone);
		this.tvWeb = (TextView)findViewById(R.id.tv_contact_web);
		this.tvEmail = (TextView)findViewById(R.id.tv_contact_email);
		
		this.tvFreePhone.setOnClickListener(this);
		this.tvWeb.setOnClickListener(this);
		this.tvEmail.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Calling super first lets BaseActivity's resume logic, which may ask NetworkHelper to
		// refresh tokens, run before the contact download starts.
		super.onResume();
		
		// Runs on every resume, so returning to this screen reloads the contact data.
		OAuthGetContactTask provider = new OAuthGetContactTask(false, this, this, getResources().getString(R.string.download_data_text));
		provider.execute();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
		case R.id.tv_contact_free_phone:
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
		    // Spaces are stripped before the tel: URI is built, e.g. "0800 1234" becomes
		    // "tel:08001234"; ACTION_DIAL only pre-fills the dialler and does not place the call.
		    callIntent.setData(Uri.parse("tel:" + ((TextView)view).getText().toString().replace(" ","")));
		    this.startActivity(callIntent);
		    break;
		case R.id.tv_contact_web:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
	        // The scheme is prepended to the displayed text, so the view must show the address
	        // without its own scheme.
	        browserIntent.setData(Uri.parse("http://" + ((TextView)view).getText().toString()));
	        this.startActivity(browserIntent);
		    break;
		case R.id.tv_contact_email:
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// EXTRA_EMAIL takes an array of recipients; here it holds the single displayed
			// address.
			i.putExtra(Intent.EXTRA_EMAIL  , new String[]{((TextView)view).getText().toString()});
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mail_subject));
			
		    // The chooser lets the user pick a mail app; if starting it throws
		    // ActivityNotFoundException, an error dialog is shown instead.
		    try {
		        startActivity(Intent.createChooser(i, getResources().getString(R.string.message_choose_mail_client)));
		    } catch (ActivityNotFoundException ex) {
		    	DialogHelper.ShowMessageDialog(this, getResources().getString(R.string.message_no_email_client), getResources().getString(R.string.message_error));
		    }
		}
	}

	@Override
	public void onAuthGetContactTaskCompleted(ContactVM contact) {
		// A null contact leaves the views unchanged, so they keep their layout defaults or the data
		// from an earlier load.
		if (contact != null){
			// These views are looked up on each callback because only the three clickable ones are
			// kept in fields; labelled values get a localized prefix, e.g. label_tel, then ": ",
			// then the number.
			TextView tvName = (TextView) findViewById(R.id.tv_contact_name);
			TextView tvDescription = (TextView) findViewById(R.id.tv_contact_description);
			TextView tvAdr1 = (TextView) findViewById(R.id.tv_contact_adr1);
			TextView tvOib = (TextView) findViewById(R.id.tv_contact_oib);
			TextView tvMb = (TextView) findViewById(R.id.tv_contact_mb);
			TextView tvPhone = (TextView) findViewById(R.id.tv_contact_phone);
			TextView tvFax = (TextView) findViewById(R.id.tv_contact_fax);
			
			tvName.setText(contact.Naziv);
			tvDescription.setText(contact.Opis);
			tvAdr1.setText(contact.Adresa);
			tvOib.setText(getResources().getString(R.string.label_oib) +": " + contact.OIB);
			tvMb.setText(getResources().getString(R.string.label_mb) +": " + contact.MaticniBroj);
			tvPhone.setText(getResources().getString(R.string.label_tel) +": " + contact.Telefon);
			tvFax.setText(getResources().getString(R.string.label_fax) +": " + contact.Telefaks);
			this.tvFreePhone.setText(contact.BesplatniTelefon);
			this.tvWeb.setText(contact.Web);
			this.tvEmail.setText(contact.Email);
		}
	}
}
