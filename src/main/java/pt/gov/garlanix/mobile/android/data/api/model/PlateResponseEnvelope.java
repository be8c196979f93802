package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Root of the SOAP response, matched as Envelope in the SOAP envelope namespace with prefix s.
 */
@Root(name = "Envelope")
@Namespace(prefix = "s", reference = "http://schemas.xmlsoap.org/soap/envelope/")
public class PlateResponseEnvelope {

    /**
     * The Body element is bound to the same s prefix as the envelope.
     */
    @Element(name = "Body")
    @Namespace(prefix = "s")
    public PlateResponseBody body;
}
