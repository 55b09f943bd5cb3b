/*
 * State carrier for GameRepositoryImpl.createAIGame, holding a label, the resumed result and one
 * saved repository; invokeSuspend calls createAIGame with this object to continue.
 */
package app.data;

/** Suspend state of GameRepositoryImpl.createAIGame. */
public final class CreateAIGameContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public GameRepositoryImpl savedRepository;
    public final GameRepositoryImpl repository;
    public int label;
    public Object result;

    public CreateAIGameContinuation(GameRepositoryImpl gameRepositoryImpl, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.repository = gameRepositoryImpl;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign-bit flag; label 0 becomes Integer.MIN_VALUE, -2147483648.
        this.label |= Integer.MIN_VALUE;
        return this.repository.createAIGame(this);
    }
}
