/*
 * Sends one plain-text message over SMTP with JavaMail. A constructor stores the host in a
 * Properties object and, for a non-empty username, turns on SMTP authentication. Send builds a
 * Session from those properties and an optional authenticator, fills in a MimeMessage and sends
 * it. It returns whether the send worked and leaves the failure text in iError, which getError
 * reports. main is a command-line driver that uses the host-only constructor.
 */
package com.dratetro.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * This class provides support for sending "alert messages" over SMTP<br>
 * This uses the JavaMail SMTP classes.
 */

public class AvMail {
	/**
	 * A null iUsername means no authentication; Send builds an authenticator only when it is
	 * non-null.
	 */
	private String iUsername = null, iPassword = null;
	private Properties iProps = null;
	
	private static final String kHostProperty = "mail.smtp.host";
	private static final String kSMTPAuthProperty = "mail.smtp.auth";
	
	/**
	 * Replaces iProps with a fresh Properties, so the constructor must call this before adding the
	 * auth property or that property would be lost.
	 */
	private void setHost(String host) {
		iProps = new Properties();
		iProps.put(kHostProperty, host);
	}
	
	/**
	 * Holds the text of the last failure from Send and is reset to null on success; getError turns
	 * null into "No Error".
	 */
	private String iError = null;
	
	public String getError() {
		String v = iError;
		if (v == null) v = "No Error";
		return v;
	}
	
	// constructor
	public AvMail(String host, String username, String password) {
		setHost(host);
		iUsername = username;
		iPassword = password;
		// An empty username counts as none: it becomes null, so mail.smtp.auth stays unset and no
		// authenticator is made.
		if (iUsername != null) {
			if (iUsername.equals("")) {
				iUsername = null;
			} else {
				iProps.put(kSMTPAuthProperty, "true");
			}
		}
	}
	
	public AvMail(String host) {
		setHost(host);
	}
	
	// inner class to handle authentication
	class AvAuthenticator extends Authenticator {
		private String iUsername = "";
		private String iPassword = "";

		public AvAuthenticator(String username, String password) {
			iUsername = username;
			iPassword = password;
		}
		
		/**
		 * JavaMail calls this when the server asks for login, and it hands back the credentials
		 * stored at construction.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			String username = iUsername;
			String password = iPassword;
			return new PasswordAuthentication(username, password);
		}		
	}
	
	public boolean Send(String from, String to, String subject,
						String message) {
		boolean success = false;
		if (iProps != null) {
			if (from != null && to != null) {
				// A missing subject or body is sent as empty text, but a missing from or to
				// address stops the send.
				if (subject == null) subject = "";
				if (message == null) message = "";
				Authenticator auth = null;
				if (iUsername != null) {
						auth = new AvAuthenticator(iUsername,
												   iPassword);
				}
				// A session of its own, so each AvMail's host and authentication are used.
				Session session =
					Session.getInstance(iProps, auth);
				if (session != null) {
					try {
						// Compute the addresses
						InternetAddress fromAddr = new InternetAddress(from);
						// Non-strict parsing of a comma-separated list, so several recipients can
						// go in one string.
						InternetAddress [] toAddr = InternetAddress.parse(to, false);
						// create the message
						Message msg = new MimeMessage(session);
						msg.setFrom(fromAddr);
						msg.setRecipients(Message.RecipientType.TO, toAddr);
						msg.setSubject(subject);
						msg.setSentDate(new Date());
						msg.setText(message);
						Transport.send(msg);
						success = true;
						iError = null;
					} catch (AuthenticationFailedException afex) {
						iError =
							"Sending failed due to bad SMTP username or password (" + 
							afex.getLocalizedMessage() + ")";
					} catch (AddressException aex) {
						iError = "The TO: and/or FROM: address is invalid";
						String ref = aex.getRef();
						int pos = aex.getPos();
						if (ref != null) {
							// The pos value marks the offending character: for ref "ab@@c" and pos
							// 3 the text reads "ab@***@c".
							if (pos != -1) {
								iError += " (the problem is at or near '***': ";
								iError += ref.substring(0, pos);
								iError += "***";
								iError += ref.substring(pos);
								iError += ")";
							} else {
								iError += " (the problem is in: ";
								iError += ref;
								iError += ")";
							}
						}
					}catch (SendFailedException sfex) {
						iError =
							"Sending failed due to: " + sfex.getLocalizedMessage();
					} catch (MessagingException mex) {
						iError =
							"Sending failed due to: " + mex.getLocalizedMessage();
					}
				} else {
					// Unable to obtain a session
					iError = "Unable to obtain a session";
				}
			} else {
				// NULL for one or both of from/to addresses
				if (from == null && to == null) {
					iError = "No TO: and FROM: addresses specified";
				} else if (from == null) {
					iError = "No FROM: address specified";
				} else if (to == null) {
					iError = "No TO: address specified";
				}
			}
		} else {
			// iProps is NULL!
			iError = "Mailer object improperly constructed";
		}
		return success;
	}

	public static void main(String [] args) {
		// Arguments come in the order host, to, from, subject, message, while Send takes from
		// before to.
		if (args.length != 5) {
			System.out.println("usage: java AvMail <smtp> <to> <from> <subject> <message>");
		} else {
			String host = args[0];
			String to = args[1];
			String from = args[2];
			String subject = args[3];
			String message = args[4];
			AvMail mail = new AvMail(host);
			if (mail.Send(from, to, subject, message) ) {
				System.out.println("Message sent successfully!");
			} else {
				System.out.println("An error occurred sending the message");
			}
		}
	}
}
