/*
 * Answers the name, the kind V3.i_2.d, a count of 2 and non-nullability from its own code. Only
 * element-descriptor lookups are forwarded, to an x_2 that the constructor builds once for each
 * instance.
 */
package app.json.serializers;

import X3.S_2;
import X3.x_2;

// descriptor for kotlinx.serialization.json.JsonObject; element descriptors come from the
// wrapped x_2 built from S_2's and JsonElementSerializer's descriptors.

public final class JsonObjectDescriptor implements V3.e_2 {
    public static final JsonObjectDescriptor INSTANCE = new JsonObjectDescriptor();
    public static final String serialName = "kotlinx.serialization.json.JsonObject";
    public final x_2 elementsDescriptor;

    public JsonObjectDescriptor() {
        S_2 keySerializer = S_2.a;
        JsonElementSerializer valueSerializer = JsonElementSerializer.INSTANCE;
        this.elementsDescriptor = new x_2(S_2.b, JsonElementSerializer.descriptor);
    }

    @Override
    public final String a() {
        return serialName;
    }

    @Override
    public final boolean c() {
        return false;
    }

    @Override
    public final int d() {
        // Fixed at 2 whatever the object holds, the same as the number of descriptors passed to
        // x_2 in the constructor.
        return 2;
    }

    @Override
    public final String e(int index) {
        // Names are the index as text, so index 0 gives "0" and 1 gives "1"; no range check is
        // made here.
        return String.valueOf(index);
    }

    @Override
    public final V3.e_2 f(int index) {
        return elementsDescriptor.f(index);
    }

    @Override
    public final a.a_2 getKind() {
        return V3.i_2.d;
    }
}
