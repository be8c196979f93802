/*
 * These are the three screen states the alerts fragment renders, and only Content carries the
 * alert list.
 */
package pt.gov.garlanix.mobile.android.ui.alerts

import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification

sealed class AlertsState {
    class Content(val items:List<AlertNotification>) : AlertsState()
    object Empty : AlertsState()
    object Loading : AlertsState()
}
