package logging

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import timber.log.Timber

class LoggerTest {

    private val seen = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            seen += "$priority ${message.lineSequence().first()} ${t?.message}"
        }
    }

    @After
    fun uproot() {
        synchronized(LogTrees.trees) {
            LogTrees.trees.clear()
            LogTrees.treeArray = emptyArray()
        }
    }

    @Test
    fun callsReachTheTreePlantedThroughLogTrees() {
        synchronized(LogTrees.trees) {
            LogTrees.trees.add(tree)
            LogTrees.treeArray = LogTrees.trees.toTypedArray()
        }
        Logger.debug("room %s", "r1")
        LogTrees.forest.warn(IllegalStateException("boom"), "socket closed")
        Logger.errorWithThrowable(null, "plain")
        assertEquals(listOf("3 room r1 null", "5 socket closed boom", "6 plain null"), seen)
    }
}
