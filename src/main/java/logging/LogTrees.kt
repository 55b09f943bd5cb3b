package logging

import timber.log.Timber

/**
 * The trees that logging reaches, as the application plants them at start:
 * add a tree to [trees] and set [treeArray] to the new snapshot, both under
 * the lock of [trees]. Setting [treeArray] hands the trees on to Timber.
 */
object LogTrees {
    /** Logs to every planted tree. */
    val forest: Logger get() = Logger

    /** The planted trees; guarded by itself. */
    val trees: MutableList<Timber.Tree> = ArrayList()

    /** Snapshot of [trees], as Timber holds them. */
    @Volatile
    var treeArray: Array<Timber.Tree> = emptyArray()
        set(value) {
            field = value
            Timber.uprootAll()
            Timber.plant(*value)
        }
}
