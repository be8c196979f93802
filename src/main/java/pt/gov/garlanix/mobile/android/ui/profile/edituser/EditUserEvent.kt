/*
 * Events the edit view model posts to the fragment: initial form data, failure, work in progress,
 * completion.
 */
package pt.gov.garlanix.mobile.android.ui.profile.edituser

import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class EditUserEvent {
    class Content(val name: String, val passwordEditable: Boolean): EditUserEvent()
    class Error(val error: MaiErrorItem): EditUserEvent()
    object Loading: EditUserEvent()
    object Success: EditUserEvent()
}
