package de.ralbetra.homeserver.connection;

/**
 * Thrown when an error happens during the sda server interaction.
 */
public class SdaServerConnectionException extends Exception {
	/**
	 * A numeric code given by the thrower, kept next to the message text.
	 */
	final private int code;

	public SdaServerConnectionException(final String desc, final int code) {
		super(desc);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
