package tcf

import ads.tcf.TcfDataModel

/**
 * Minimal contract that defines how a TCF consent controller behaves.
 */
internal interface TcfConsentApi {
    /**
     * Loads consent information and, when required, prepares a consent form.
     *
     * @param fAdsTCFDataModel wrapper containing the activity and consent metadata used during initialization.
     */
    fun initialize(fAdsTCFDataModel: TcfDataModel)

    /**
     * Clears persisted TCF consent data.
     *
     * @param fAdsTCFDataModel wrapper carrying the activity used to access the UMP SDK.
     */
    fun resetConsent(fAdsTCFDataModel: TcfDataModel)

    /**
     * Displays an existing consent form without re-initializing consent information.
     *
     * @param fAdsTCFDataModel passes the activity that should host the consent form UI.
     */
    fun showConsentForm(fAdsTCFDataModel: TcfDataModel)

    /**
     * Opens the privacy preference center so a user can adjust previously given choices.
     *
     * @param fAdsTCFDataModel provides the activity needed to launch the preference UI.
     */
    fun showPreferenceCenter(fAdsTCFDataModel: TcfDataModel)
}
