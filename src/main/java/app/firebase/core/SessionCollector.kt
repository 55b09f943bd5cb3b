package app.firebase.core

import app.data.AppEventCollector

/** Collects the stored session data flow into the data store's collector. */
internal class SessionCollector(private val store: FirebaseSessionsDataStore) {
  /**
   * Suspends until the session data flow completes or the caller is cancelled.
   */
  suspend fun collect() {
    store.sessionDataFlow
      .collect(AppEventCollector(store, 5));
  }
}
