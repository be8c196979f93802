package pt.gov.garlanix.mobile.android.data.api.model;

import org.simpleframework.xml.Element;

/**
 * Result of a plate query. responde and sucesso are required by Simple XML, so a reply missing
 * either fails to deserialize. The optional elements stay null when absent; for example, a failed
 * lookup may carry only erro.
 */
public class PlateResponseResult {

    @Element(name = "responde")
    public int response;
    @Element(name = "sucesso")
    public int success;
    @Element(name = "matricula", required = false)
    public String plate;
    @Element(name = "morada", required = false)
    public String address;
    @Element(name = "concelho", required = false)
    public String local;
    @Element(name = "erro", required = false)
    public String errorMsg;
    @Element(name = "parque", required = false)
    public String parkingLot;
    @Element(name = "horario", required = false)
    public String schedule;
    @Element(name = "informacaoroubo", required = false)
    public String additionalInfo;
}
