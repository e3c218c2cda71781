/*
 * Lists the connection protocols, each with an integer code and a text label, and maps a stored
 * code back to its constant.
 */
package de.ralbetra.homeserver.connection;

/**
 * List of connection protocols.
 */
public enum HomeServerConnectionMethod {
   UNKNOWN(0, "unknown"),
   PLAIN(1, "PLAIN"),
   TLS(2, "TLS"),
   PLAINVIASDA(3, "PLAINVIASDA"),
   TLSVIASDA(4, "TLSVIASDA");

   private final int code;
   private final String label;

   HomeServerConnectionMethod(final int code, final String label) {
      this.code = code;
      this.label = label;
   }

   public int getCode() {
      return this.code;
   }

   public String getLabel() {
      return this.label;
   }

   /**
    * Linear search over values(). Any code outside 0 to 4, such as 7, falls back to UNKNOWN, whose
    * label is lower-case unlike the others.
    */
   public static HomeServerConnectionMethod fromCode(final int code) {
      for (final HomeServerConnectionMethod hscm : HomeServerConnectionMethod.values()) {
         if (hscm.getCode() == code) {
            return hscm;
         }
      }
      return UNKNOWN;
   }
}
