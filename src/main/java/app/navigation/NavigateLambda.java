/*
 * Runs as a coroutine body that turns a concrete start choice into a ChoiceNavigationAction, built
 * from the captured context and controller. That action is wrapped in a NavigationActionLambda
 * together with the view model and handed to a call keyed on the view model. The create method
 * copies the four captured fields into a fresh instance for each run, and invoke creates one and
 * runs its body at once. A null or CHOOSE choice does nothing.
 */
package app.navigation;

import android.content.Context;

import app.actions.ChoiceNavigationAction;
import com.zalritec.khelwala.navigation.NavigationViewModel;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NavigateLambda extends SuspendLambda implements Function2 {

    public final Context context;

    public final m0.A_2 navController;
    public final StartChoiceType startChoice;

    public final NavigationViewModel viewModel;

    public NavigateLambda(StartChoiceType startChoiceType, NavigationViewModel navigationViewModel, Context context, m0.A_2 navController, Continuation continuation) {
        this.startChoice = startChoiceType;
        this.viewModel = navigationViewModel;
        this.context = context;
        this.navController = navController;
        super(2, continuation);
    }

    /**
     * The value argument is ignored; copies differ only in their completion.
     */
    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NavigateLambda(this.startChoice, this.viewModel, this.context, this.navController, completion);
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        // The result of invokeSuspend is dropped and Unit returned; this is sound here because
        // invokeSuspend returns Unit on every path and never suspends.
        NavigateLambda navigateLambda = (NavigateLambda) create((CoroutineScope) value, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        navigateLambda.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        C3.L_2.o0(result);
        Unit unit = Unit.INSTANCE;
        StartChoiceType startChoiceType = this.startChoice;
        // Only a concrete choice triggers navigation; CHOOSE means the user still has to pick.
        if (startChoiceType != null && startChoiceType != StartChoiceType.CHOOSE) {
            ChoiceNavigationAction navigationAction = new ChoiceNavigationAction(this.context, this.navController, startChoiceType, 10);
            NavigationViewModel navigationViewModel = this.viewModel;
            I3.C_2.t(androidx.lifecycle.Y_2.j(navigationViewModel), null, 0, new NavigationActionLambda(navigationViewModel, navigationAction, null), 3);
        }
        return unit;
    }
}
