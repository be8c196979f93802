/*
 * A closed set of screen states for the user-modification flow, in which only Failure carries
 * data: the MaiErrorItem to show.
 */
package pt.gov.garlanix.mobile.android.ui.profile.usermodifications

import pt.gov.garlanix.mobile.android.ui.MaiErrorItem

sealed class UserModificationsState {
    object Success : UserModificationsState()
    object Loading : UserModificationsState()
    object Empty : UserModificationsState()
    class Failure(val error: MaiErrorItem) : UserModificationsState()
}
