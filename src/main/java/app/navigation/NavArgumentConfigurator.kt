/*
 * An enum whose entries act as functions from Any? to Any?. Every entry except tokenFormatter
 * casts its input to NavArgumentBuilder, sets the argument type, any nullability flag and the
 * default value on it in place, and returns Unit. tokenFormatter instead reads a Pair of text and
 * flag and returns a new String. Each entry only accepts one kind of input, so passing the wrong
 * object makes the cast throw ClassCastException. Several entries apply exactly the same settings
 * under different names, so changing one of them does not change the others.
 */
package app.navigation

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Builders for the navigation arguments of the routes. [tokenFormatter] instead joins
 * a text and a flag into a single token.
 */
enum class NavArgumentConfigurator : (Any?) -> Any? {
    /**
     * A String argument whose default is "ludo", so a route reached without this argument reads
     * "ludo".
     */
    gameDefaultLudo {
        // The builder is changed in place inside apply, so nothing needs to be returned. The cast
        // throws if invoke receives anything other than a NavArgumentBuilder.
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "ludo"
            }
            // Unit is returned so the entry still has the Any? result type that the (Any?) -> Any?
            // supertype needs.
            return Unit
        }
    },
    /**
     * Same settings as hisaabArgAlt: a String argument whose default is "hisaab".
     */
    hisaabArg {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "hisaab"
            }
            return Unit
        }
    },
    /**
     * Same settings as aiArgAlt and aiArgThird: a String argument whose default is "ai".
     */
    aiArg {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "ai"
            }
            return Unit
        }
    },
    nullableArgA {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                // Navigation only accepts a null default for an argument marked nullable, so this
                // flag must stay set while the default is null.
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    nullableArgB {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    nullableArgC {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    nullableArgD {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    /**
     * A Bool argument whose default is false. The default must be a Boolean to match BoolType.
     */
    booleanFalseArg {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.BoolType
                defaultValue = false
            }
            return Unit
        }
    },
    /**
     * A String argument whose default is "quick". quickArgAlt and quickArgDefault apply the same
     * settings.
     */
    quickArg {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "quick"
            }
            return Unit
        }
    },
    hisaabArgAlt {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "hisaab"
            }
            return Unit
        }
    },
    aiArgAlt {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "ai"
            }
            return Unit
        }
    },
    /**
     * An Int argument whose default is 1. The default has to be an Int for IntType, so a value
     * such as 1L would not match.
     */
    intArgOne {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.IntType
                defaultValue = 1
            }
            return Unit
        }
    },
    nullableArgE {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    nullableArgF {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    booleanFalseArgAlt {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.BoolType
                defaultValue = false
            }
            return Unit
        }
    },
    quickArgAlt {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "quick"
            }
            return Unit
        }
    },
    /**
     * Same shape as intArgOne, but the default is 2.
     */
    intArgTwo {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.IntType
                defaultValue = 2
            }
            return Unit
        }
    },
    /**
     * Builds a flat token from text and a flag instead of configuring a builder. For example,
     * ("a|b~c", true) becomes "a b c~1", and ("x", false) becomes "x~0".
     */
    tokenFormatter {
        override fun invoke(navArgument: Any?): Any? {
            // The input must be a Pair, otherwise the cast throws. The generic types are not
            // checked at runtime by this cast.
            val (text, flag) = navArgument as Pair<String, Boolean>
            // Separators are blanked out of the text before the flag suffix is appended
            return text.replace("|", " ").replace("~", " ") + (if (flag) "~1" else "~0")
        }
    },
    nullableArgG {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    aiArgThird {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "ai"
            }
            return Unit
        }
    },
    /**
     * A String argument whose default is "MEDIUM", in upper case, so any code that compares it
     * must use the same case.
     */
    mediumLevelArg {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "MEDIUM"
            }
            return Unit
        }
    },
    nullableArgH {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    nullableArgI {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    nullableArgJ {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                nullable = true
                defaultValue = null
            }
            return Unit
        }
    },
    /**
     * Same settings as booleanFalseArg and booleanFalseArgAlt: a Bool argument whose default is
     * false.
     */
    booleanFalseArgThird {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.BoolType
                defaultValue = false
            }
            return Unit
        }
    },
    /**
     * The last entry. It keeps the same String default "quick" as quickArg.
     */
    quickArgDefault {
        override fun invoke(navArgument: Any?): Any? {
            (navArgument as NavArgumentBuilder).apply {
                type = NavType.StringType
                defaultValue = "quick"
            }
            return Unit
        }
    };
}
