/*
 * Retrofit endpoints of the fire-risk map: the risk per municipality for one day (yyyyMMdd) and
 * the municipality polygons, read by FireRiskRepository as the property "localitiesPolygons".
 */
package pt.gov.garlanix.mobile.android.data.api.services;

import io.reactivex.Single;
import pt.gov.garlanix.mobile.android.data.api.model.FireRiskResult;
import pt.gov.garlanix.mobile.android.data.api.model.LocalityGeoJSONResult;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface FireRiskApiService {

    @GET("maimobile/api/v1/firerisk/{date}")
    Single<FireRiskResult> getFireRisk(@Path("date") String date);

    @GET("maimobile/api/v1/localities/geojson")
    Single<LocalityGeoJSONResult> getLocalitiesPolygons();
}
