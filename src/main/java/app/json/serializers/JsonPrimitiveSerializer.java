/*
 * Creates its descriptor once at class load via L_2.f, from the JsonPrimitive serial name, c_2.j,
 * an empty element array and V3.h_2.a, and returns that same object on every call.
 */
package app.json.serializers;

import V3.c_2;
import V3.e_2;
import V3.f_2;
import C3.L_2;

// serializer for kotlinx.serialization.json.JsonPrimitive.

public final class JsonPrimitiveSerializer implements T3.a_2 {
    public static final JsonPrimitiveSerializer INSTANCE = new JsonPrimitiveSerializer();

    public static final f_2 descriptor =
        L_2.f(
            "kotlinx.serialization.json.JsonPrimitive",
            c_2.j,
            new e_2[0],
            V3.h_2.a);

    @Override
    public final e_2 getDescriptor() {
        return descriptor;
    }
}
