package com.obsafen.mycoach;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through SMTP with JavaMail, logging in as the given user. The server is Gmail's
 * (smtp.gmail.com, port 465 over SSL) unless the system properties "gmailsender.host" and
 * "gmailsender.port" name another; a port other than 465 is spoken in plain SMTP.
 */
public class GMailSender extends Authenticator {

	private final String user, password;
	private final Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		String port = System.getProperty("gmailsender.port", "465");
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", System.getProperty("gmailsender.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", port);
		props.setProperty("mail.smtp.auth", "true");
		// SSL is switched on only for port 465. Any other port, such as a local test server's, is
		// spoken in plain SMTP, because with SSL enabled the client expects TLS from the first
		// byte.
		props.setProperty("mail.smtp.ssl.enable", String.valueOf(port.equals("465")));
		// Host and port are read once, here. Setting the system properties later does not move an
		// existing sender. Passing this as the Authenticator supplies the stored login when the
		// server asks for one.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * recipients may hold several comma-separated addresses. Parse and send failures propagate to
	 * the caller.
	 */
	public void sendMail(String subject, String body, String sender, String recipients)
			throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		Transport.send(message);
	}
}
