/*
 * Retrofit endpoints of the adult locator service. Every path starts with "eaa/", which is how
 * AccessInterceptor and MaiAuthenticator pick the eaa token for these calls.
 */
package pt.gov.garlanix.mobile.android.data.api.services;

import java.util.List;

import pt.gov.garlanix.mobile.android.data.api.model.AdultLocatorRequest;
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

public interface AdultLocatorService {

    @POST("eaa/token")
    Call<TokenResponse> authenticate();

    @GET("eaa/distritos")
    Call<EnvelopeObj<List<District>>> getDistricts();

    @GET("eaa/concelhos/{id}")
    Call<EnvelopeObj<List<Municipality>>> getMunicipalitiesByDistrict(@Path("id") Long districtId);

    @GET("eaa/freguesias/{id}")
    Call<EnvelopeObj<List<Local>>> getLocalesByMunicipality(@Path("id") Long municipalityId);

    @GET("eaa/esquadras/{id}")
    Call<EnvelopeObj<List<PoliceStation>>> getPoliceStationsByMunicipality(@Path("id") Long municipalityId);

    @POST("eaa/pedidos")
    Call<EnvelopeObj<String>> sendRequest(@Body AdultLocatorRequest request);
}
