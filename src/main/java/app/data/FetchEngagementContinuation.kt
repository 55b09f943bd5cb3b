package app.data

import app.bot.ErrorResult
import app.bot.Result
import app.bot.SuccessResult
import app.mapper.codePattern
import com.zalritec.khelwala.core.network.model.ApiResponse
import com.zalritec.khelwala.domain.repository.EngagementApiException
import kotlinx.coroutines.CoroutineScope
import retrofit2.HttpException
import java.util.concurrent.CancellationException

class FetchEngagementContinuation<T>(val owner: EngagementRepositoryImpl, val signedInCall: suspend () -> ApiResponse<T>) : suspend (CoroutineScope) -> Result<T> {
    override suspend fun invoke(scope: CoroutineScope): Result<T> {
        // With no signed-in user, fails before signedInCall runs.
        owner.loadUserId() ?: return ErrorResult(IllegalStateException("Not signed in"))
        try {
            val response = signedInCall.invoke()
            if (!response.success) {
                // Unsuccessful bodies arrived with HTTP 200, so 200 is recorded; the error message
                // falls back to the top-level message.
                return ErrorResult(EngagementApiException(response.error?.code, 200, response.error?.message ?: response.message))
            }
            return SuccessResult(response.data)
        } catch (e: HttpException) {
            // Reading the body can fail; the code is then left null.
            val errorBody = try {
                e.response()?.errorBody()?.string()
            } catch (ex: Exception) {
                null
            }
            var code: String? = null
            if (errorBody != null) {
                // Pull the error code out of the error body
                code = codePattern.find(errorBody)?.groupValues?.get(1)
            }
            return ErrorResult(EngagementApiException(code, e.code(), e.message()))
        } catch (e: Throwable) {
            // Cancellation is rethrown so it stops the coroutine instead of becoming an
            // ErrorResult.
            if (e is CancellationException) throw e
            return ErrorResult(e.message, e)
        }
    }
}
