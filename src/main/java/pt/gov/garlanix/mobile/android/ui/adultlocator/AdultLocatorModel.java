/*
 * Holds the state for one locator request and turns it into an AdultLocatorRequest in
 * buildRequest. requestType is fixed at construction and decides where the adults come from. The
 * nominal type sends the first entry of adults together with the shared contacts list. The
 * caretaker and institution types send careTaker and convert every AdultModel into an Adult with a
 * single emergency contact.
 */
package pt.gov.garlanix.mobile.android.ui.adultlocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.gov.garlanix.mobile.android.data.api.model.Adult;
import pt.gov.garlanix.mobile.android.data.api.model.AdultLocatorRequest;
import pt.gov.garlanix.mobile.android.data.api.model.EmergencyContact;

class AdultLocatorModel {

    /**
     * Read only for the caretaker and institution types, while adults is read only for the nominal
     * type.
     */
    List<AdultModel> adultModels = new ArrayList<>();

    private List<EmergencyContact> contacts = new ArrayList<>();
    private final int requestType;

    public List<EmergencyContact> getContacts() {
        return contacts;
    }

    AdultLocatorRequest.CareTaker careTaker;
    List<Adult> adults;
    Long policeStationId;
    String endDate;

    AdultLocatorModel(int type) {
        this.requestType = type;
    }

    AdultLocatorRequest buildRequest() {
        AdultLocatorRequest request = new AdultLocatorRequest();
        // policeStationId must be set before this call, because unboxing a null Long throws
        // NullPointerException.
        request.policeStationID = policeStationId.intValue();
        request.endDate = endDate;
        if (requestType == AdultLocatorActivity.TYPE_NOMINAL) {
            // Requires at least one adult, and only the first one is sent. Its contacts field is
            // overwritten with the shared contacts list, which changes the Adult object held in
            // adults as well.
            Adult adult = adults.get(0);
            adult.contacts = contacts;
            request.adults = Arrays.asList(adult);
        } else if (requestType == AdultLocatorActivity.TYPE_CARETAKER) {
            request.careTaker = careTaker;
            List<Adult> tmpAdults = new ArrayList<>();
            for (AdultModel adult : adultModels) {
                Adult tmpAdult = new Adult();
                tmpAdult.name = adult.name;
                tmpAdult.dateBirth = adult.dateBirth;
                tmpAdult.gender = adult.gender;
                tmpAdult.idNumber = adult.idNumber;

                EmergencyContact con = new EmergencyContact();
                con.name = adult.contactName;
                con.contact = adult.contact;
                con.address = adult.address;
                // Each adult gets a one-element, fixed-size contact list built from its own
                // contactName, contact and address.
                tmpAdult.contacts = Arrays.asList(con);
                tmpAdults.add(tmpAdult);
            }
            request.adults = tmpAdults;
        } else if (requestType == AdultLocatorActivity.TYPE_INSTITUTION) {
            request.careTaker = careTaker;
            List<Adult> tmpAdults = new ArrayList<>();
            for (AdultModel adult : adultModels) {
                Adult tmpAdult = new Adult();
                tmpAdult.name = adult.name;
                tmpAdult.dateBirth = adult.dateBirth;
                tmpAdult.gender = adult.gender;
                tmpAdult.idNumber = adult.idNumber;

                EmergencyContact con = new EmergencyContact();
                con.name = adult.contactName;
                con.contact = adult.contact;
                con.address = adult.address;
                tmpAdult.contacts = Arrays.asList(con);
                tmpAdults.add(tmpAdult);
            }
            request.adults = tmpAdults;
        }
        return request;
    }
}
