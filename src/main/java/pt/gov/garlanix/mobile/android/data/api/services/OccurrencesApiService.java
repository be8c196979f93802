/*
 * Retrofit endpoint of the civil-protection occurrences, read by OccurrencesRepository as the
 * property "occurrences".
 */
package pt.gov.garlanix.mobile.android.data.api.services;

import java.util.List;

import io.reactivex.Observable;
import pt.gov.garlanix.mobile.android.data.api.model.Occurrence;
import retrofit2.http.GET;

public interface OccurrencesApiService {

    @GET("maimobile/api/v1/occurrences")
    Observable<List<Occurrence>> getOccurrences();
}
