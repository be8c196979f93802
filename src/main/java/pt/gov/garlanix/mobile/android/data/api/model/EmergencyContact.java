/*
 * Emergency contact of an adult: name, main and secondary contact, relationship and address. It is
 * read and written by Gson and is Parcelable so it can be passed between Android components.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmergencyContact implements Parcelable {

    @SerializedName("Nome")
    public String name;
    @SerializedName("ContactoPrincipal")
    public String contact;
    @SerializedName("ContactoSecundario")
    public String contactSec;
    @SerializedName("GrauParentesco")
    public String relationShip;
    @SerializedName("Morada")
    public String address;

    /**
     * Creator that Android uses to rebuild contacts from a Parcel.
     */
    public static final Parcelable.Creator<EmergencyContact> CREATOR = new Parcelable.Creator<EmergencyContact>() {
        @Override
        public EmergencyContact createFromParcel(Parcel in) {
            return new EmergencyContact(in);
        }

        @Override
        public EmergencyContact[] newArray(int size) {
            return new EmergencyContact[size];
        }
    };

    /**
     * No-argument constructor used by Gson and by callers that fill the fields directly.
     */
    public EmergencyContact() {
    }

    /**
     * The read order must match writeToParcel exactly: name, contact, contactSec, relationShip,
     * address. A mismatch silently shifts values into the wrong fields.
     */
    protected EmergencyContact(Parcel in) {
        this.name = in.readString();
        this.contact = in.readString();
        this.contactSec = in.readString();
        this.relationShip = in.readString();
        this.address = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.contact);
        dest.writeString(this.contactSec);
        dest.writeString(this.relationShip);
        dest.writeString(this.address);
    }
}
