/*
 * Checks the suggest-a-quote form against a local SMTP server. setUp reroutes HTTP and answers the
 * app's one connectivity request on that port. It then starts the SMTP server on a free port,
 * points GMailSender at it through system properties, adds a device account, and only then builds
 * the form. send fills both fields and taps add; the tests then check the toast, the form and the
 * mail that arrived.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.EditText;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/** Job 19: a suggested quote goes by mail, through GMailSender, to an SMTP server here. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	private GreenMail smtp;
	private ServerSocket web;
	private SugerirCita form;

	@Before
	public void setUp() throws Exception {
		Harness.pointAtThisMachine();
		// The connectivity check gets what a real network gives it: a redirect, a moment later.
		web = new ServerSocket(Harness.port, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try (Socket check = web.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(check.getInputStream()));
				// Reads header lines until the blank line that ends the request.
				while (!request.readLine().isEmpty()) {
				}
				Thread.sleep(500);
				check.getOutputStream().write("HTTP/1.1 302 Found\r\nContent-Length: 0\r\n\r\n".getBytes());
			} catch (Exception e) {
			}
		}).start();
		// Port 0 asks for any free port. Authentication is off, so the login that GMailSender
		// sends is not checked.
		smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		smtp.start();
		System.setProperty("gmailsender.host", "127.0.0.1");
		// Any port other than 465 makes GMailSender turn SSL off, which matches this plain SMTP
		// server.
		System.setProperty("gmailsender.port", String.valueOf(smtp.getSmtp().getPort()));
		// The test expects the thanks mail to go to this account's name.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("reader@mail.example", "com.google"));
		// The form is built after the properties are set, because GMailSender reads them in its
		// constructor.
		form = Robolectric.buildActivity(SugerirCita.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// Closing the socket also ends a thread still waiting in accept; the exception that causes
		// is swallowed.
		web.close();
		smtp.stop();
	}

	private void send(String cita, String autor) {
		((EditText) form.findViewById(R.id.eTaddCita)).setText(cita);
		((EditText) form.findViewById(R.id.eTAutor)).setText(autor);
		form.findViewById(R.id.btaddcita).performClick();
	}

	@Test
	public void suggestionGoesToAppAndThanksGoToAccount() throws Exception {
		send("Sigue adelante.", "Ana");
		assertEquals(form.getString(R.string.gracias), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) form.findViewById(R.id.eTaddCita)).getText().toString());
		// Waits up to 10 s for both the suggestion and the thanks to arrive.
		assertTrue(smtp.waitForIncomingEmail(10000, 2));
		MimeMessage suggestion = null, thanks = null;
		// Messages are told apart by their first To address. If either message is missing, its
		// variable stays null and the asserts below fail.
		for (MimeMessage m : smtp.getReceivedMessages()) {
			String to = m.getRecipients(Message.RecipientType.TO)[0].toString();
			if (to.equals("sender@mail.example")) {
				suggestion = m;
			} else if (to.equals("reader@mail.example")) {
				thanks = m;
			}
		}
		assertEquals("Nueva cita sugerida reader@mail.example", suggestion.getSubject());
		// Line breaks arrive as CRLF in the received body.
		assertEquals("Autor: Ana\r\n\r\nCita: Sigue adelante.", GreenMailUtil.getBody(suggestion));
		assertEquals(form.getString(R.string.gracias), thanks.getSubject());
		assertEquals("replies@mail.example", thanks.getFrom()[0].toString());
	}

	@Test
	public void unsentSuggestionIsNotAddedAndKeepsItsText() throws Exception {
		// With the server stopped the send fails, and the form is expected to keep its text.
		smtp.stop();
		send("Sigue adelante.", "Ana");
		assertEquals(form.getString(R.string.noagregada), ShadowToast.getTextOfLatestToast());
		assertEquals("Sigue adelante.", ((EditText) form.findViewById(R.id.eTaddCita)).getText().toString());
	}

	@Test
	public void emptyFieldGivesToastAndSendsNothing() throws Exception {
		send("Sigue adelante.", "");
		assertEquals(form.getString(R.string.colocarautor), ShadowToast.getTextOfLatestToast());
		// No mail within 1.5 s is taken as nothing having been sent.
		assertFalse(smtp.waitForIncomingEmail(1500, 1));
	}
}
