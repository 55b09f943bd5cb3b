/*
 * Builder over whatever message its constructor receives; cloning and the default-instance lookup
 * both defer to methods inherited from the base class.
 */
package app.proto;

import com.google.crypto.tink.shaded.protobuf.O_2;
import com.google.crypto.tink.shaded.protobuf.u_2;
import com.google.crypto.tink.shaded.protobuf.w;

public final class VersionMessageBuilder extends u_2 implements O_2 {
    public VersionMessageBuilder(w message) {
        super(message);
    }

    @Override
    public final w getDefaultInstanceForType() {
        return this.a;
    }

    @Override
    public final Object clone() {
        return c_4();
    }
}
