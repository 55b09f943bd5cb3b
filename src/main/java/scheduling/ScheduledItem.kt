/*
 * Base for named, enableable scheduled tasks, where each subclass supplies its delay.
 */
package scheduling

abstract class ScheduledItem(
    val name: String,
    val enabled: Boolean,
) {

    var owner: ScheduleOwner? = null

    var lastRunAt: Long = -1

    abstract fun computeDelay(): Long

    override fun toString(): String = name

}
