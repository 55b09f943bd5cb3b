/*
 * Reacts to one MatchSearchEvent per call by its type. It opens a game, leaves the room, starts a
 * game against the computer, or shows a generic matchmaking toast. create copies the captured
 * callbacks and context into a new instance holding the event, and invoke runs that body straight
 * through.
 */
package matchsearch;

import android.content.Context;
import android.widget.Toast;

import com.zalritec.khelwala.R;

import app.navigation.GameTypeLauncher;
import app.navigation.NavAction;
import continuations.SuspendLambda;
import coroutines.Continuation2;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import lang.Unit;
import results.ResultKt;

public final class UiEffectCollector extends SuspendLambda implements Function2 {
    public Object event;
    public final GameTypeLauncher onJoin;
    public final NavAction onLeave;
    public final Function2 onScore;
    public final Context context;

    /**
     * The parameter names differ from the fields: launchPractice is stored as onLeave and
     * onNavigate as onScore.
     */
    public UiEffectCollector(GameTypeLauncher gameTypeLauncher, NavAction launchPractice, Function2 onNavigate, Context context, Continuation2 continuation) {
        super(2, continuation);
        this.onJoin = gameTypeLauncher;
        this.onLeave = launchPractice;
        this.onScore = onNavigate;
        this.context = context;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        final UiEffectCollector uiEffectCollector = new UiEffectCollector(this.onJoin, this.onLeave, this.onScore, this.context, completion);
        uiEffectCollector.event = value;
        return uiEffectCollector;
    }

    @Override
    public final Object invoke(Object value, Object obj) {
        // The value must be a MatchSearchEvent, or the cast throws ClassCastException.
        UiEffectCollector uiEffectCollector = (UiEffectCollector) create((MatchSearchEvent) value, (Continuation2) obj);
        Unit unit = Unit.INSTANCE;
        uiEffectCollector.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure($result);
        MatchSearchEvent event = (MatchSearchEvent) this.event;
        if (event instanceof NavigateToGame) {
            // Passes the room id, player JSON and player count, plus a fixed 0 as the fourth
            // argument, along with the game type.
            this.onJoin.invoke(((NavigateToGame) event).roomId, ((NavigateToGame) event).playersJson, new Integer(((NavigateToGame) event).playerCount), new Integer(0), ((NavigateToGame) event).gameType);
        }
        else if (event instanceof LeaveRoomSideEffect) {
            this.onLeave.invoke();
        }
        else if (event instanceof PlayVsComputer) {
            // Passes the game type and the seat count as an Integer to onScore.
            this.onScore.invoke(((PlayVsComputer) event).gameType, new Integer(((PlayVsComputer) event).seats));
        }
        else if (event instanceof ShowErrorEvent) {
            // Event details are not used: a long toast shows the generic matchmaking message. Any
            // other event type does nothing.
            Toast.makeText(this.context, this.context.getString(R.string.matchmaking_generic_message), 1).show();
        }
        return Unit.INSTANCE;
    }
}
