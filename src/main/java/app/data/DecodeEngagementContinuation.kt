/*
 * Reads the preference string keyed by blob and decodes it with the owner's decoder.
 */
package app.data

import kotlinx.coroutines.CoroutineScope

class DecodeEngagementContinuation(val owner: EngagementRepositoryImpl, val blob: String) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return owner.json.decode(owner.prefs.getString(blob))
    }
}
