/*
 * Handles one match-search effect per call, chosen by its runtime type. The effect either clears
 * the three UI states and hands the match to the room join handler, shows a toast, closes the
 * dialog, or shows a failure toast and then dismisses. create copies the captured handler, context
 * and states into a fresh instance that holds the event, and invoke runs that instance's body
 * straight through and returns Unit.
 */
package matchsearch;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.MutableState;

import app.navigation.RoomJoinHandler;
import continuations.SuspendLambda;
import coroutines.Continuation2;
import functions.Action;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lang.Unit;
import results.ResultKt;

public final class MatchSearchEffectCollector extends SuspendLambda implements Function2 {
    public Object event;
    public final RoomJoinHandler onMatchFound;
    public final Context context;
    public final Action onDismiss;
    public final MutableState errorState;
    public final MutableState roomState;
    public final MutableState dialogState;

    public MatchSearchEffectCollector(RoomJoinHandler onMatchFound, Context context, Action onDismiss, MutableState errorState, MutableState roomState, MutableState dialogState, Continuation2 continuation) {
        super(2, continuation);
        this.onMatchFound = onMatchFound;
        this.context = context;
        this.onDismiss = onDismiss;
        this.errorState = errorState;
        this.roomState = roomState;
        this.dialogState = dialogState;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        RoomJoinHandler onMatchFound = this.onMatchFound;
        Action onDismiss = this.onDismiss;
        MutableState errorState = this.errorState;
        final MatchSearchEffectCollector matchSearchEffectCollector = new MatchSearchEffectCollector(onMatchFound, this.context, onDismiss, errorState, this.roomState, this.dialogState, completion);
        // The event is stored on the new instance, so its invokeSuspend reads this value and not
        // the caller's.
        matchSearchEffectCollector.event = value;
        return matchSearchEffectCollector;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // The value must be a GraphicsLayerLambda; any other type throws ClassCastException before
        // any effect runs.
        MatchSearchEffectCollector matchSearchEffectCollector = (MatchSearchEffectCollector) create((GraphicsLayerLambda) value, (Continuation2) completion);
        Unit unit = Unit.INSTANCE;
        matchSearchEffectCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);

        GraphicsLayerLambda event = (GraphicsLayerLambda) this.event;
        MutableState dialogState = this.dialogState;
        // For LaunchGame, the error, room and dialog states are cleared first. Then the room id,
        // player JSON, player count as an Integer and game type go to onMatchFound.
        if(event instanceof LaunchGame) {
            this.errorState.setValue(null);
            this.roomState.setValue(null);
            dialogState.setValue(null);

            this.onMatchFound.invoke(((LaunchGame) event).roomId, ((LaunchGame) event).playersJson, new Integer(((LaunchGame) event).playerCount), ((LaunchGame) event).gameType);
        }
        else if(!(event instanceof ShowError)) {
            Context context = this.context;
            if(event instanceof BreakEvent) {
                String formatArg = ((BreakEvent) event).formatArg;
                int messageRes = ((BreakEvent) event).messageRes;
                // Formats the message with formatArg when it is non-null and uses the plain
                // resource otherwise; duration 0 is a short toast.
                Toast.makeText(context, formatArg != null ? context.getString(messageRes, formatArg) : context.getString(messageRes), 0).show();
            }
            else if(event instanceof Theme) {
                dialogState.setValue(null);
            }
            else if(event instanceof LinkJoinFailed) {
                // Shows a long toast, duration 1, with the failure message, then calls onDismiss.
                // Effect types not matched above fall through to return Unit.
                Toast.makeText(context, context.getString(((LinkJoinFailed) event).messageRes), 1).show();
                this.onDismiss.invoke();
            }
        }

        return Unit.INSTANCE;
    }
}
