/*
 * Keeps one shared instance and one descriptor, built a single time at class load by L_2.f from
 * the JsonElement serial name, b_2.b, an empty element array and JsonElementBuilderAction.
 */
package app.json.serializers;

import V3.b_2;
import V3.e_2;
import V3.f_2;
import C3.L_2;

// serializer for kotlinx.serialization.json.JsonElement; its descriptor is built with
// JsonElementBuilderAction.

public final class JsonElementSerializer implements T3.a_2 {
    public static final JsonElementSerializer INSTANCE = new JsonElementSerializer();

    public static final f_2 descriptor =
        L_2.f(
            "kotlinx.serialization.json.JsonElement",
            b_2.b,
            new e_2[0],
            JsonElementBuilderAction.INSTANCE);

    @Override
    public final e_2 getDescriptor() {
        return descriptor;
    }
}
