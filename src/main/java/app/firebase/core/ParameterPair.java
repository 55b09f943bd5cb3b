/*
 * Immutable pair of a key name and a key type string, plus one shared GetUserProfileContinuation
 * kept in FACTORY.
 */
package app.firebase.core;

public final class ParameterPair {
    public static final GetUserProfileContinuation FACTORY = new GetUserProfileContinuation();
    public final String keyName;
    public final String keyType;

    public ParameterPair(String keyName, String keyType) {
        this.keyName = keyName;
        this.keyType = keyType;
    }
}
