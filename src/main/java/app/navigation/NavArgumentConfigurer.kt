/*
 * Supplies the configuration blocks that the nav host passes to navigate, popUpTo and navArgument,
 * using a single Function1 class whose kind selects the behaviour, plus one string encoder. The
 * companion creates one instance per kind and casts some of them to receiver lambdas. Kotlin
 * allows this because a lambda with a receiver is, at runtime, a Function1 that takes the receiver
 * as its argument. Some option blocks nest others: kinds 2 and 5 pass kinds 1 and 4 to popUpTo.
 */
package app.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder
import app.navigation.NavOptionSets as GraphicsLayerLambda

/** Navigate, popUpTo and navArgument blocks of the nav host, selected by [kind]. */
internal class NavArgumentConfigurer(private val kind: Int) : Function1<Any?, Any> {

    /**
     * The suppression is needed for the Pair<String, Boolean> cast in kind 13. Generics are
     * erased, so only Pair itself is checked, and wrong element types fail later when name or flag
     * is used. Every other kind casts arg to the builder it expects, and a mismatched builder
     * throws ClassCastException at once.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(arg: Any?): Any {
        // Kinds 0 to 28 each have their own branch; 29 (stringArg2) and any other value fall to
        // the else branch.
        when (kind) {
            0 -> {
                val options = arg as NavOptionsBuilder
                // Whether the pop is inclusive is decided by the popUpToOptions block, not by this
                // class.
                options.popUpTo(PopUpTargetRoute.route, GraphicsLayerLambda.popUpToOptions)
            }
            1 -> {
                val popUpTo = arg as PopUpToBuilder
                // Also removes the destination named in popUpTo; kinds 4 and 6 do the same and are
                // separate instances with an identical effect.
                popUpTo.inclusive = true
            }
            2 -> {
                val options = arg as NavOptionsBuilder
                // Through kind 1, CreateRoomRoute itself is popped as well. With single top off,
                // the new destination is pushed as a fresh entry even if the same route is already
                // on top.
                options.popUpTo(CreateRoomRoute.route, inclusivePopUp as PopUpToBuilder.() -> Unit)
                options.launchSingleTop = false
            }
            3 -> {
                val options = arg as NavOptionsBuilder
                // If the top entry already has the target route, it is reused instead of a
                // duplicate being stacked on it.
                options.launchSingleTop = true
            }
            4 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
            }
            5 -> {
                val options = arg as NavOptionsBuilder
                // Pops inclusively up to destination id 0 through kind 4 before pushing the
                // target, and single top keeps the target from being stacked twice.
                options.popUpTo(0, inclusivePopUp2 as PopUpToBuilder.() -> Unit)
                options.launchSingleTop = true
            }
            6 -> {
                val popUpTo = arg as PopUpToBuilder
                popUpTo.inclusive = true
            }
            7 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                // A route that omits this argument reads "ai". Kind 14 repeats the same default
                // separately, so changing it here does not change that one.
                argument.defaultValue = "ai"
            }
            8 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.defaultValue = "MEDIUM"
            }
            9 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                // Both settings are needed, because Navigation rejects a null default on a
                // non-nullable argument. With them, the argument may be omitted and reads as null.
                argument.nullable = true
                argument.defaultValue = null
            }
            10 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
            }
            11 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.BoolType
                // Bool arguments cannot be nullable, so an omitted flag reads as false.
                argument.defaultValue = false
            }
            12 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.defaultValue = "quick"
            }
            13 -> {
                // Strips the separators from the name and appends the flag as ~1 or ~0
                val (name, flag) = arg as Pair<String, Boolean>
                // For example, ("a|b~c", true) gives "a b c~1" and ("x", false) gives "x~0". This
                // is the only kind that returns something other than Unit.
                return name.replace("|", " ").replace("~", " ") + (if (flag) "~1" else "~0")
            }
            14 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.defaultValue = "ai"
            }
            15 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.defaultValue = "MEDIUM"
            }
            16 -> {
                val argument = arg as NavArgumentBuilder
                // IntType cannot be nullable, so 0 is the value when the route leaves this
                // argument out.
                argument.type = NavType.IntType
                argument.defaultValue = 0
            }
            17 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
            }
            18 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
            }
            19 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
            }
            20 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.BoolType
                argument.defaultValue = false
            }
            21 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.defaultValue = "quick"
            }
            22 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                // An omitted argument here reads "ludo", unlike the other string defaults in this
                // class.
                argument.defaultValue = "ludo"
            }
            23 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
            }
            24 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.StringType
                argument.nullable = true
                argument.defaultValue = null
            }
            25 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.IntType
                argument.defaultValue = 0
            }
            26 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.BoolType
                argument.defaultValue = false
            }
            27 -> {
                val argument = arg as NavArgumentBuilder
                // With no default and no nullability, Navigation treats this argument as required,
                // so it must appear in the route.
                argument.type = NavType.StringType
            }
            28 -> {
                val argument = arg as NavArgumentBuilder
                argument.type = NavType.IntType
                // Same as kinds 16 and 25: an omitted int reads as 0.
                argument.defaultValue = 0
            }
            else -> {
                val argument = arg as NavArgumentBuilder
                // Reached by kind 29 and any unlisted kind. Like kind 27, it sets no default.
                argument.type = NavType.StringType
            }
        }
        // Every builder kind ends here. The Unit is discarded when the instance is called as a
        // receiver lambda.
        return Unit
    }

    /**
     * Each instance holds only its kind, so a single shared instance per kind serves every caller.
     */
    companion object {
        val popUpToTargetOptions = NavArgumentConfigurer(0)
        val inclusivePopUp = NavArgumentConfigurer(1)
        val reopenCreateRoomOptions = NavArgumentConfigurer(2)
        val singleTopOptions = NavArgumentConfigurer(3)
        val inclusivePopUp2 = NavArgumentConfigurer(4)
        val clearBackStackOptions = NavArgumentConfigurer(5)
        val inclusivePopUp3 = NavArgumentConfigurer(6)
        val aiDefaultArg = NavArgumentConfigurer(7)
        val mediumDefaultArg = NavArgumentConfigurer(8)
        val nullableStringArg = NavArgumentConfigurer(9)
        val nullableStringArg2 = NavArgumentConfigurer(10)
        val falseDefaultArg = NavArgumentConfigurer(11)
        val quickDefaultArg = NavArgumentConfigurer(12)
        /**
         * encodeEntry gets no receiver-lambda alias below, since it takes a Pair and returns a
         * String rather than configuring a builder.
         */
        val encodeEntry = NavArgumentConfigurer(13)
        val aiDefaultArg2 = NavArgumentConfigurer(14)
        val mediumDefaultArg2 = NavArgumentConfigurer(15)
        val zeroDefaultArg = NavArgumentConfigurer(16)
        val nullableStringArg3 = NavArgumentConfigurer(17)
        val nullableStringArg4 = NavArgumentConfigurer(18)
        val nullableStringArg5 = NavArgumentConfigurer(19)
        val falseDefaultArg2 = NavArgumentConfigurer(20)
        val quickDefaultArg2 = NavArgumentConfigurer(21)
        val ludoDefaultArg = NavArgumentConfigurer(22)
        val nullableStringArg6 = NavArgumentConfigurer(23)
        val nullableStringArg7 = NavArgumentConfigurer(24)
        val zeroDefaultArg2 = NavArgumentConfigurer(25)
        val falseDefaultArg3 = NavArgumentConfigurer(26)
        val stringArg = NavArgumentConfigurer(27)
        val zeroDefaultArg3 = NavArgumentConfigurer(28)
        val stringArg2 = NavArgumentConfigurer(29)

        // RalsatraRoute's argument blocks (kinds 7 to 12), under the names it calls them by.
        @Suppress("UNCHECKED_CAST") val navArgAi = aiDefaultArg as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgMedium = mediumDefaultArg as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgNullable = nullableStringArg as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgNullableAlt = nullableStringArg2 as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgFalse = falseDefaultArg as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgQuick = quickDefaultArg as NavArgumentBuilder.() -> Unit

        // ChessRoute's argument blocks (kinds 14 to 21), under the names it calls them by.
        @Suppress("UNCHECKED_CAST") val navArgAiAlt = aiDefaultArg2 as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgMediumAlt = mediumDefaultArg2 as NavArgumentBuilder.() -> Unit
        /**
         * Kind 16's int block has no counterpart among the Ralsatra aliases above, so the two
         * alias sets differ by more than their names.
         */
        @Suppress("UNCHECKED_CAST") val navArgZeroInt = zeroDefaultArg as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgNullableThird = nullableStringArg3 as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgNullableFourth = nullableStringArg4 as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgNullableFifth = nullableStringArg5 as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgFalseAlt = falseDefaultArg2 as NavArgumentBuilder.() -> Unit
        @Suppress("UNCHECKED_CAST") val navArgQuickAlt = quickDefaultArg2 as NavArgumentBuilder.() -> Unit
    }
}
