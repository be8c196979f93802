@file:JvmName("ActiveOccurrenceKt")

package pt.gov.garlanix.mobile.android.data.api.model

// EXTENSION FOR MAPPING TO REQUEST OBJECT
fun ActiveOccurrence.toRequestObj(token : String) = ActiveOccurrenceRequestObj(
    latitude,
    longitude,
    radius,
    typology,
    description,
    administrativeAreaId,
    token
)
