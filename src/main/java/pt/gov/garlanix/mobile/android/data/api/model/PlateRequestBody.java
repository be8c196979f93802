package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;

/**
 * SOAP body of the plate query. The element name carries the literal ns1 prefix.
 */
public class PlateRequestBody {

    @Element(name = "ns1:Consulta")
    public PlateRequestCheck check;
}
