package app.results

import java.io.Serializable

/** What hands an activity result on to its registered callback (activity-result's registry). */
interface ResultDispatcherHost {
    val dispatcher: ResultDispatcher
}

fun interface ResultDispatcher {
    fun dispatch(requestCode: Int, result: Serializable?)
}
