package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.activities.About;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsTheVersionOpensSocialLinksAndMailsSupport() {
		SPHelper.setGcmRegistrationId("registration-42");
		About about = Robolectric.buildActivity(About.class).setup().get();
		String contactMail = "mailto:" + about.getString(R.string.ralnelor_contact_mail);
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith("Ver."));

		about.findViewById(R.id.about_tw).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://twitter.example/#!/ExampleCompany", link.getDataString());

		about.findViewById(R.id.about_logo).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(contactMail, mail.getDataString());
		assertEquals("registration-42", mail.getStringExtra(Intent.EXTRA_TEXT));

		TextView contact = (TextView) about.findViewById(R.id.about_contact);
		((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);
		assertEquals(contactMail, shadowOf(about).getNextStartedActivity().getDataString());
	}
}
