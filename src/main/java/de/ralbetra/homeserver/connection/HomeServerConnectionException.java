package de.ralbetra.homeserver.connection;

/**
 * An {@link Exception} class for problems during connection or communication with a home server.
 */
public class HomeServerConnectionException extends Exception {
   /**
    * The {@link HomeServerConnectionDetail} belonging to this exception.
    */
   private HomeServerConnectionDetail detail;

   /**
    * Nothing in this class assigns the detail, so it stays null unless set elsewhere.
    */
   public HomeServerConnectionDetail getDetail() {
      return this.detail;
   }
}
