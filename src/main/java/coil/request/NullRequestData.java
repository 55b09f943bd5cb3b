/*
 * Single shared marker instance that h_2.a() passes when a request has no data set.
 */
package coil.request;

public final class NullRequestData {
    public static final NullRequestData a = new NullRequestData();

    @Override
    public String toString() {
        return "coil.request.NullRequestData";
    }
}
