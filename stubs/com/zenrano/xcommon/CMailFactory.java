// Stand-in for the agent's common mail sender, which cannot be had; it sends through Jakarta Mail.
package com.zenrano.xcommon;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;
import java.util.Vector;

public class CMailFactory {

	private final Session session;
	private final String from;
	private final String username;
	private final String password;

	public CMailFactory(final Object owner, final String host, final String port, final String fromParam, final String usernameParam,
			final String passwordParam, final boolean sslEnabled, final boolean tlsEnabled) {
		final Properties properties = new Properties();
		properties.put("mail.smtp.host", host);
		properties.put("mail.smtp.port", port);
		properties.put("mail.smtp.auth", String.valueOf(usernameParam != null));
		properties.put("mail.smtp.ssl.enable", String.valueOf(sslEnabled));
		properties.put("mail.smtp.starttls.enable", String.valueOf(tlsEnabled));
		session = Session.getInstance(properties);
		from = fromParam;
		username = usernameParam;
		password = passwordParam;
	}

	public boolean sendMail(final String to, final String subject, final String htmlBody) {
		return sendMail(to, new Vector<String>(), subject, htmlBody);
	}

	public boolean sendMail(final String to, final Vector<String> ccRecipients, final String subject, final String htmlBody) {
		try {
			final MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			if (ccRecipients != null) {
				for (final String cc : ccRecipients) {
					message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
				}
			}
			message.setSubject(subject);
			message.setContent(htmlBody, "text/html; charset=utf-8");
			if (username != null) {
				Transport.send(message, username, password);
			}
			else {
				Transport.send(message);
			}
			return true;
		}
		catch (final MessagingException e) {
			System.out.println("sending mail to " + to + " failed: " + e);
			return false;
		}
	}
}
