/*
 * Pairs a numeric id with a name that Gson reads from the "distrito" key, and parcels both so the
 * pair can be passed between Android components.
 */
package pt.gov.garlanix.mobile.android.data.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class AlertSubscriptionLocality(
    @SerializedName("id") val id: Int,
    @SerializedName("distrito") val name: String,
) : Parcelable {
    /**
     * Reads the id first and then the name, in the same order as writeToParcel; swapping either
     * side misaligns the parcel.
     */
    constructor(source: Parcel) : this(
        source.readInt() /* id */,
        source.readString() /* name */
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlertSubscriptionLocality> = object : Parcelable.Creator<AlertSubscriptionLocality> {
            override fun createFromParcel(source: Parcel): AlertSubscriptionLocality = AlertSubscriptionLocality(source)
            override fun newArray(size: Int): Array<AlertSubscriptionLocality?> = arrayOfNulls(size)
        }
    }
}
