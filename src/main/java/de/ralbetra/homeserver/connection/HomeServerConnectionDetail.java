/*
 * Enumerates connection, offline, login, protocol, resource, plugin, profile and sync details,
 * each tied to a fixed integer code. A detail can be stored or passed as a number and mapped back
 * with fromCode. Codes are grouped in numeric bands with gaps between them.
 */
package de.ralbetra.homeserver.connection;

/**
 * List of all possible home server connection details.
 */
public enum HomeServerConnectionDetail {
   /**
    * Codes 0 to 5 match those of HomeServerConnectionState. UNDEFINED is also the result for any
    * code that matches no constant.
    */
   UNDEFINED(0),
   // states
   CONNECTING(1),
   CONNECTED(2),
   DISCONNECTING(3),
   DISCONNECTED(4),
   TERMINATED(5),
   // offline states
   NETWORK_UNAVAILABLE(10),
   UNKNOWN_HOST(11),
   CONNECTION_FAILED(12),
   ATTEMPTS_EXHAUSTED(13),
   ATTEMPTS_GIVEUP(14),
   // login states
   LOGIN_SUCCESSFUL(50),
   WRONG_CREDENTIALS(51),
   LOGIN_FAILED(52),
   // connected methods
   PROTOCOL_PLAIN(60),
   PROTOCOL_TLS(61),
   PROTOCOL_PLAINVIASDA(62),
   PROTOCOL_TLSVIASDA(63),
   // resources
   RESOURCE_DOWNLOADING(70),
   RESOURCE_DOWNLOAD_OK(71),
   RESOURCE_DOWNLOAD_ERROR(72),
   RESOURCE_PARSING_OK(73),
   RESOURCE_PARSING_ERROR(74),
   // plugin resources
   PLUGIN_DOWNLOADING(80),
   PLUGIN_DOWNLOAD_OK(81),
   PLUGIN_DOWNLOAD_ERROR(82),
   // profile details
   PROFILE_ERROR(100),
   PROFILE_INITIALIZED(101),
   // sync states
   STATE_OUTOFDATE(120),
   STATE_LOADTAGS(121),
   STATE_UPTODATE(122);

   private final int code;

   HomeServerConnectionDetail(final int code) {
      this.code = code;
   }

   public int getCode() {
      return this.code;
   }

   /**
    * Scans values() in declaration order and returns the first match, so codes must stay unique.
    * For example, 61 yields PROTOCOL_TLS, while 6 or a negative number yields UNDEFINED.
    */
   public static HomeServerConnectionDetail fromCode(final int code) {
      for (final HomeServerConnectionDetail hscd : HomeServerConnectionDetail.values()) {
         if (hscd.getCode() == code) {
            return hscd;
         }
      }
      return UNDEFINED;
   }
}
