/*
 * Builds its descriptor once at class load by passing the JsonNull serial name, b_2.c, no element
 * descriptors and V3.h_2.a to L_2.f, and every getDescriptor call returns that same object.
 */
package app.json.serializers;

import V3.b_2;
import V3.e_2;
import V3.f_2;
import C3.L_2;

// serializer for kotlinx.serialization.json.JsonNull.

public final class JsonNullSerializer implements T3.a_2 {
    public static final JsonNullSerializer INSTANCE = new JsonNullSerializer();

    public static final f_2 descriptor =
        L_2.f(
            "kotlinx.serialization.json.JsonNull",
            b_2.c,
            new e_2[0],
            V3.h_2.a);

    @Override
    public final e_2 getDescriptor() {
        return descriptor;
    }
}
