package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;

/**
 * Wrapper for the root element that carries the plate result fields.
 */
public class PlateResponseCheckResult {

    @Element(name = "root")
    public PlateResponseResult root;
}
