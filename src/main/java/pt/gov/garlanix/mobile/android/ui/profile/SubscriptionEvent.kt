/*
 * One-off subscription outcomes: an Error with its MaiErrorItem, or ItemDeleted carrying the
 * affected AlertSubscription.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class SubscriptionEvent {
	class Error(val error: MaiErrorItem) : SubscriptionEvent()
	class ItemDeleted(val item: AlertSubscription) : SubscriptionEvent()
}
