package pt.gov.garlanix.mobile.android.data.repositories

import io.reactivex.functions.Function

import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.data.api.model.EnvelopeObj

internal object AlertsRepositoryUpdateSubscriptionForLocationClosure: Function<EnvelopeObj<List<AlertSubscription>>, AlertSubscription>{
    override fun apply(t: EnvelopeObj<List<AlertSubscription>>): AlertSubscription {
        return t.result[0]
    }
}
