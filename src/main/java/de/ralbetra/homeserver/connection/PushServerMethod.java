package de.ralbetra.homeserver.connection;

/**
 * The methods of the push server, each identified by a numeric code.
 */
public enum PushServerMethod {
	/**
	 * Returned by fromCode for any code without a match.
	 */
	UNDEFINED(0),

	AUTH(1),
	REGISTER(2),
	LOGIN(3),
	TOKEN(4),
	SUBSCRIBE(5),
	UNSUBSCRIBE(6);

	/**
	 * Returns the enum property with the given code.
	 *
	 * @param code The code to get the enum property for.
	 * @return The enum property for the given code, or UNDEFINED if none matches.
	 */
	public static PushServerMethod fromCode(final int code) {
		// Linear search; codes must stay unique, or the first declared constant wins.
		for (final PushServerMethod method : PushServerMethod.values()) {
			if (method.getCode() == code) {
				return method;
			}
		}

		return UNDEFINED;
	}

	private final int code;

	PushServerMethod(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
