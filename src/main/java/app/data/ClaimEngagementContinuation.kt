/*
 * Runs a signed-in claim call and turns its outcome into a Result. A missing user id fails before
 * any request is made, an accepted response becomes a claim, and rejections and errors become
 * ErrorResults.
 */
package app.data

import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.core.network.model.EngagementClaimDto
import com.zalritec.khelwala.domain.repository.ClaimRejectedException
import com.zalritec.khelwala.domain.repository.EngagementClaim
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException
import java.util.concurrent.CancellationException

class ClaimEngagementContinuation(val owner: EngagementRepositoryImpl, val signedInCall: suspend () -> ApiResponse<EngagementClaimDto>) : suspend (CoroutineScope) -> Result<EngagementClaim> {
    override suspend fun invoke(scope: CoroutineScope): Result<EngagementClaim> {
        // Only the null check matters here; the loaded id is not used.
        owner.loadUserId() ?: return ErrorResult(IllegalStateException("Not signed in"))
        try {
            val response = signedInCall.invoke()
            val dto = response.data
            if (response.success && dto != null) {
                // Null xp counts as zero: xp null, totalXp 120 and level 3 give a claim of 0, 120,
                // 3.
                return SuccessResult(EngagementClaim(dto.xp ?: 0, dto.totalXp, dto.level))
            }
            // Falls back to the top-level message when the error has none.
            return ErrorResult(ClaimRejectedException(response.error?.message ?: response.message))
        } catch (e: HttpException) {
            // A conflict status is reported as a rejected claim
            return if (e.code() == 409) {
                ErrorResult(ClaimRejectedException(e.message()))
            } else {
                ErrorResult(e.message(), e)
            }
        } catch (e: Throwable) {
            // Rethrown so coroutine cancellation is not turned into an ErrorResult.
            if (e is CancellationException) throw e
            return ErrorResult(e.message, e)
        }
    }
}
