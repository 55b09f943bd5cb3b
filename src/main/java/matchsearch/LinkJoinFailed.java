package matchsearch;

/**
 * Compared by value: two instances are equal exactly when their messageRes matches.
 */
public final class LinkJoinFailed extends GraphicsLayerLambda {
    public final int messageRes;

    public LinkJoinFailed(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    public final boolean equals(Object other) {
        // The identity check returns true before any type or field comparison is made.
        if(this != other) {
            if(!(other instanceof LinkJoinFailed)) {
                return false;
            }
            if(this.messageRes != ((LinkJoinFailed) other).messageRes) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes the same field that equals compares, keeping the two consistent.
        return Integer.hashCode(this.messageRes);
    }

    @Override
    public final String toString() {
        return androidx.compose.material3.a_2.s(new StringBuilder("LinkJoinFailed(messageRes="), this.messageRes, ")");
    }
}
