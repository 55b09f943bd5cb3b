// NavHostContentLambda's ids 4 and up, moved out of NavHostContentLambda.kt: navigation-compose's own
// NavHost entry content (the visible entries in their owners' providers), a decompiled copy of library
// code that calls a composable with explicit Composer arguments; the library's NavHost does this.
import navhost.EntryContentLambda

            else -> {
                @Suppress("UNCHECKED_CAST")
                val visibleEntries = (second as State<List<NavBackStackEntry>>).value
                // Shows the newest visible entry equal to this one inside its owners' providers
                val currentEntry = visibleEntries.lastOrNull { backStackEntry == it }
                // If the entry is not among the visible entries, nothing is drawn for it.
                currentEntry?.LocalOwnersProvider(first as SaveableStateHolder) {
                    EntryContentLambda(5, currentEntry, scope).invoke(currentComposer, 0)
                }
            }
