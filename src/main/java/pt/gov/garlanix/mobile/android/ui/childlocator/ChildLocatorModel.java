/*
 * Holds the state for one child-locator request while the wizard runs and turns it into a
 * ChildLocatorRequest in buildRequest. CareTaker and Institution are the request's own classes
 * under the names the steps use, so the objects the steps fill go into the request unchanged.
 * The nominal flow fills careTaker (with its address); the group flow fills careTaker and
 * institution. Both fill the children, the police station and the end date.
 */
package pt.gov.garlanix.mobile.android.ui.childlocator;

import java.util.ArrayList;
import java.util.List;

import pt.gov.garlanix.mobile.android.data.api.model.Child;
import pt.gov.garlanix.mobile.android.data.api.model.ChildLocatorRequest;

class ChildLocatorModel {

    static class CareTaker extends ChildLocatorRequest.CareTaker {
    }

    static class Institution extends ChildLocatorRequest.Institution {
    }

    /**
     * Shared by reference with StepChildrenFragment's adapter, which adds and replaces entries in
     * it directly.
     */
    private final List<Child> children = new ArrayList<>();

    CareTaker careTaker;
    Institution institution;
    Long policeStationId;
    String endDate;

    List<Child> getChildren() {
        return children;
    }

    ChildLocatorRequest buildRequest() {
        ChildLocatorRequest request = new ChildLocatorRequest();
        request.children = new ArrayList<>(children);
        request.caretaker = careTaker;
        request.institution = institution;
        // policeStationId must be set before this call, because unboxing a null Long throws
        // NullPointerException.
        request.policeStationID = policeStationId.intValue();
        request.endDate = endDate;
        return request;
    }
}
