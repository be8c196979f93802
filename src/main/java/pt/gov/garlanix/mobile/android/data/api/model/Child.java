/*
 * One child of a child-locator request, with the emergency contacts given for it. It is mapped to
 * JSON by Gson and is Parcelable so ChildEditor can pass it in and out under the "child" key.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Child implements Parcelable {

    /**
     * Local key that survives the parcel copies of an edit, so an edited child still equals the
     * entry it came from. It is not sent to the server.
     */
    public transient String localId = UUID.randomUUID().toString();

    @SerializedName("Nome")
    public String name;
    @SerializedName("Idade")
    public int age;
    @SerializedName("ContactosEmergencia")
    public List<ChildContact> emergencyContacts = new ArrayList<ChildContact>();

    public static final Parcelable.Creator<Child> CREATOR = new Parcelable.Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel in) {
            return new Child(in);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };

    public Child() {
    }

    protected Child(Parcel in) {
        this.localId = in.readString();
        this.name = in.readString();
        this.age = in.readInt();
        in.readTypedList(this.emergencyContacts, ChildContact.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localId);
        dest.writeString(this.name);
        dest.writeInt(this.age);
        dest.writeTypedList(this.emergencyContacts);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Child && localId.equals(((Child) o).localId);
    }

    @Override
    public int hashCode() {
        return localId.hashCode();
    }
}
