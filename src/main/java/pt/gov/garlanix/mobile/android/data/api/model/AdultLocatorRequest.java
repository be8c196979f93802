/*
 * Gson body for an adult-locator request. It carries the list of adults, the requester's details,
 * the chosen police station id and the end of use.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdultLocatorRequest {

    @SerializedName("Adultos")
    public List<Adult> adults;
    @SerializedName("Requerente")
    public CareTaker careTaker;
    /**
     * A primitive int is always serialized, so if it is never set the request sends 0.
     */
    @SerializedName("EsquadraID")
    public int policeStationID;
    /**
     * Sent as a plain string, in whatever format the caller builds it.
     */
    @SerializedName("FimUtilizacao")
    public String endDate;

    /**
     * Requester details together with institution fields. The id fields are Long, so absent values
     * are left out of the JSON instead of being sent as 0.
     */
    public static class CareTaker {
        @SerializedName("Nome")
        public String name;
        @SerializedName("Morada")
        public String address;
        @SerializedName("Telefone")
        public String phoneNumber;
        @SerializedName("Telemovel")
        public String mobileNumber;
        @SerializedName("NIC")
        public Long idNumber;
        @SerializedName("Email")
        public String email;
        @SerializedName("InstituicaoNome")
        public String instName;
        @SerializedName("InstituicaoMorada")
        public String instAddress;
        @SerializedName("InstituicaoEmail")
        public String instEmail;
        @SerializedName("InstituicaoTelefone")
        public String instPhoneNumber;
        @SerializedName("InstituicaoNIF")
        public Long instIdNumber;

    }
}
