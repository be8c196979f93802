/*
 * A closed set of states for a subscription list: loaded items, network failure, loading, or
 * nothing to show.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription

sealed class SubscriptionState {
	class Content(val items: List<AlertSubscription>) : SubscriptionState()
	object NetworkError : SubscriptionState()
	object Loading : SubscriptionState()
	object Empty : SubscriptionState()
}
