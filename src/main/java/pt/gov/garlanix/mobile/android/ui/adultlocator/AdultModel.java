/*
 * Form data for one adult. It is Parcelable so that AdultEditor can pass it in and out through
 * intent extras under the "adult" key.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import android.os.Parcel;
import android.os.Parcelable;

public class AdultModel implements Parcelable {

    public String name;
    public String dateBirth;
    public String address;
    public String contactName;
    public String contact;
    public String gender;
    public String idNumber;
    public String contactAddress;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly, because a Parcel is read back in
     * the order it was written: name, gender, idNumber, dateBirth, address, contactName, contact,
     * contactAddress. Swapping two writes would swap those two fields on read without any error.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.gender);
        dest.writeString(this.idNumber);
        dest.writeString(this.dateBirth);
        dest.writeString(this.address);
        dest.writeString(this.contactName);
        dest.writeString(this.contact);
        dest.writeString(this.contactAddress);
    }

    public AdultModel() {
    }

    protected AdultModel(Parcel in) {
        this.name = in.readString();
        this.gender = in.readString();
        this.idNumber = in.readString();
        this.dateBirth = in.readString();
        this.address = in.readString();
        this.contactName = in.readString();
        this.contact = in.readString();
        this.contactAddress = in.readString();
    }

    /**
     * The Parcel system uses this to rebuild instances, for example when getParcelableExtra reads
     * an adult from an intent.
     */
    public static final Parcelable.Creator<AdultModel> CREATOR = new Parcelable.Creator<AdultModel>() {
        @Override
        public AdultModel createFromParcel(Parcel source) {
            return new AdultModel(source);
        }

        @Override
        public AdultModel[] newArray(int size) {
            return new AdultModel[size];
        }
    };
}
