/*
 * Gson model of one adult in an adult-locator request. Each field is written under the JSON key
 * given in its SerializedName. Boxed fields such as localId are omitted from the JSON when null,
 * under Gson's default settings.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Adult {
    /**
     * Serialized as a nested JSON array of EmergencyContact objects.
     */
    @SerializedName("ContactosEmergencia")
    public List<EmergencyContact> contacts;
    @SerializedName("DataNascimento")
    public String dateBirth;
    @SerializedName("NIC")
    public String idNumber;
    @SerializedName("Nome")
    public String name;
    @SerializedName("Sexo")
    public String gender;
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
    @SerializedName("Telefone")
    public String phoneNumber;
    @SerializedName("Telemovel")
    public String mobileNumber;
    @SerializedName("Email")
    public String email;

    @SerializedName("InformacoesComplementares")
    public String extraInfo;
}
