/*
 * Holds two integer fields, key size under field number 2 and version under field number 3, on
 * Tink's shaded protobuf runtime. The static initializer creates and registers one default
 * instance, and parsing, newBuilder and the schema all start from it. The runtime obtains
 * per-message objects through j, which maps its argument through EnumOrdinals and switches on the
 * result.
 */
package app.proto;

import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.V_2;
import com.google.crypto.tink.shaded.protobuf.Z_2;
import com.google.crypto.tink.shaded.protobuf.h_2;
import com.google.crypto.tink.shaded.protobuf.o_2;
import com.google.crypto.tink.shaded.protobuf.v;
import com.google.crypto.tink.shaded.protobuf.w;

import app.datastore.EnumOrdinals;

public final class KeyParamsMessage extends w {
    public static final int KEY_SIZE_FIELD_NUMBER = 2;
    public static final int VERSION_FIELD_NUMBER = 3;
    private static final KeyParamsMessage DEFAULT_INSTANCE;
    private static volatile V_2 PARSER;
    private int keySize_;
    private int version_;

    public static KeyParamsMessage parseFrom(h_2 data, o_2 extensionRegistry) throws InvalidProtocolBufferException {
        return (KeyParamsMessage) w.s(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    /**
     * Writes the field in place on the given message, so passing the shared default instance would
     * change what every later parse and builder starts from.
     */
    public static void setKeySize(KeyParamsMessage message, int keySize) {
        message.keySize_ = keySize;
    }

    public static KeyParamsBuilder newBuilder() {
        return (KeyParamsBuilder) DEFAULT_INSTANCE.i();
    }

    @Override
    public final Object j(int method) {
        switch (EnumOrdinals.ordinalOf(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                // Field names are listed key size first, then version, the same order as their
                // field-number constants.
                return new Z_2(DEFAULT_INSTANCE, "", new Object[]{"keySize_", "version_"});
            case 3:
                return new KeyParamsMessage();
            case 4:
                return new KeyParamsBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // The volatile PARSER is read outside the lock and again inside it, so concurrent
                // first calls create only one parser.
                V_2 parser = PARSER;
                if (parser == null) {
                    synchronized (KeyParamsMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new v();
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final int getKeySize() {
        return this.keySize_;
    }

    static {
        KeyParamsMessage defaultInstance = new KeyParamsMessage();
        DEFAULT_INSTANCE = defaultInstance;
        w.u(KeyParamsMessage.class, defaultInstance);
    }
}
