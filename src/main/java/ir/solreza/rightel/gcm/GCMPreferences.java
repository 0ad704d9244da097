/*
 * Declares two string constants that other code can share as named keys.
 */
package ir.solreza.rightel.gcm;

public class GCMPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
