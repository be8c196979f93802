package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;

/**
 * Wrapper for the ConsultaResponse element inside the SOAP response body.
 */
public class PlateResponseBody {

    @Element(name = "ConsultaResponse")
    public PlateResponseCheck check;
}
