/*
 * Holds the connection lifecycle states, with codes matching the first six codes of
 * HomeServerConnectionDetail, and converts a code back to a state.
 */
package de.ralbetra.homeserver.connection;

public enum HomeServerConnectionState {
   UNDEFINED(0),
   CONNECTING(1),
   CONNECTED(2),
   DISCONNECTING(3),
   DISCONNECTED(4),
   TERMINATED(5);

   private final int code;

   HomeServerConnectionState(final int code) {
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

   /**
    * Returns UNDEFINED for any code not in 0 to 5, e.g. 10.
    */
   public static HomeServerConnectionState fromCode(final int value) {
      for (final HomeServerConnectionState hscs : HomeServerConnectionState.values()) {
         if (hscs.getCode() == value) {
            return hscs;
         }
      }
      return UNDEFINED;
   }
}
