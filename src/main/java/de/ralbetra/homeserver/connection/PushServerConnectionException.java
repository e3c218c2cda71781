/*
 * Exception for an error response from a push server, keeping the numeric error code, the response
 * text and an extra reason.
 */
package de.ralbetra.homeserver.connection;

public class PushServerConnectionException extends Exception {

   private final long errorCode;

   private final String response;

   /** additional error message */
   private final String reason;

   public PushServerConnectionException(final long errorCode, final String response, final String reason) {
      // The base message leaves out the reason, e.g. response "bad" with code 4 gives "bad (4)".
      super(response + " (" + errorCode + ")");
      this.errorCode = errorCode;
      this.response = response;
      this.reason = reason;
   }

   public long getErrorCode() {
      return this.errorCode;
   }

   public String getResponse() {
      return this.response;
   }

   /**
    * Builds the text on each call and includes the reason, so a null reason appears as "null".
    */
   @Override
   public String getMessage() {
      return "LPNS error response " + this.response + ", " + this.reason + " (" + this.errorCode + ")";
   }
}
