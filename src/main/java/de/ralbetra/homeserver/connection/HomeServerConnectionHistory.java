package de.ralbetra.homeserver.connection;

import java.io.Serializable;

/**
 * A stored home server connection history entry.
 */
class HomeServerConnectionHistory implements Serializable {
   /**
    * The id.
    */
   public Long id;

   /**
    * Connection address.
    */
   public String address;

   /**
    * Connection name.
    */
   public String name;

   /**
    * Connection URL.
    */
   public String url;

   /**
    * Connection port.
    */
   public Integer port;

   /**
    * The created time.
    */
   public Long createdTime;

   /**
    * The updated time.
    */
   public Long updatedTime;

   /**
    * Time when first used.
    */
   public Long firstUsed;

   /**
    * Time when last used.
    */
   public Long lastUsed;
}
