/*
 * Provides one shared instance whose getDescriptor hands back JsonObjectDescriptor.INSTANCE, so
 * every caller sees the same descriptor object and its x_2.
 */
package app.json.serializers;

// serializer for kotlinx.serialization.json.JsonObject, using the JsonObjectDescriptor singleton.

public final class JsonObjectSerializer implements T3.a_2 {
    public static final JsonObjectSerializer INSTANCE = new JsonObjectSerializer();

    public static final JsonObjectDescriptor descriptor = JsonObjectDescriptor.INSTANCE;

    @Override
    public final V3.e_2 getDescriptor() {
        return descriptor;
    }
}
