/*
 * Date patterns and helpers that convert between Date and String with SimpleDateFormat in the
 * device's default locale; parsing throws a ParseException for text that does not fit the pattern.
 */
package pt.gov.garlanix.mobile.android.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val ALERTS_DATE_FORMAT: String = "dd/MM/yyyy HH:mm"
val FIRE_RISK_DATE_FORMAT: String = "yyyyMMdd"

fun Date.toString(format: String) = SimpleDateFormat(
    format,
    Locale.getDefault()
).format(this)!!

fun String.toDate(format: String) =
    SimpleDateFormat(format, Locale.getDefault()).parse(this)!!
