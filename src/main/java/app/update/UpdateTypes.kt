package app.update

/**
 * The update the server's app config describes (NavigationViewModel builds it). The downloader,
 * the verifier, the update check and the dialogs read it under the other names below.
 */
data class UpdateManifest(
    val latestVersionCode: Int,
    val minSupportedVersionCode: Int,
    val latestVersion: String,
    val downloadUrl: String,
    val apkSha256: String,
    val releaseNotesEn: String,
    val releaseNotesHi: String,
    val apkSizeBytes: Long,
    val forceUpdate: Boolean,
) {
    val versionCode: Int get() = latestVersionCode
    val minVersionCode: Int get() = minSupportedVersionCode
    val latestVersionName: String get() = latestVersion
    val version: String get() = latestVersion
    val apkUrl: String get() = downloadUrl
    val sha256: String get() = apkSha256
    val size: Long get() = apkSizeBytes
    val notes: String get() = releaseNotesEn
    val notesHi: String get() = releaseNotesHi
}

/** What the update check decided: no update, one the user may skip, or one the app requires. */
enum class UpdateResult { NONE, OPTIONAL, REQUIRED }

/** The decision under the name the navigation host reads. */
typealias UpdateType = UpdateResult

/**
 * The outcome of one check: [isManual] marks a manual check, whose outcome is told to the user;
 * [isFailed] marks a check that got no app config (checkAppUpdate). Each check publishes a new one.
 */
class UpdateCheckResult(val isManual: Boolean, val isFailed: Boolean) {
    val shouldNotify: Boolean get() = isManual
    val isSuccess: Boolean get() = !isFailed
}

/** The update state the navigation view model publishes (checkAppUpdate writes it). */
data class UpdateViewModelState(
    val manifest: UpdateManifest?,
    val result: UpdateResult,
    val isChecking: Boolean,
    val checkResult: UpdateCheckResult?,
) {
    val decision: UpdateResult get() = result
    val updateResult: UpdateResult get() = result
    val updateType: UpdateType get() = result
    val updateInfo: UpdateManifest? get() = manifest
    val checkOutcome: UpdateCheckResult? get() = checkResult

    /** The update offered, if any. */
    val availableUpdate: UpdateManifest? get() = manifest?.takeIf { result != UpdateResult.NONE }

    /** Changes with each published check, so the update host reacts to every one. */
    val refreshKey: Any? get() = checkResult
}

/** Where the update download stands; AppUpdateHost shows one dialog for each. */
sealed interface UpdateState

/** Nothing to show: no check told yet, or the user dismissed it. */
object InProgressState : UpdateState

/** The update is offered: the prompt shows. */
object IdleState : UpdateState

/** The APK is downloading; [progress] runs 0..1, or is negative while the length is unknown. */
data class DownloadingState(val progress: Float) : UpdateState

/** The download's SHA-256, package and version are being checked. */
object VerifyingState : UpdateState

/** The download or its check failed. */
data class ErrorState(val messageRes: Int) : UpdateState
