/*
 * A single function object whose behaviour is picked by an integer kind fixed at construction;
 * target is cast to whatever that branch needs. The branches launch a navigation flag update,
 * forward to another instance, default blank strings, merge a recent entry into a sorted capped
 * list and react to swipe values. They also set flags after an IOException, test membership or
 * equality, render collection elements as strings, map back stack entries through a navigator and
 * post work. A target or argument of the wrong type for the kind throws ClassCastException.
 */
package app.navigation

import android.content.res.Resources
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.Navigator
import app.history.RecentEntry
import app.sorting.EntryComparator
import com.zalritec.khelwala.R
import com.zalritec.khelwala.navigation.NavigationViewModel
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import kotlinx.coroutines.launch

internal class SwitchActionLambda(private val target: Any?, private val kind: Int) : (Any?) -> Any? {

    /**
     * This constructor ignores options and always selects kind 10, the back stack entry branch.
     */
    constructor(navigator: Navigator<*>, options: m0.D_2?) : this(navigator, 10)

    override fun invoke(o: Any?): Any? {
        var result: Any? = null
        when (kind) {
            0 -> {
                val booleanValue = o as Boolean
                val model = target as NavigationViewModel
                // Kind 0 launches UpdateNavigationFlag in the view model's scope and returns
                // immediately, so the update runs asynchronously and is cancelled along with that
                // scope.
                model.viewModelScope.launch(block = UpdateNavigationFlag(model, booleanValue, null))
                return Unit
            }
            1 -> {
                val b1 = o as Boolean
                val self = target as SwitchActionLambda
                // Kind 1 forwards the Boolean to another instance and discards that instance's
                // result.
                self.invoke(b1)
                return Unit
            }
            2 -> {
                var s = o as String
                // Kind 2 replaces blank input, including whitespace only, with a string resource.
                // For example, "  " yields the resource text, while "abc" is returned unchanged.
                if (s.isBlank()) {
                    val res = target as Resources
                    s = res.getString(R.string.cheats_created_by)
                }
                return s
            }
            3 -> {
                val iterable = o as List<*>
                val entry = target as RecentEntry
                val list = listOf(entry)
                val list1 = ArrayList<RecentEntry>()
                // Kind 3 drops any entry with the same id, appends the new entry, sorts with
                // EntryComparator(6) and keeps at most 100. With 100 earlier entries of other ids,
                // 101 are sorted and the last one is cut.
                for (o1 in iterable) {
                    val item = o1 as RecentEntry
                    if (item.id != entry.id) {
                        list1.add(item)
                    }
                }
                return (list1 + list).sortedWith(EntryComparator(6)).take(100)
            }
            4 -> {
                val value = o as SwipeToDismissBoxValue
                val value1 = SwipeToDismissBoxValue.Settled
                // Kind 4 runs the callback for any value other than Settled and returns true in
                // that case; Settled returns false without calling it.
                if (value != value1) {
                    @Suppress("UNCHECKED_CAST")
                    val cb = target as () -> Unit
                    cb.invoke()
                }
                return value != value1
            }
            5 -> {
                // Kind 5 and the else branch (any kind above 14) require an IOException argument.
                // Their only effect is setting a Boolean field on the target to true.
                o as IOException
                val bytes = f4.b_2.a
                val cache = target as g4.g_2
                cache.j = true
                return Unit
            }
            6 -> {
                val item = o as i2.a_2
                // Kind 6 reports whether the set contains the item's a field.
                return (target as HashSet<*>).contains(item.a)
            }
            // Kinds 7 and 11 print a fixed placeholder when the element is the owning object
            // itself, instead of calling toString on it.
            7 -> return if (o === target as AbstractCollection<*>) "(this Collection)" else o.toString()
            8 -> {
                val entry = o as Map.Entry<*, *>
                return j3.h_2.`_access$toString`(target as j3.h_2, entry)
            }
            9 -> {
                val s = o as String
                val link = target as m0.t_2
                val b1 = link.b
                // Kind 9 collects the b lists of the lazily built map's values, then link.b, then
                // the lazily built list i. It returns true only when s appears in none of them.
                val iterable = ((link.f as Lazy<*>).value as Map<*, *>).values
                val list = ArrayList<Any?>()
                for (param in iterable) {
                    list.addAll((param as m0.q).b)
                }
                val list1 = list + b1
                return !(((link.i as Lazy<*>).value as List<*>) + list1).contains(s)
            }
            10 -> {
                val entry = o as NavBackStackEntry
                val destination = entry.destination
                // Kind 10 returns null when the entry has no destination or the navigator's c
                // returns null. It returns the entry itself when c gives back the same
                // destination. Otherwise it returns Q1.e_2.k applied to the new destination and
                // the arguments mapped through d.
                if (destination != null) {
                    entry.arguments
                    val navigator = target as Navigator<*>
                    val navigated = navigator.c(destination)
                    if (navigated != null) {
                        if (navigated == destination) {
                            result = entry
                        } else {
                            val state = navigator.b()
                            val arguments = navigated.d(entry.arguments)
                            val controller = state.h
                            result = Q1.e_2.k(controller.a, navigated, arguments, controller.g(), controller.p)
                        }
                    }
                }
                return result
            }
            11 -> return if (o === target as r.y_2) "(this)" else o.toString()
            12 -> {
                val value = o as h2.b_2
                val holder = target as r2.d_2
                // Kind 12 wraps the holder and value in an A2.b_2 of kind 11, passes it to
                // holder.a.post and returns Unit.
                holder.a.post(A2.b_2(11, holder, value))
                return Unit
            }
            13 -> {
                val item = o as game.core.H_2
                val d = (target as u2.m_2).d
                // Kind 13 compares the item's a with the target's d using equals.
                return item.a == d
            }
            14 -> {
                val index = (o as Number).toInt()
                // Kind 14 returns false for an out-of-range index, because getOrNull yields null;
                // otherwise it returns true only when the item's g is false. For example, index 5
                // on a 3-element list gives false.
                val item = (target as y2.s_2).c.getOrNull(index) as y2.r_2?
                return item != null && !item.g
            }
            else -> {
                o as IOException
                val cache = target as z0.f_2
                cache.l = true
                return Unit
            }
        }
    }
}
