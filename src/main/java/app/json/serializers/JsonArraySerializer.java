/*
 * Holds one shared instance whose getDescriptor returns the JsonArrayDescriptor singleton, which
 * is read into a static field once when the class loads.
 */
package app.json.serializers;

// serializer whose descriptor is the JsonArrayDescriptor singleton.

public final class JsonArraySerializer implements T3.a_2 {
    public static final JsonArraySerializer INSTANCE = new JsonArraySerializer();

    public static final JsonArrayDescriptor descriptor = JsonArrayDescriptor.INSTANCE;

    @Override
    public final V3.e_2 getDescriptor() {
        return descriptor;
    }
}
