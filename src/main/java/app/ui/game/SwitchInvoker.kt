/*
 * Runs one of many unrelated actions chosen by caseIndex against target and returns the result:
 * Unit for side-effect branches, otherwise a value such as a file, a list or a flag. Every branch
 * casts target to the type it needs, so pairing a caseIndex with the wrong target fails with a
 * ClassCastException, and only when invoke runs. The single-argument constructor fixes caseIndex
 * at 22.
 */
package app.ui.game

import android.view.View
import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import app.account.actions.ActionLambda
import app.account.callbacks.UiActionLambda
import app.account.screen.ClickAction
import app.data.EngagementRepositoryImpl
import app.firebase.core.GameViewModel2
import app.game2.OfflineRooms
import offline.OfflineResultRecorder
import app.onboarding.LoadOnboardingIntent
import app.update.OnboardingAction
import com.zalritec.khelwala.feature.auth.OnboardingViewModel
import com.zalritec.khelwala.feature.history.HistoryViewModel
import com.zalritec.khelwala.feature.leaderboard.LeaderboardViewModel
import com.zalritec.khelwala.feature.matchsearch.MatchSearchViewModel
import com.zalritec.khelwala.notification.NotificationViewModel
import feature.history.ui.RefreshHistoryIntent
import java.io.File
import java.io.IOException
import java.net.URI
import java.security.cert.X509Certificate
import java.util.Collections
import javax.net.ssl.SSLPeerUnverifiedException
import org.orbitmvi.orbit.syntax.simple.intent

class SwitchInvoker(val target: Any?, val caseIndex: Int) : () -> Any? {

    /**
     * A lone producer always takes the branch that turns SSLPeerUnverifiedException into an empty
     * list.
     */
    constructor(producer: () -> Any?) : this(producer, 22)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (caseIndex) {
            0 -> {
                (target as View).performHapticFeedback(3)
                Unit
            }
            1 -> target
            // The queue is looked up from the repository's context, not from the repository
            // itself.
            2 -> OfflineResultRecorder.getQueue((target as EngagementRepositoryImpl).context)
            3 -> L0.b_2(target as L0.c_2)
            4 -> {
                val onboardingViewModel = target as OnboardingViewModel
                onboardingViewModel.intent(transformer = LoadOnboardingIntent(onboardingViewModel, null))
                Unit
            }
            5 -> {
                (target as OnboardingAction).invoke()
                Unit
            }
            // Three indices share this branch, and each one just runs the ActionLambda.
            6, 7, 8 -> {
                (target as ActionLambda).invoke()
                Unit
            }
            9 -> {
                val descriptor = target as V3.f_2
                X3.G_2.e(descriptor, descriptor.i)
            }
            10 -> {
                val file = (target as W.E_2).a.invoke() as File
                val absolutePath = file.absolutePath
                // The lock on W.E_2.k makes the check-and-add on j atomic, so two callers with the
                // same file cannot both pass. A second invoke for an absolute path already in j
                // throws IllegalStateException, and otherwise the path is recorded and the file
                // returned.
                synchronized(W.E_2.k) {
                    val activeFiles = W.E_2.j
                    if (activeFiles.contains(absolutePath)) {
                        throw IllegalStateException("There are multiple DataStores active for the same file: " + file + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).")
                    }
                    activeFiles.add(absolutePath)
                }
                file
            }
            11 -> {
                val historyViewModel = target as HistoryViewModel
                historyViewModel.intent(transformer = RefreshHistoryIntent(historyViewModel, null))
                Unit
            }
            12 -> {
                val layoutInfo = (target as LazyListState).layoutInfo
                val visibleItem = j3.s_2.s1(layoutInfo.visibleItemsInfo) as LazyListItemInfo?
                val index = visibleItem?.index ?: 0
                // True when the list is non-empty and the chosen visible index is within the last
                // three. With 20 items, index 17 gives true and 16 gives false, and an empty list
                // always gives false.
                layoutInfo.totalItemsCount > 0 && index >= layoutInfo.totalItemsCount - 3
            }
            13 -> C3.L_2.f("kotlin.Unit", V3.i_2.e, arrayOf<V3.e_2>(), F3.s_2(target as X3.F_2, 21))
            14 -> {
                val file = (target as UiActionLambda).invoke() as File
                val name = file.name
                // The name is accepted only when x0 with '.' and "" yields "preferences_pb". Any
                // other result throws before the file is returned.
                if (G3.i_2.x0('.', name, "") != "preferences_pb") {
                    throw IllegalStateException("File extension for file: " + file + " does not match required extension for Preferences file: preferences_pb")
                }
                file
            }
            15 -> {
                (target as LeaderboardViewModel).refresh(false)
                Unit
            }
            16 -> {
                val owner = target as androidx.lifecycle.l0_2
                val factory = androidx.lifecycle.X()
                // Asks a j0_2 built on owner with a fresh X factory for an a0_2 under the
                // "androidx.lifecycle.internal.SavedStateHandlesVM" key, then casts the result.
                androidx.lifecycle.j0_2(owner, factory)
                    .b(androidx.lifecycle.a0_2::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM") as androidx.lifecycle.a0_2
            }
            17 -> {
                (target as UiActionLambda).invoke()
                Unit
            }
            18 -> {
                (target as ClickAction).invoke()
                Unit
            }
            19 -> {
                val matchSearchViewModel = target as MatchSearchViewModel
                matchSearchViewModel.intent(transformer = GameViewModel2(matchSearchViewModel, null))
                Unit
            }
            20 -> {
                (target as NotificationViewModel).dismissCurrent()
                Unit
            }
            21 -> d2.n_2(target as W.g_2)
            // target must be a function returning a List. An SSLPeerUnverifiedException from it
            // yields an empty list, while any other exception propagates.
            22 -> try {
                (target as () -> Any?).invoke() as List<*>
            } catch (e: SSLPeerUnverifiedException) {
                emptyList<Any?>()
            }
            23 -> target as Float
            24 -> {
                // e!! throws NullPointerException when e is null. Otherwise every item from a() is
                // cast to X509Certificate, and any item of another type fails.
                val handshake = (target as i4.l_2).e!!
                handshake.a().map { it as X509Certificate }
            }
            25 -> kotlin.jvm.internal.n_2.j(target as Array<Any?>)
            // Keeps only the m0.k items whose b.a_3 equals "composable". A state value that is not
            // a List fails the cast.
            26 -> ((target as State<*>).value as List<m0.k>).filter { it.b.a_3 == "composable" }
            27 -> !I3.C_2.q(target as m3.i_2)
            28 -> {
                OfflineRooms.rooms.remove(target as String)
                Unit
            }
            else -> {
                // Collects class-path roots: directories from the "" resources, and jars found
                // through their manifests. Each jar is parsed into a u4.M_2 over its central
                // directory.
                val resourceFileSystem = target as v4.f_2
                val classLoader = resourceFileSystem.b
                val systemFileSystem = resourceFileSystem.c

                // Directory roots on the class path.
                val fileRoots = ArrayList<Pair<u4.p_2, u4.A_2>>()
                for (url in Collections.list(classLoader.getResources(""))) {
                    // Only "file" URLs become roots, paired with systemFileSystem, and other URLs
                    // are skipped.
                    val root = if (url.protocol != "file") {
                        null
                    } else {
                        Pair(systemFileSystem, n.m_2.m(File(url.toURI())))
                    }
                    if (root != null) {
                        fileRoots.add(root)
                    }
                }

                // Jar roots, found through their manifests.
                val jarRoots = ArrayList<Pair<u4.M_2, u4.A_2>>()
                for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
                    val urlString = url.toString()
                    var root: Pair<u4.M_2, u4.A_2>? = null
                    // Only URLs passing V against "jar:file:" are opened, and other URLs give no
                    // root.
                    if (G3.q.V(urlString, "jar:file:", false)) {
                        val suffixStart = G3.i_2.g0(6, urlString, "!")
                        if (suffixStart != -1) {
                            // substring(4, suffixStart) drops the first four characters and
                            // everything from suffixStart on. For
                            // "jar:file:/a.jar!/META-INF/MANIFEST.MF", with suffixStart at the
                            // "!", it yields "file:/a.jar".
                            val zipPath = n.m_2.m(File(URI.create(urlString.substring(4, suffixStart))))
                            val zipFileSystem = systemFileSystem.g(zipPath).use { fileHandle ->
                                // Scan backwards for the end of central directory record.
                                var scanOffset = fileHandle.a() - 22
                                // A file under 22 bytes is rejected, because the scan starts 22
                                // bytes before the end: a 100-byte file starts at offset 78.
                                if (scanOffset < 0L) {
                                    throw IOException("not a zip: size=" + fileHandle.a())
                                }
                                // The backward scan stops 65536 bytes below its start, or at 0. A
                                // 100000-byte file scans offsets 99978 down to 34442, one byte per
                                // attempt.
                                val stopOffset = Math.max(scanOffset - 65536L, 0L)
                                lateinit var record: v4.d_2
                                var commentByteCount = 0
                                while (true) {
                                    // Each offset opens a new source and closes it in finally,
                                    // whether or not the signature matched.
                                    val source = u4.b_2.d(fileHandle.b(scanOffset))
                                    try {
                                        if (source.y() == 101010256) {
                                            // Masking with 0xffff reads each B() value as
                                            // unsigned, so -1 becomes 65535.
                                            val diskNumber = source.B().toInt() and 0xffff
                                            val diskWithCentralDirectory = source.B().toInt() and 0xffff
                                            val entryCount = (source.B().toInt() and 0xffff).toLong()
                                            val totalEntryCount = (source.B().toInt() and 0xffff).toLong()
                                            // Differing entry counts or non-zero disk numbers are
                                            // treated as spanned and rejected.
                                            if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDirectory != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            source.m(4L)
                                            // After the four B() reads and m(4L), the offset is
                                            // the next y(), masked so that -1 becomes 4294967295.
                                            val centralDirectoryOffset = source.y().toLong() and 0xffffffffL
                                            commentByteCount = source.B().toInt() and 0xffff
                                            record = v4.d_2(entryCount, centralDirectoryOffset, commentByteCount)
                                            source.C(commentByteCount)
                                            // The loop exits only here, with record set. Every
                                            // other path steps back one byte or throws.
                                            break
                                        }
                                    } finally {
                                        source.close()
                                    }
                                    scanOffset--
                                    if (scanOffset < stopOffset) {
                                        throw IOException("not a zip: end of central directory signature not found")
                                    }
                                }

                                // Zip64 end of central directory locator, if present.
                                val zip64LocatorOffset = scanOffset - 20
                                // The locator is looked for 20 bytes before the matched record,
                                // and only when that offset is positive. Without a match, the
                                // record from the first pass stands.
                                if (zip64LocatorOffset > 0L) {
                                    u4.b_2.d(fileHandle.b(zip64LocatorOffset)).use { locatorSource ->
                                        if (locatorSource.y() == 117853008) {
                                            val diskWithCentralDirectory = locatorSource.y()
                                            val zip64RecordOffset = locatorSource.z()
                                            // The total disk count must be 1 and the central
                                            // directory disk must be 0, or the zip counts as
                                            // spanned.
                                            if (locatorSource.y() != 1 || diskWithCentralDirectory != 0) {
                                                throw IOException("unsupported zip: spanned")
                                            }
                                            u4.b_2.d(fileHandle.b(zip64RecordOffset)).use { zip64Source ->
                                                val signature = zip64Source.y()
                                                // A wrong signature at the offset the locator gives
                                                // is a hard error, and the message shows both values
                                                // through v4.b_2.c.
                                                if (signature != 101075792) {
                                                    throw IOException("bad zip: expected " + v4.b_2.c(101075792) + " but was " + v4.b_2.c(signature))
                                                }
                                                zip64Source.m(12L)
                                                val diskNumber = zip64Source.y()
                                                val zip64DiskWithCentralDirectory = zip64Source.y()
                                                val entryCount = zip64Source.z()
                                                if (entryCount != zip64Source.z() || diskNumber != 0 || zip64DiskWithCentralDirectory != 0) {
                                                    throw IOException("unsupported zip: spanned")
                                                }
                                                zip64Source.m(8L)
                                                val centralDirectoryOffset = zip64Source.z()
                                                // Replaces the record with the z() entry count and
                                                // offset, keeping commentByteCount from the first
                                                // pass.
                                                record = v4.d_2(entryCount, centralDirectoryOffset, commentByteCount)
                                            }
                                        }
                                    }
                                }

                                // Read the central directory entries.
                                val centralDirectoryOffset = record.b
                                val entries = ArrayList<v4.g_2>()
                                u4.b_2.d(fileHandle.b(centralDirectoryOffset)).use { source ->
                                    val entryCount = record.a
                                    var index = 0L
                                    // Reads exactly record.a entries in order, starting at the
                                    // central directory offset.
                                    while (index < entryCount) {
                                        val entry = v4.b_2.d(source)
                                        // An entry whose g is at or past the central directory
                                        // offset fails the whole jar with IOException.
                                        if (entry.g >= centralDirectoryOffset) {
                                            throw IOException("bad zip: local file header offset >= central directory offset")
                                        }
                                        // Entries that fail e on their a are still read from the
                                        // source but left out.
                                        if (n.m_2.e(entry.a)) {
                                            entries.add(entry)
                                        }
                                        index++
                                    }
                                }
                                // use closes fileHandle once this returns. The u4.M_2 is built
                                // from zipPath, systemFileSystem and the b result for the kept
                                // entries, not from fileHandle.
                                u4.M_2(zipPath, systemFileSystem, v4.b_2.b(entries))
                            }
                            root = Pair(zipFileSystem, v4.f_2.e)
                        }
                    }
                    if (root != null) {
                        jarRoots.add(root)
                    }
                }
                // Returns z1 applied to the jar roots and the directory roots, in that argument
                // order.
                j3.s_2.z1(jarRoots, fileRoots)
            }
        }
    }
}
