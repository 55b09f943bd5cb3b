/*
 * Holds a single integer field, version, under field number 1, on the shaded protobuf runtime. The
 * static initializer creates and registers the default instance, which getDefaultInstance returns
 * and parseFrom uses as its template, so every caller shares that one object. Runtime requests go
 * through j, which maps its argument through EnumOrdinals and switches on the result.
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

public final class VersionMessage extends w {
    public static final int VERSION_FIELD_NUMBER = 1;
    private static final VersionMessage DEFAULT_INSTANCE;
    private static volatile V_2 PARSER;
    private int version_;

    public static VersionMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Decoding failures are reported as InvalidProtocolBufferException, declared here for callers
     * to handle.
     */
    public static VersionMessage parseFrom(h_2 data, o_2 extensionRegistry) throws InvalidProtocolBufferException {
        return (VersionMessage) w.s(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    @Override
    public final Object j(int method) {
        switch (EnumOrdinals.ordinalOf(method)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2:
                return new Z_2(DEFAULT_INSTANCE, "", new Object[]{"version_"});
            case 3:
                return new VersionMessage();
            case 4:
                return new AccountUiState(DEFAULT_INSTANCE, 5);
            case 5:
                return DEFAULT_INSTANCE;
            case 6:
                // Double-checked creation: PARSER is volatile and re-read under the class lock, so
                // racing first calls build only one parser.
                V_2 parser = PARSER;
                if (parser == null) {
                    synchronized (VersionMessage.class) {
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

    static {
        // Runs once at class load, before any static method here can hand out DEFAULT_INSTANCE.
        VersionMessage defaultInstance = new VersionMessage();
        DEFAULT_INSTANCE = defaultInstance;
        w.u(VersionMessage.class, defaultInstance);
    }
}
