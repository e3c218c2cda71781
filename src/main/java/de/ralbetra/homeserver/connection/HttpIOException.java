package de.ralbetra.homeserver.connection;

import java.io.IOException;

/**
 * Indicates that some IO exception occurred with an additional HTTP response code.
 */
public class HttpIOException extends IOException {
   private final int statusCode;

   /**
    * Creates an {@link HttpIOException} instance without a specific HTTP response code.
    * 
    * @param message the exception message
    */
   public HttpIOException(final String message) {
      super(message);
      // -1 marks that no HTTP response code was supplied; real codes are positive.
      this.statusCode = -1;
   }

   /**
    * Creates an {@link HttpIOException} instance with a specific HTTP response code.
    * 
    * @param message the exception message
    * @param statusCode the HTTP response code
    */
   public HttpIOException(final String message, final int statusCode) {
      super(message);
      this.statusCode = statusCode;
   }

   /**
    * Returns -1 when the exception was created without a status code.
    */
   public int getStatusCode() {
      return this.statusCode;
   }
}
