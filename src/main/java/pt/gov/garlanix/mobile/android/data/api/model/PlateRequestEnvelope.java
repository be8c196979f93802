package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root of the outgoing SOAP request. Both namespace prefixes are written as literal xmlns
 * attributes, so the ns1 and SOAP-ENV names used in the child elements resolve against them.
 */
@Root(name = "SOAP-ENV:Envelope")
public class PlateRequestEnvelope {

    @Attribute(name = "xmlns:ns1")
    public String namespace = "http://tempuri.org/";
    @Attribute(name = "xmlns:SOAP-ENV")
    public String schemaUrl = "http://schemas.xmlsoap.org/soap/envelope/";

    @Element(name = "SOAP-ENV:Body")
    public PlateRequestBody body;
}
