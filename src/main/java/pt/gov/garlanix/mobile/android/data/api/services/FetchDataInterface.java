/*
 * Retrofit endpoints of the reference data that SyncService stores (security forces, fire
 * stations, radars and services) and of the SOAP plate check. The lists are bare JSON arrays.
 */
package pt.gov.garlanix.mobile.android.data.api.services;

import java.util.List;

import okhttp3.ResponseBody;
import pt.gov.garlanix.mobile.android.data.api.model.Firestation;
import pt.gov.garlanix.mobile.android.data.api.model.Gnr;
import pt.gov.garlanix.mobile.android.data.api.model.PlateRequestEnvelope;
import pt.gov.garlanix.mobile.android.data.api.model.Psp;
import pt.gov.garlanix.mobile.android.data.api.model.Radar;
import pt.gov.garlanix.mobile.android.data.api.model.Services;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface FetchDataInterface {

    @GET("maimobile/api/v1/gnr")
    Call<List<Gnr>> getGnr();

    @GET("maimobile/api/v1/psp")
    Call<List<Psp>> getPsp();

    @GET("maimobile/api/v1/firestations")
    Call<List<Firestation>> getFirestations();

    @GET("maimobile/api/v1/radars")
    Call<List<Radar>> getRadars();

    @GET("maimobile/api/v1/services")
    Call<List<Services>> getServices();

    /**
     * The query must stay exactly "singleWsdl": MaiMobileApp's interceptor sets the SOAP
     * Content-Type on that query alone.
     */
    @POST("maimobile/api/platecheck/Service.svc?singleWsdl")
    Call<ResponseBody> getPlateInfo(@Body PlateRequestEnvelope envelope);
}
