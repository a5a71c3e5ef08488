package com.dratetro.inews;

import java.util.Date;

/**
 * This is the class for messages sent to users in the iNews session.
 */
public class Message {

	/**
	 * The text of the message.
	 */
	private String mMessageText = "";
	
	/**
	 * The username of the recipient of this message.
	 */
	private String mRecipient = "";

	/**
	 * The username of the sender of this message.
	 */
	private String mSender = "";
	
	/**
	 * The date this message was sent.
	 */
	private Date mSendDate = null;
	
	/**
	 * Creates an empty Message; only available to subclasses and this package.
	 */
	protected Message() {
		
	}
	
	/**
	 * Creates a Message with the specified recipient and message body and doesn't fill the 
	 * sender.
	 * 
	 * Please note that there will be no sender information contained in this message.
	 * 
	 * @param aRecipient who this message is intended for
	 * @param aMessageText the text of the message itself
	 * @throws IllegalArgumentException when any of the parameters is null
	 */
	public Message(String aRecipient, String aMessageText) {
		
		// Null is rejected, but an empty message text is accepted.
		if(aRecipient == null || aMessageText == null) {
			throw new IllegalArgumentException("None of the parameters can be null when creating a new Message.");
		}
		
		// Only the recipient can be checked here; this constructor always leaves the sender as an
		// empty string.
		if(aRecipient.equals("")) {
			throw new IllegalArgumentException("The aRecipient and aSender fields cannot be empty strings when " +
					"creating a new Message.");
		}
		
		this.mRecipient = aRecipient;
		this.mMessageText = aMessageText;
		
		// The send date is the local creation time, not a server time.
		this.mSendDate = new Date();
	}
	
	/**
	 * Creates a Message with the specified recipient, sender, and message text. 
	 * This should be used when designating who a Message is coming from.
	 * 
	 * @param aRecipient who this message is intended for
	 * @param aSender the session user who sent this message
	 * @param aMessageText the text of the message itself
	 * @throws IllegalArgumentException when any of the parameters is null
	 */
	public Message(String aRecipient, String aSender, String aMessageText) {
		
		if(aRecipient == null || aMessageText == null || aSender == null) {
			throw new IllegalArgumentException("None of the parameters can be null when creating a new Message.");
		}

		// Unlike the text, sender and recipient must be non-empty.
		if(aRecipient.equals("") || aSender.equals("")) {
			throw new IllegalArgumentException("The aRecipient and aSender fields cannot be empty strings when " +
					"creating a new Message.");
		}
				
		this.mRecipient = aRecipient;
		this.mMessageText = aMessageText;
		this.mSender = aSender;
		
		this.mSendDate = new Date();
	}
	
	/**
	 * Creates a Message with the specified recipient, sender, and message text. 
	 * This should be used when designating who a Message is coming from. The 
	 * String aTimeAsString is the time the Message was sent, as specified from
	 * NSML.
	 * 
	 * @param aRecipient who this message is intended for
	 * @param aSender the session user who sent this message
	 * @param aText the text of the message itself
	 * @param aTimeAsString the time of the message, from NSML, in seconds, in string format
	 * @throws IllegalArgumentException when any of the parameters is null
	 */
	public Message(String aRecipient, String aSender, String aText, String aTimeAsString) {
		// The time string must be non-null as well, since it is parsed below.
		if(aRecipient == null || aText == null || aSender == null || aTimeAsString == null) {
			throw new IllegalArgumentException("None of the parameters can be null when creating a new Message.");
		}
		
		if(aRecipient.equals("") || aSender.equals("")) {
			throw new IllegalArgumentException("The aRecipient and aSender fields cannot be empty strings when " +
					"creating a new Message.");
		}
		
		this.mRecipient = aRecipient;
		this.mMessageText = aText;
		this.mSender = aSender;
		
		// The value is seconds, and Date needs milliseconds: "120" becomes 120000 ms after the
		// epoch. A non-numeric string throws NumberFormatException rather than
		// IllegalArgumentException.
		this.mSendDate = new Date(Long.parseLong(aTimeAsString) * 1000);
	}
	
	/**
	 * Gets the message body.
	 * 
	 * @return The message body
	 */
	public String getText() {
		return this.mMessageText;
	}
	
	/**
	 * Gets the recipient of this Message.
	 * 
	 * @return A username
	 */
	public String getRecipient() {
		return this.mRecipient;
	}
	
	/**
	 * Gets the session user who sent this Message.
	 * 
	 * @return A username, or an empty string if there is no sender
	 */
	public String getSender() {
		return this.mSender;
	}

	/**
	 * Gets the date that this Message was sent.
	 * 
	 * @return the date the Message was sent
	 */
	public Date getSendDate() {
		return this.mSendDate;
	}

}
