package pt.gov.garlanix.mobile.android.data.api.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The signed-in user as the profile screens show it. The password can be changed only for
 * accounts made with an e-mail and password.
 */
data class User(val name: String, val email: String, val passwordEditable: Boolean) : Parcelable {

    constructor(source: Parcel) : this(
        source.readString() ?: "" /* name */,
        source.readString() ?: "" /* email */,
        source.readInt() == 1 /* passwordEditable */
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(email)
        dest.writeInt(if (passwordEditable) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            override fun createFromParcel(source: Parcel): User = User(source)
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }

        val EMPTY = User("", "", false)
    }
}
