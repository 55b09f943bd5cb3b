/*
 * Packs several unrelated callback implementations into one class, and the integer kind chosen at
 * construction decides which behaviour each interface method runs. The key-parsing path takes a
 * serialized Tink key record: a type URL in key, proto bytes in history, an output prefix type in
 * positions and an Integer in result. It checks the type URL and version, builds parameters and
 * then a key through builder holders, and reports failures as GeneralSecurityException. Component
 * creation sends each kind either to a session registrar factory or to a shared executor, and Task
 * continuations go to one of two broadcast-processor helpers. Besides kind, the instance holds no
 * state.
 */
package app.firebase.core;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

import app.chess2.ChessGame;
import app.chess2.SerializationParser;
import app.proto.AesCmacKeyProto;
import app.proto.HmacKeyProto;
import app.proto.OutputPrefixType;

import app.core.TaggedHolder;
import components.ComponentCreator;
import components.ComponentRequest;
import components.LazyValue;
import executors.MainThreadExecutor;
import handlers.ResultMapper;
import inject.Deferred;
import inject.Resolver;
import keys.KeyAccessToken;
import keys.ParsedKey;
import mac.CmacParameters;
import mac.CmacVariantMapper;
import mac.HmacMapper;
import mac.HmacParams;
import mac.MacVariants;
import secrets.AsyncResult;
import support.PrimitiveSetBuilder;
import transport.PayloadTransformer;

import java.security.GeneralSecurityException;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.EglThread;

public final class ComponentDispatcher implements ComponentCreator, Continuation, PayloadTransformer, ResultMapper, SerializationParser, EglThread.ReleaseMonitor, Resolver, OnFailureListener {
    // Selects which of the implemented callbacks this instance stands for.
    public final int kind;

    public ComponentDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public void onTaskResult(Deferred deferred) {
        // Kind 16 returns at once without reading the deferred value.
        switch (this.kind) {
            case 16:
                return;
            default:
                androidx.compose.material3.a_2.A(deferred.get());
                throw null;
        }
    }

    @Override
    public Object apply(Object obj) {
        // The argument is cast whatever the kind is, so anything other than a
        // MessagingClientEventExtension throws ClassCastException; the result is that message's
        // serialized bytes.
        final MessagingClientEventExtension messagingClientEventExtension = (MessagingClientEventExtension) obj;
        return messagingClientEventExtension.toByteArray();
    }

    @Override
    public ParsedKey parseKey(ChessGame chessGame) throws GeneralSecurityException {
        // Kind 8 parses AES-CMAC keys, and every other kind falls through to HMAC parsing, not
        // just one chosen value.
        switch (this.kind) {
            case 8:
                {
                    KeyAccessToken token = KeyAccessToken.INSTANCE;
                    // The type URL must match exactly. This check sits before the try, so a
                    // mismatch escapes as IllegalArgumentException rather than being turned into
                    // GeneralSecurityException.
                    if (!((String) chessGame.key).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                        throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                    }
                    try {
                        // Malformed bytes raise InvalidProtocolBufferException, which the catch
                        // below turns into a parse failure.
                        AesCmacKeyProto aesCmacKeyProto = AesCmacKeyProto.parseFrom((ByteString) chessGame.history,
                                ExtensionRegistryLite.a());
                        // This GeneralSecurityException is not one of the caught types, so its
                        // version message reaches the caller unchanged.
                        if (aesCmacKeyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // The builder's fields are cleared first, and third starts as the default
                        // CMAC variant until the output prefix mapping replaces it. Key size is
                        // the byte length of the key value, for example 32 for a 32-byte key.
                        TaggedHolder parametersBuilder = new TaggedHolder(15);
                        parametersBuilder.first = null;
                        parametersBuilder.second = null;
                        parametersBuilder.third = MacVariants.AES_CMAC_DEFAULT;
                        parametersBuilder.setKeySize(aesCmacKeyProto.getKeyValue().size());
                        int tagSize = aesCmacKeyProto.getParams().getTagSize();
                        // The tag size must lie between 10 and 16 inclusive: 9 and 17 are
                        // rejected, while 10 and 16 pass.
                        if (tagSize < 10 || 16 < tagSize) {
                            throw new GeneralSecurityException(com.badlogic.gdx.math.a_2.j(tagSize,
                                    "Invalid tag size for AesCmacParameters: "));
                        }
                        parametersBuilder.second = tagSize;
                        parametersBuilder.third = CmacVariantMapper.fromOutputPrefix((OutputPrefixType) chessGame.positions);
                        CmacParameters parameters = parametersBuilder.buildAesCmacParameters();
                        // The key combines the parameters just built, the raw key bytes wrapped
                        // with the access token, and the Integer taken from result.
                        TaggedHolder keyBuilder = new TaggedHolder(14);
                        keyBuilder.second = null;
                        keyBuilder.third = null;
                        keyBuilder.first = parameters;
                        keyBuilder.second = AsyncResult.wrapSecret(aesCmacKeyProto.getKeyValue().h(), token);
                        keyBuilder.third = (Integer) chessGame.result;
                        return keyBuilder.buildAesCmacKey();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                        throw new GeneralSecurityException("Parsing AesCmacKey failed");
                    }
                }
            default:
                {
                    KeyAccessToken token = KeyAccessToken.INSTANCE;
                    // Same exact type-URL rule as the AES-CMAC branch, also thrown outside the
                    // try.
                    if (!((String) chessGame.key).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                        throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                    }
                    try {
                        HmacKeyProto hmacKeyProto = HmacKeyProto.parseFrom((ByteString) chessGame.history,
                                ExtensionRegistryLite.a());
                        if (hmacKeyProto.getVersion() != 0) {
                            throw new GeneralSecurityException("Only version 0 keys are accepted");
                        }
                        // No range check is done here. Key size in bytes, tag size, the hash
                        // mapped through HmacMapper and the output prefix variant go straight into
                        // the builder, with the variant replacing the HMAC default.
                        PrimitiveSetBuilder primitiveSetBuilder = new PrimitiveSetBuilder();
                        primitiveSetBuilder.keySize = null;
                        primitiveSetBuilder.tagSize = null;
                        primitiveSetBuilder.hashType = null;
                        primitiveSetBuilder.variant = MacVariants.HMAC_DEFAULT;
                        primitiveSetBuilder.keySize = hmacKeyProto.getKeyValue().size();
                        primitiveSetBuilder.tagSize = hmacKeyProto.getParams().getTagSize();
                        primitiveSetBuilder.hashType = HmacMapper.fromHashType(hmacKeyProto.getParams().getHash());
                        primitiveSetBuilder.variant = HmacMapper.fromOutputPrefix((OutputPrefixType) chessGame.positions);
                        HmacParams hmacParams = primitiveSetBuilder.build();
                        TaggedHolder keyBuilder = new TaggedHolder(16);
                        keyBuilder.second = null;
                        keyBuilder.third = null;
                        keyBuilder.first = hmacParams;
                        // The key value's bytes are wrapped together with the access token before
                        // they go into the key builder.
                        keyBuilder.second = AsyncResult.wrapSecret(hmacKeyProto.getKeyValue().h(), token);
                        keyBuilder.third = (Integer) chessGame.result;
                        return keyBuilder.buildHmacKey();
                    } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                        throw new GeneralSecurityException("Parsing HmacKey failed");
                    }
                }
        }
    }

    @Override
    public Object then(Task task) {
        // Kind 3 goes to helper d, and any other kind goes to helper c.
        switch (this.kind) {
            case 3:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }

    @Override
    public Object createComponent(ComponentRequest componentRequest) {
        // Kinds 0 to 2 go to the three session registrar factories, and kinds 17 to 19 each return
        // a different shared scheduled executor. Any other kind returns the main-thread executor.
        switch (this.kind) {
            case 0:
                return FirebaseSessionsRegistrar.c(componentRequest);
            case 1:
                return FirebaseSessionsRegistrar.a(componentRequest);
            case 2:
                return FirebaseSessionsRegistrar.b(componentRequest);
            case 17:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 18:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            case 19:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
            default:
                {
                    LazyValue lazyExecutor = ExecutorsRegistrar.a;
                    return MainThreadExecutor.INSTANCE;
                }
        }
    }

    @Override
    public void onFailure(Exception exc) {
        Log.e("FirebaseCrashlytics", "Error fetching settings.", exc);
    }

    @Override
    public boolean onRelease(EglThread eglThread) {
        return EglThread.b(eglThread);
    }

    private void discardResult(Deferred deferred) {
    }
}
