package pt.gov.garlanix.mobile.android.data.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * A municipality of a subscription, with the district it belongs to.
 */
data class Sublocality(
    @SerializedName("id") val id: Int,
    @SerializedName("concelho") val name: String,
    @SerializedName("distritoID") val localityId: Int,
    @SerializedName("distrito") val localityName: String,
) : Parcelable {
    constructor(source: Parcel) : this(
        source.readInt() /* id */,
        source.readString() ?: "" /* name */,
        source.readInt() /* localityId */,
        source.readString() ?: "" /* localityName */
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(localityId)
        dest.writeString(localityName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sublocality> = object : Parcelable.Creator<Sublocality> {
            override fun createFromParcel(source: Parcel): Sublocality = Sublocality(source)
            override fun newArray(size: Int): Array<Sublocality?> = arrayOfNulls(size)
        }
    }
}
