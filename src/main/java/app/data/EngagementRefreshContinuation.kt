package app.data

import androidx.datastore.preferences.core.edit
import app.bot.ErrorResult
import logging.Logger
import app.bot.Result
import app.bot.SuccessResult
import app.mapper.toDomain
import com.zalritec.khelwala.domain.repository.Engagement
import kotlinx.coroutines.flow.first
import java.util.concurrent.CancellationException

internal suspend fun EngagementRepositoryImpl.refreshEngagement(): Result<Engagement> {
        val userId = loadUserId() ?: return ErrorResult(
            IllegalStateException("Not signed in"),
        )
        resetIfUserChanged(userId)
        return try {
            // Only the exact value "hi" selects Hindi; null or anything else falls back to "en".
            val lang = if (prefs.userAvatarFlow.first() == "hi") "hi" else "en"
            val response = api.getEngagement(lang)
            val dto = response.data
            // Both the success flag and a non-null payload are required before state or cache
            // change.
            if (dto != null && response.success) {
                val eng = dto.toDomain()
                cachedKey = userId
                engagementState.value = eng
                // A failed cache write is only logged; the refresh still returns success with the
                // new value.
                try {
                    val json = json.encode(dto)
                    prefs.dataStore.edit { it[engagementCacheKey(userId)] = json }
                } catch (t: Throwable) {
                    Logger.warnWithThrowable(t, "engagement cache write")
                }
                SuccessResult(eng)
            } else {
                ErrorResult(
                    IllegalStateException(
                        response.error?.message ?: response.message ?: "Engagement unavailable",
                    ),
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Logger.warnWithThrowable(t, "engagement refresh failed")
            ErrorResult(t.message, t)
        }
    }
