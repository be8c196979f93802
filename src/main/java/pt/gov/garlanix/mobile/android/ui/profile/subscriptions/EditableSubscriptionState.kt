/*
 * Tells the edit screen whether it starts blank for a new subscription or shows an existing
 * AlertSubscription.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription

sealed class EditableSubscriptionState {

    object Empty: EditableSubscriptionState()

    class Content(
            val item: AlertSubscription
    ): EditableSubscriptionState()
}
