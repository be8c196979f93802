/*
 * Holds one alert subscription as Gson reads it from JSON, and lets it travel between Android
 * components as a Parcelable. The parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, and CREATOR hands that constructor to the framework.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AlertSubscription(
    val id: Int,
    @SerializedName("userID") val userId: Int,
    @SerializedName("tipoPreferenciaID") val type: AlertType,
    @SerializedName("nome") var description: String,
    @SerializedName("dataModificacao") val datetime: String,
    @SerializedName("latitude") var latitude: Double?,
    @SerializedName("longitude") var longitude: Double?,
    @SerializedName("raio") var radius: Int?,
    @SerializedName("concelhos") var locality: List<Sublocality>?
) : Parcelable {

    constructor(source: Parcel) : this(
        source.readInt() /* id */,
        source.readInt() /* userId */,
        AlertType.values().let { array -> source.readInt().let { array[it] } } /* type */,
        source.readString() /* description */,
        source.readString() /* datetime */,
        source.readValue(Double::class.java.classLoader) as Double? /* latitude */,
        source.readValue(Double::class.java.classLoader) as Double? /* longitude */,
        source.readValue(Int::class.java.classLoader) as Int? /* radius */,
        ArrayList<Sublocality>().apply { source.readList(this, Sublocality::class.java.classLoader) },
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(userId)
        dest.writeInt(type.ordinal)
        dest.writeString(description)
        dest.writeString(datetime)
        // writeValue tags each entry with its type, so the nullable latitude, longitude and radius
        // can round-trip as null.
        dest.writeValue(latitude)
        dest.writeValue(longitude)
        dest.writeValue(radius)
        dest.writeList(locality)
    }

    override fun describeContents() = 0

    /**
     * Backs EMPTY with ids of -1, the UNKNOWN type, empty strings and no location data.
     */
    private constructor() : this(-1, -1, AlertType.UNKNOWN, "", "", null, null, null, null)

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertSubscription> = object : Parcelable.Creator<AlertSubscription> {

            override fun createFromParcel(source: Parcel): AlertSubscription = AlertSubscription(source)

            override fun newArray(size: Int): Array<AlertSubscription?> = arrayOfNulls(size)
        }

        val EMPTY = AlertSubscription()
    }
}
