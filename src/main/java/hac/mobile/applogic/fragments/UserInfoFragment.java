/*
 * Shows the user's profile in editable text fields and reads it back. Creating the view binds the
 * fields and starts a background task whose completion callback fills them. getUserInfoFromView
 * later builds a fresh UserInfoVM from whatever the fields then hold, so onCreateView must have
 * run first.
 */
package hac.mobile.applogic.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import hac.mobile.R;
import hac.mobile.applogic.model.UserInfoVM;
import hac.mobile.applogic.network.OAuthGetUserInfoTask;
import hac.mobile.applogic.network.OnAuthGetUserInfoTaskCompleted;

public class UserInfoFragment extends Fragment implements OnAuthGetUserInfoTaskCompleted {

    /**
     * Public, and null until onCreateView binds them from the inflated layout.
     */
    public EditText etIme = null;
    public EditText etPrezime = null;
    public EditText etEmail = null;
    public EditText etAdresa = null;
    public EditText etPostanskiBroj = null;
    public EditText etGrad = null;
    public EditText etTelefon = null;
    public EditText etMobitel = null;

    private View fragmentView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.user_info_fragment, container, false);

        etIme = (EditText) fragmentView.findViewById(R.id.etIme);
        etPrezime = (EditText) fragmentView.findViewById(R.id.etPrezime);
        etEmail = (EditText) fragmentView.findViewById(R.id.etEmail);
        etAdresa = (EditText) fragmentView.findViewById(R.id.etAdresa);
        etPostanskiBroj = (EditText) fragmentView.findViewById(R.id.etPostanskiBroj);
        etGrad = (EditText) fragmentView.findViewById(R.id.etGrad);
        etTelefon = (EditText) fragmentView.findViewById(R.id.etTelefon);
        etMobitel = (EditText) fragmentView.findViewById(R.id.etMobitel);

        //first load user info
        OAuthGetUserInfoTask provider = new OAuthGetUserInfoTask(true,
                getActivity(),
                this,
                getResources().getString(R.string.download_data_text));
        // The fields stay empty until the task's callback delivers a non-null result, and a null
        // result leaves them as they are.
        provider.execute();

        return fragmentView;
    }

    @Override
    public void onAuthGetUserInfoTaskCompleted(UserInfoVM userInfo) {
        if(userInfo != null) {
            showUserInfo(userInfo);
        }
    }

    public void showUserInfo(UserInfoVM userInfo) {
        // If the fields are not yet bound or a value cannot be set, the exception is caught and
        // only logged, so some fields may already be filled.
        try {
            etIme.setText(userInfo.Ime);
            etPrezime.setText(userInfo.Prezime);
            etEmail.setText(userInfo.Email);
            etAdresa.setText(userInfo.Adresa);
            etPostanskiBroj.setText(String.valueOf(userInfo.PostanskiBroj));
            etGrad.setText(userInfo.Mjesto);
            etTelefon.setText(userInfo.Telefon);
            etMobitel.setText(userInfo.Mobitel);

        } catch (Exception ex) {
            Log.e("UserInfoFragment", "onAuthGetUserInfoTaskCompleted - error");
            ex.printStackTrace();
        }
    }

    public UserInfoVM getUserInfoFromView() {
        // A new object is built on each call, and fields with no matching view, such as PartnerID,
        // keep the defaults of the UserInfoVM constructor.
        UserInfoVM ui = new UserInfoVM();
        ui.Ime = etIme.getText().toString();
        ui.Prezime = etPrezime.getText().toString();
        ui.Email = etEmail.getText().toString();
        ui.Adresa = etAdresa.getText().toString();
        // Integer.parseInt throws NumberFormatException when the postal code field is empty or not
        // a plain integer, for example "10 000". Nothing here catches it, so it reaches the
        // caller.
        ui.PostanskiBroj = Integer.parseInt(etPostanskiBroj.getText().toString());
        ui.Mjesto = etGrad.getText().toString();
        ui.Telefon = etTelefon.getText().toString();
        ui.Mobitel = etMobitel.getText().toString();

        return ui;
    }
}
