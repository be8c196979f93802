/*
 * Holds the state of the create-or-edit subscription screen and sends new or changed subscriptions
 * to the alerts repository. setAlertSubscriptionItem must run first: it stores the item that later
 * picks create or update, posts the screen state, and fills the locality, sublocality or
 * coordinates LiveData from it. The view asks for pickers through the select methods, returns
 * picked values through the setSelected methods, and then calls a submit method that reads the
 * current selection back from those LiveData. Results arrive on eventObservable, and each
 * repository call's disposable is kept in compositeDisposable.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver

import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionLocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscriptionSublocality
import pt.gov.garlanix.mobile.android.data.api.model.AlertType
import pt.gov.garlanix.mobile.android.data.repositories.AlertsRepositoryContract
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.ui.MaiErrorItemLocal

class EditableSubscriptionViewModel(
        val repo: AlertsRepositoryContract
): ViewModel() {

    /**
     * Any method that reads this before setAlertSubscriptionItem runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var alertSubscription: AlertSubscription

    private val compositeDisposable = CompositeDisposable()

    val stateObservable = MutableLiveData<EditableSubscriptionState>()
    /**
     * Carries one-off results and picker requests, as opposed to stateObservable, which only says
     * whether the screen is new or editing.
     */
    val eventObservable = MutableLiveData<EditableSubscriptionEvent>()

    /**
     * Locality-based alerts read these two; OCCURRENCE alerts read coordinatesObservable instead.
     */
    val localityObservable = MutableLiveData<AlertSubscriptionLocality>()
    val sublocalityObservable = MutableLiveData<AlertSubscriptionSublocality>()
    val coordinatesObservable = MutableLiveData<Pair<Double, Double>>()

    fun setAlertSubscriptionItem(item: AlertSubscription) {
        alertSubscription = item

        val state: EditableSubscriptionState = if (alertSubscription == AlertSubscription.EMPTY) {
            EditableSubscriptionState.Empty
        } else {
            EditableSubscriptionState.Content(alertSubscription)
        }

        stateObservable.postValue(state)

        // Fire risk and general warnings are tied to a sublocality, so those fields are filled in;
        // every other type is located by latitude and longitude.
        if (item.type == AlertType.FIRE_RISK || item.type == AlertType.GENERAL_WARNING) {
            // Only the first entry is used; it carries its own id and name and also its parent
            // locality's id and name, so both selections are rebuilt from it.
            val sublocality = item.locality?.get(0)
            if (sublocality != null) {
                setSelectedLocality(AlertSubscriptionLocality(sublocality.localityId, sublocality.localityName))
                // This must come after setSelectedLocality, which posts a null sublocality.
                // postValue keeps only the latest pending value, so the sublocality ends up set
                // rather than cleared.
                setSelectedSublocality(AlertSubscriptionSublocality(sublocality.id, sublocality.name))
            } else {
                setSelectedLocality(null)
                setSelectedSublocality(null)
            }
        } else {
            setSelectedCoordinates(item.latitude, item.longitude)
        }
    }

    /**
     * Choosing a new locality clears the sublocality, because the old one may belong to a
     * different locality.
     */
    fun setSelectedLocality(locality: AlertSubscriptionLocality?) {
        localityObservable.postValue(locality)
        sublocalityObservable.postValue(null)
    }

    fun setSelectedSublocality(sublocality: AlertSubscriptionSublocality?) {
        sublocalityObservable.postValue(sublocality)
    }

    fun setSelectedCoordinates(latitude: Double?, longitude: Double?) {
        // Both values are needed: for example, latitude 38.7 with a null longitude posts null, and
        // a later occurrence submit then fails validation.
        val pair = if (latitude != null && longitude != null) Pair(latitude, longitude) else null
        coordinatesObservable.postValue(pair)
    }

    fun submitDataForOccurrencesLocation(name: String, radius: Int) {
        submitDataForGeoPositionAlerts(AlertType.OCCURRENCE, name, radius)
    }

    /**
     * The view is told to lock submit before anything else. A missing coordinate then posts an
     * Error and stops without calling the repository.
     */
    private fun submitDataForGeoPositionAlerts(type: AlertType, name: String, radius: Int) {
        eventObservable.postValue(EditableSubscriptionEvent.BlockCommitAction)

        // value only reflects posts already delivered on the main thread, so a selection posted
        // just before this call may not be visible yet.
        val coordinatesSelected = coordinatesObservable.value
        if (coordinatesSelected == null) {
            eventObservable.postValue(EditableSubscriptionEvent.Error(MaiErrorItemLocal("Ocorreu um erro ao tentar " +
                    "validar as coordenadas selecionadas. Por favor tente novamente.")))
            return
        }

        // The EMPTY placeholder means create. Any other item is updated by its id with the same
        // name, coordinates and radius.
        val subscription = if (alertSubscription == AlertSubscription.EMPTY) {
            repo.createSubscriptionForGeoPosition(type, name,
                    coordinatesSelected.first, coordinatesSelected.second, radius)
                    .subscribeWith(object: DisposableSingleObserver<AlertSubscription>() {
                        override fun onSuccess(t: AlertSubscription) {
                            eventObservable.postValue(EditableSubscriptionEvent.Success)
                        }

                        override fun onError(e: Throwable) {
                            eventObservable.postValue(EditableSubscriptionEvent.Error(MaiErrorItem(e)))
                        }
                    })
        } else {
            repo.updateSubscriptionForGeoPosition(alertSubscription.id, type, name,
                    coordinatesSelected.first, coordinatesSelected.second, radius)
                    .subscribeWith(object: DisposableSingleObserver<AlertSubscription>() {
                        override fun onSuccess(t: AlertSubscription) {
                            eventObservable.postValue(EditableSubscriptionEvent.Success)
                        }

                        override fun onError(e: Throwable) {
                            eventObservable.postValue(EditableSubscriptionEvent.Error(MaiErrorItem(e)))
                        }
                    })
        }

        // Keeping the disposable lets the pending request be disposed together with the others in
        // this container.
        compositeDisposable.add(subscription)
    }

    fun selectLocality() {
        eventObservable.postValue(EditableSubscriptionEvent.SelectLocation(null))
    }

    /**
     * Sublocalities are picked within a locality. If none is chosen yet, this posts an error
     * asking for one first instead of opening the picker.
     */
    fun selectSublocality() {
        val locality = localityObservable.value
        if (locality != null) {
            eventObservable.postValue(EditableSubscriptionEvent.SelectLocation(locality.id))
        } else {
            eventObservable.postValue(EditableSubscriptionEvent.Error(
                    MaiErrorItemLocal("É obrigatório selecionar primeiro um Distrito.")))
        }
    }

    fun selectCoordinates() {
        eventObservable.postValue(EditableSubscriptionEvent.SelectCoordinates)
    }

    fun submitDataForGeneralWarnings(name: String) {
        submitDataForLocalityBasedAlerts(AlertType.GENERAL_WARNING, name)
    }

    fun submitDataForFireRisk(name: String) {
        submitDataForLocalityBasedAlerts(AlertType.FIRE_RISK, name)
    }

    /**
     * Follows the same steps as the geo-position submit, but checks and sends the chosen
     * sublocality's id instead of coordinates.
     */
    private fun submitDataForLocalityBasedAlerts(type: AlertType, name: String) {
        eventObservable.postValue(EditableSubscriptionEvent.BlockCommitAction)

        // Only the sublocality is checked. A locality chosen without a sublocality fails here,
        // because setSelectedLocality clears the sublocality to null.
        val localitySelected = sublocalityObservable.value
        if (localitySelected == null) {
            eventObservable.postValue(EditableSubscriptionEvent.Error(MaiErrorItemLocal("Ocorreu um erro ao tentar " +
                    "validar o Concelho escolhido. Por favor tente novamente.")))
            return
        }

        val subscription = if (alertSubscription == AlertSubscription.EMPTY) {
            repo.createSubscriptionForLocation(type, name, localitySelected.id)
                    .subscribeWith(object: DisposableSingleObserver<AlertSubscription>() {
                        override fun onSuccess(t: AlertSubscription) {
                            eventObservable.postValue(EditableSubscriptionEvent.Success)
                        }

                        override fun onError(e: Throwable) {
                            eventObservable.postValue(EditableSubscriptionEvent.Error(MaiErrorItem(e)))
                        }
                    })
        } else {
            repo.updateSubscriptionForLocation(alertSubscription.id, type, name, localitySelected.id)
                    .subscribeWith(object: DisposableSingleObserver<AlertSubscription>() {
                        override fun onSuccess(t: AlertSubscription) {
                            eventObservable.postValue(EditableSubscriptionEvent.Success)
                        }

                        override fun onError(e: Throwable) {
                            eventObservable.postValue(EditableSubscriptionEvent.Error(MaiErrorItem(e)))
                        }
                    })
        }

        compositeDisposable.add(subscription)
    }

}
