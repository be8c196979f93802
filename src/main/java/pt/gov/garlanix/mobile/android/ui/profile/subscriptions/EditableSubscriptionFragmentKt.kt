/*
 * Private constants for the subscription-editing fragment: activity request codes for the map and
 * the locality and sublocality pickers, spinner positions per alert type, view flipper child
 * indices, and its argument key.
 */
@file:JvmName("EditableSubscriptionFragmentKt")

package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

private const val REQUEST_MAP_POSITION = 996
private const val REQUEST_LOCALITY_PICK = 997
private const val REQUEST_SUBLOCALITY_PICK = 998

private const val SPINNER_ITEM_GENERAL_WARNINGS = 0
private const val SPINNER_ITEM_FIRE_RISK = 1
private const val SPINNER_ITEM_OCCURRENCES = 2

private const val FLIPPER_CHILD_FIRE_RISK = 0
private const val FLIPPER_CHILD_OCCURRENCES = 1

private const val BUNDLE_SUBSCRIPTION = "editable_subscription_fragment:object"
