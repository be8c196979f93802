/*
 * Retrofit endpoints of the safe summer (holiday home watch) service. Every path starts with "vs/", which is how
 * AccessInterceptor and MaiAuthenticator pick the vs token for these calls.
 */
package pt.gov.garlanix.mobile.android.data.api.services;

import java.util.List;

import pt.gov.garlanix.mobile.android.data.api.model.SafeSummerRequest;
import pt.gov.garlanix.mobile.android.data.api.model.District;
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj;
import pt.gov.garlanix.mobile.android.data.api.model.Local;
import pt.gov.garlanix.mobile.android.data.api.model.Municipality;
import pt.gov.garlanix.mobile.android.data.api.model.PoliceStation;
import pt.gov.garlanix.mobile.android.data.api.model.TokenResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface SafeSummerService {

    @POST("vs/token")
    Call<TokenResponse> authenticate();

    @GET("vs/distritos")
    Call<EnvelopeObj<List<District>>> getDistricts();

    @GET("vs/concelhos/{id}")
    Call<EnvelopeObj<List<Municipality>>> getMunicipalitiesByDistrict(@Path("id") Long districtId);

    @GET("vs/freguesias/{id}")
    Call<EnvelopeObj<List<Local>>> getLocalesByMunicipality(@Path("id") Long municipalityId);

    @GET("vs/esquadras/{id}")
    Call<EnvelopeObj<List<PoliceStation>>> getPoliceStationsByMunicipality(@Path("id") Long municipalityId);

    @POST("vs/pedidos")
    Call<EnvelopeObj<String>> sendRequest(@Body SafeSummerRequest request);
}
