/*
 * Gson body for a safe-summer (holiday home watch) request: the requester and the house, the
 * absence dates, the alarm details and the chosen police station.
 */
package pt.gov.garlanix.mobile.android.data.api.model;

import com.google.gson.annotations.SerializedName;

public class SafeSummerRequest {

    @SerializedName("Nome")
    public String name;
    @SerializedName("Telefone")
    public String phoneNumber;
    @SerializedName("Telemovel")
    public String mobileNumber;
    @SerializedName("Email")
    public String email;
    @SerializedName("Morada")
    public String address;
    @SerializedName("CP4")
    public String cp4;
    @SerializedName("CP3")
    public String cp3;
    @SerializedName("Localidade")
    public String local;
    @SerializedName("Coordenadas")
    public String coordinates;
    @SerializedName("InformacoesComplementares")
    public String extraInfo;
    @SerializedName("FreguesiaID")
    public Long localId;
    @SerializedName("ContactosAusencia")
    public String absenceContacts;
    @SerializedName("DataInicio")
    public String beginDate;
    @SerializedName("DataFim")
    public String endDate;
    @SerializedName("TemAlarme")
    public boolean hasAlarm;
    @SerializedName("TemPedidos")
    public boolean hasRequests;
    @SerializedName("CentralAlarme")
    public String alarmCentral;
    @SerializedName("EsquadraID")
    public Long policeStationID;
}
