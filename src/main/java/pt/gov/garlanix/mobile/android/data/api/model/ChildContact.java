/*
 * Name, contact and address of a child contact. It is mapped from JSON by Gson and is Parcelable
 * so it can pass between Android components.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChildContact implements Parcelable {

    @SerializedName("Nome")
    public String name;
    @SerializedName("Contacto")
    public String contact;
    @SerializedName("Morada")
    public String address;

    /**
     * Creator that Android uses to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ChildContact> CREATOR = new Parcelable.Creator<ChildContact>() {
        @Override
        public ChildContact createFromParcel(Parcel in) {
            return new ChildContact(in);
        }

        @Override
        public ChildContact[] newArray(int size) {
            return new ChildContact[size];
        }
    };
    /**
     * No-argument constructor for Gson and for callers that fill the fields one by one.
     */
    public ChildContact() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Reordering one side without
     * the other would swap the values.
     */
    protected ChildContact(Parcel in) {
        this.name = in.readString();
        this.contact = in.readString();
        this.address = in.readString();
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.contact);
        dest.writeString(this.address);
    }
}
