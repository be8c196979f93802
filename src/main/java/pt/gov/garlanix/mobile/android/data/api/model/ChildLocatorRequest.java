/*
 * Gson body for a child-locator request: the children, the requester, the requester's institution,
 * the police station id and the end of use. The nested classes mirror the address layout of the
 * API, with parish, postal-code parts and country as separate keys.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChildLocatorRequest {

    @SerializedName("Criancas")
    public List<Child> children;
    @SerializedName("Requerente")
    public CareTaker caretaker;
    @SerializedName("Instituicao")
    public Institution institution;
    /**
     * A primitive int, so an unset station id is sent as 0.
     */
    @SerializedName("EsquadraID")
    public int policeStationID;
    @SerializedName("FimUtilizacao")
    public String endDate;

    /**
     * Institution the request is made through. Its ids are boxed Longs, so unset values are
     * omitted from the JSON rather than sent as 0.
     */
    public static class Institution {
        @SerializedName("Nome")
        public String name;
        @SerializedName("Morada")
        public String address;
        @SerializedName("Localidade")
        public String local;
        @SerializedName("FreguesiaID")
        public Long localId;
        @SerializedName("CP3")
        public String cp3;
        @SerializedName("CP4")
        public String cp4;
        @SerializedName("Email")
        public String email;
        @SerializedName("Telefone")
        public String phoneNumber;
        /**
         * The key is "Nif" here but "NIF" in AdultLocatorRequest. Gson keys are case-sensitive, so
         * the two must not be unified.
         */
        @SerializedName("Nif")
        public Long idNumber;
        @SerializedName("PaisID")
        public Long countryId;
    }

    /**
     * Person making the request. It has the same address keys as Institution, plus a mobile number
     * and an identity number.
     */
    public static class CareTaker {
        @SerializedName("Nome")
        public String name;
        @SerializedName("Morada")
        public String address;
        @SerializedName("Localidade")
        public String local;
        @SerializedName("FreguesiaID")
        public Long localId;
        @SerializedName("CP3")
        public String cp3;
        @SerializedName("CP4")
        public String cp4;
        @SerializedName("Email")
        public String email;
        @SerializedName("Telefone")
        public String phoneNumber;
        @SerializedName("Telemovel")
        public String mobileNumber;
        @SerializedName("NIC")
        public Long idNumber;
        @SerializedName("PaisID")
        public Long countryId;
    }
}
