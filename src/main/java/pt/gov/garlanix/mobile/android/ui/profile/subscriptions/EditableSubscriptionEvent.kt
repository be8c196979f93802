/*
 * Lists one-off results and navigation requests the view model posts to its screen: submit success
 * or failure, locking the submit action, and opening a locality or coordinate picker.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class EditableSubscriptionEvent {
    object Success: EditableSubscriptionEvent()
    class Error(
            val error: MaiErrorItem
    ): EditableSubscriptionEvent()
    object BlockCommitAction: EditableSubscriptionEvent()

    /**
     * A null localityId asks for a top-level locality; a value asks for the sublocalities of that
     * locality.
     */
    class SelectLocation(
            val localityId: Int?
    ): EditableSubscriptionEvent()

    object SelectCoordinates: EditableSubscriptionEvent()
}
