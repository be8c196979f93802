package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;

/**
 * Wrapper for the ConsultaResult element of the plate response.
 */
public class PlateResponseCheck {

    @Element(name = "ConsultaResult")
    public PlateResponseCheckResult result;
}
