/*
 * Robolectric test that reaches About through the home button of Favorites, checks the social
 * buttons' layout and the version label, then taps each link and reads back the intent Robolectric
 * records in place of starting it. homeButton finds the action bar's up button by its content
 * description and, being package-visible, can be used by other tests in this package.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ralnelor.market.diarios.core.activities.About;
import com.ralnelor.market.diarios.core.activities.Favorites;
import com.ralnelor.market.diarios.core.services.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * The About screen and its links, on a phone 360dp wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AboutTest {

	@Before
	public void startService() {
		webservice.ServiceReplacement.startOnce(8089);
	}

	@Test
	public void homeButtonOpensAboutWhichShowsTheVersionOpensSocialLinksMailsSupportAndClosesByItsHomeButton() {
		// Stored first so the mail started from the logo carries this id as its body text.
		SPHelper.setGcmRegistrationId("registration-42");
		Favorites favorites = Robolectric.buildActivity(Favorites.class).setup().get();
		homeButton(favorites).performClick();
		// getNextStartedActivity consumes the recorded intent, so each later call returns the one
		// after it.
		Intent started = shadowOf(favorites).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());

		About about = Robolectric.buildActivity(About.class, started).setup().get();
		View googlePlus = about.findViewById(R.id.about_gp);
		// The about_fb and about_gp buttons must have the same width, and about_gp must end inside
		// its parent's width.
		assertEquals(about.findViewById(R.id.about_fb).getWidth(), googlePlus.getWidth());
		assertTrue(googlePlus.getRight() <= ((View) googlePlus.getParent()).getWidth());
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

		// The contact text must hold a ClickableSpan, like the ones StringUtils.clickify adds;
		// calling the first one directly must start the same mailto intent as the logo.
		TextView contact = (TextView) about.findViewById(R.id.about_contact);
		((Spanned) contact.getText()).getSpans(0, contact.length(), ClickableSpan.class)[0].onClick(contact);
		assertEquals(contactMail, shadowOf(about).getNextStartedActivity().getDataString());

		homeButton(about).performClick();
		// The home button on About finishes it rather than starting another screen.
		assertTrue(about.isFinishing());
	}

	/** The action bar's home (navigation) button, found as a shown view with appcompat's "Navigate up" text. */
	static View homeButton(Activity activity) {
		ArrayList<View> shown = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(shown,
				activity.getString(android.support.v7.appcompat.R.string.abc_action_bar_up_description),
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one shown view may carry the up description; otherwise the test fails here
		// instead of clicking the wrong view.
		assertEquals(1, shown.size());
		return shown.get(0);
	}
}
