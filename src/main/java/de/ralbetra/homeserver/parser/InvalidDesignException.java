package de.ralbetra.homeserver.parser;

import de.ralbetra.homeserver.util.Log;

/**
 * Design is invalid or not available.
 */
public class InvalidDesignException extends Exception {
    /**
     * The log tag is unused; the class only carries a message or cause.
     */
    private static final long serialVersionUID = 1L;
    @SuppressWarnings("unused")
    private static final String TAG = Log.getLogTag(InvalidDesignException.class);

    /**
     * Constructor.
     */
    public InvalidDesignException() {
        super();
    }

    /**
     * Constructor.
     * @param message The detail message.
     */
    public InvalidDesignException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param cause The previous cause.
     */
    public InvalidDesignException(Throwable cause) {
        super(cause);
    }
}
