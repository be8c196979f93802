/*
 * Holds the wizard's answers across its steps and flattens them into one SafeSummerRequest. The
 * step fragments fill sender, policeStationId and extra. buildRequest copies the Sender and Extra
 * fields one by one and needs both objects set, otherwise it throws NullPointerException.
 */
package pt.gov.garlanix.mobile.android.ui.safesummer;

import pt.gov.garlanix.mobile.android.data.api.model.SafeSummerRequest;

class SafeSummerModel {

    static class Sender {
        public String name;
        String phoneNumber;
        String mobileNumber;
        String email;
        String address;
        String cp4;
        String cp3;
        String local;
        String coordinates;
        String extraInfo;
        /**
         * May be null, and is copied to the request as is.
         */
        Long localId;
    }

    static class Extra {
        String beginDate;
        String endDate;
        boolean hasAlarm;
        boolean hasRequests;
        /**
         * Null when hasAlarm is false, as SafeSummerExtraFragment sets it.
         */
        String alarmCentral;
        String absenceContacts;
    }

    Sender sender;
    Long policeStationId;
    Extra extra;

    /**
     * Reads sender and extra without null checks, so it must run after the steps have stored both.
     * It returns a new request on every call.
     */
    SafeSummerRequest buildRequest() {
        SafeSummerRequest req = new SafeSummerRequest();
        req.name = sender.name;
        req.phoneNumber = sender.phoneNumber;
        req.mobileNumber = sender.mobileNumber;
        req.email = sender.email;
        req.address = sender.address;
        req.cp4 = sender.cp4;
        req.cp3 = sender.cp3;
        req.local = sender.local;
        req.coordinates = sender.coordinates;
        req.extraInfo = sender.extraInfo;
        req.localId = sender.localId;
        req.policeStationID = policeStationId;

        req.absenceContacts = extra.absenceContacts;
        req.beginDate = extra.beginDate;
        req.endDate = extra.endDate;
        req.hasAlarm = extra.hasAlarm;
        req.hasRequests = extra.hasRequests;
        req.alarmCentral = extra.alarmCentral;
        return req;
    }
}
