package com.seldevia.services.preset.definition;

/**
 * Defines the set of preset capabilities supported by a client application.
 */
public final class ClientCapability
{
   public static final String copyright = "";

   /**
    * Each value sets a single bit, so combining them with OR stays decodable; for example,
    * CONSUMER | CONTRIBUTOR is 6.
    */
   public static final int NONE =   0;
   public static final int CONSUMER = 2;
   public static final int CONTRIBUTOR = 4;
   public static final int COORDINATOR = 8;
   public static final int ADMINISTRATOR = 16;
}
