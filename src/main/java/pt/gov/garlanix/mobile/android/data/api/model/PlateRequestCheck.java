package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;

/**
 * Plate query payload. The equipment element is always written, holding its default constant
 * unless a caller changes it.
 */
public class PlateRequestCheck {

    @Element(name = "ns1:matricula")
    public String plate;
    @Element(name = "ns1:equipamento")
    public long equipment = 111;
}
