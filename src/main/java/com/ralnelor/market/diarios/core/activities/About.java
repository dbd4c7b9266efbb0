/*
 * Shows an about screen: the activity sets the layout and an up button that closes it, and the
 * nested fragment fills in the app version, link icons and a contact line. Each link icon hands a
 * fixed web address to goToUrl, which opens it in whatever app handles it. The logo instead passes
 * the registration id stored by SPHelper to ShareUtils.sendMail, and the contact text is made
 * clickable so a tap goes to ShareUtils.gotoContactMail.
 */
package com.ralnelor.market.diarios.core.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.R;
import com.ralnelor.market.diarios.core.services.SPHelper;
import com.ralnelor.market.diarios.core.utils.DeviceHelper;
import com.ralnelor.market.diarios.core.utils.ShareUtils;
import com.ralnelor.market.diarios.core.utils.StringUtils;

public class About extends ActionBarActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);
        
        // The home icon acts as an up button; onOptionsItemSelected treats its press as a request
        // to close.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
    }   
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity instead of navigating to a parent screen, and the call still
		// falls through to the superclass.
		if (item.getItemId() == android.R.id.home) {
            finish();
		}
		return super.onOptionsItemSelected(item);
	}

    public static class AboutFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.about_fragment, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // getView() is already set here because onCreateView has returned by the time
            // onActivityCreated runs.
            TextView version = ((TextView)getView().findViewById(R.id.about_version));
            // If DeviceHelper reports version 2.3, the label reads "Ver. 2.3".
            version.setText(String.format("Ver. %s", DeviceHelper.getAppVersion(getActivity())));
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Each image below gets its own listener that only delegates to one of the go-to
            // methods of this fragment.
            super.onViewCreated(view, savedInstanceState);

            ((ImageView)getView().findViewById(R.id.about_fb)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoFacebook();
                }
            });
            ((ImageView)getView().findViewById(R.id.about_tw)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoTwitter();
                }
            });
            ((ImageView)getView().findViewById(R.id.about_lk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLinkedin();
                }
            });
            ((ImageView)getView().findViewById(R.id.about_gp)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoGooglePlus();
                }
            });
            ((ImageView)getView().findViewById(R.id.about_logo)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoRalnelor();
                }
            });

            // The same string is both shown as the text and handed to clickify together with the
            // listener that opens the contact mail.
            String text = getActivity().getString(R.string.ralnelor_contact_mail);
            TextView contact = (TextView)getView().findViewById(R.id.about_contact);
            contact.setText(text);
            StringUtils.clickify(contact, text, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity() is null once the fragment is detached, so a click arriving
                    // late does nothing instead of failing.
                    if(getActivity() != null){
                        ShareUtils.gotoContactMail(getActivity());
                    }
                }
            });
        }

        /**
         * Each link method passes one fixed address to goToUrl.
         */
        final void gotoFacebook(){
            goToUrl("http://facebook.example/pages/ExampleCompany/000000000000000");
        }

        final void gotoTwitter(){
            goToUrl("https://twitter.example/#!/ExampleCompany");
        }

        final void gotoLinkedin(){
            goToUrl("http://linkedin.example/company/example-company");
        }

        final void gotoGooglePlus(){
            goToUrl("https://plus.example/000000000000000000000/");
        }

        final void gotoRalnelor(){
            // The logo opens no page; it sends a mail carrying the registration id returned by
            // SPHelper.
            ShareUtils.sendMail(getActivity(), SPHelper.getGcmRegistrationId());
        }

        private void goToUrl (String url) {
            // ACTION_VIEW with a web URI lets the system pick an app that can show it, such as a
            // browser.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            // The viewer is started in its own task rather than on top of this activity's task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(i);
        }
    }
}
