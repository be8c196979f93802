/*
 * Sealed set of UI states the view model posts: loading, a list of (id, name) pairs to show, or an
 * error to report.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class LocalityPickerState {

    object Loading : LocalityPickerState()
    class Content(val list: List<Pair<Int, String>>) : LocalityPickerState()
    class Error(val error: MaiErrorItem) : LocalityPickerState()

}
