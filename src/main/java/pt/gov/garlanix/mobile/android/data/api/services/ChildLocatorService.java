/*
 * Retrofit endpoints of the child locator service. Every path starts with "eac/", which is how
 * AccessInterceptor and MaiAuthenticator pick the eac token for these calls.
 */
package pt.gov.garlanix.mobile.android.data.api.services;

import java.util.List;

import pt.gov.garlanix.mobile.android.data.api.model.ChildLocatorRequest;
import pt.gov.garlanix.mobile.android.data.api.model.Country;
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

public interface ChildLocatorService {

    @POST("eac/token")
    Call<TokenResponse> authenticate();

    @GET("eac/paises")
    Call<EnvelopeObj<List<Country>>> getCountries();

    @GET("eac/distritos")
    Call<EnvelopeObj<List<District>>> getDistricts();

    @GET("eac/concelhos/{id}")
    Call<EnvelopeObj<List<Municipality>>> getMunicipalitiesByDistrict(@Path("id") Long districtId);

    @GET("eac/freguesias/{id}")
    Call<EnvelopeObj<List<Local>>> getLocalesByMunicipality(@Path("id") Long municipalityId);

    @GET("eac/esquadras/{id}")
    Call<EnvelopeObj<List<PoliceStation>>> getPoliceStationsByMunicipality(@Path("id") Long municipalityId);

    @POST("eac/pedidos")
    Call<EnvelopeObj<String>> sendRequest(@Body ChildLocatorRequest request);
}
