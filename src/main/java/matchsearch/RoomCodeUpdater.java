/*
 * Coroutine body that writes a room code onto CreateRoomViewModel when a code is given and the
 * retry count is not positive. create builds a fresh copy with the same code, count and view
 * model, and invoke runs it at once.
 */
package matchsearch;

import com.zalritec.khelwala.feature.matchsearch.CreateRoomViewModel;

import continuations.SuspendLambda;
import coroutines.Continuation2;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lang.Unit;
import results.ResultKt;
import scopes.CoroutineScope;

public final class RoomCodeUpdater extends SuspendLambda implements Function2 {
    public final String roomCode;
    public final int retryCount;
    public final CreateRoomViewModel viewModel;

    public RoomCodeUpdater(String roomCode, int retryCount, CreateRoomViewModel viewModel, Continuation2 continuation) {
        super(2, continuation);
        this.roomCode = roomCode;
        this.retryCount = retryCount;
        CreateRoomViewModel model = viewModel;
        this.viewModel = model;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        // The value argument is ignored; the new instance needs only the captured fields.
        return new RoomCodeUpdater(this.roomCode, this.retryCount, this.viewModel, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        RoomCodeUpdater roomCodeUpdater = (RoomCodeUpdater) create((CoroutineScope) value, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        roomCodeUpdater.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        // Both conditions must hold. A null code leaves viewModel.roomCode unchanged, and so does
        // a positive count: a code with retryCount 0 or less is stored, but with retryCount 2 it
        // is not.
        if(this.roomCode != null) {
            if(this.retryCount <= 0) {
                this.viewModel.roomCode = this.roomCode;
            }
        }

        return Unit.INSTANCE;
    }
}
