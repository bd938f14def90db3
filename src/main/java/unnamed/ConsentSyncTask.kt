/*
 * Copies stored vendor consents into key storage, then clears the internal store and the local
 * state.
 */
package unnamed

class ConsentSyncTask(
    private val internalKeyStorage: ConsentDataStore,
    private val keyStorage: KeyStorageRepository,
    private val localStore: StateLocalDataSource
) : Action {

  override fun invoke() {
    internalKeyStorage.getVendorConsents()?.let { keyStorage.saveKeys(it) }
    // This must follow the save above, or the consents are lost.
    internalKeyStorage.clear()
    localStore.clearState()
  }
}
