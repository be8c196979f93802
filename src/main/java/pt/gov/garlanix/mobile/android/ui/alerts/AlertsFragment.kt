/*
 * Shows the alert list, switching a ViewFlipper between content, empty and loading children as the
 * view model publishes AlertsState values. The view model is built lazily from the application's
 * alerts repository. onViewCreated binds the flipper and starts observing, and each onResume asks
 * for a fresh fetch. When content arrives, the list is shown and its unread items are passed back
 * to the view model.
 */
package pt.gov.garlanix.mobile.android.ui.alerts

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ViewFlipper
import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.data.api.model.AlertNotification
import pt.gov.garlanix.mobile.android.util.CustomItemDecoration

/**
 * These are child positions inside the flipper, and showData casts child 0 to a RecyclerView.
 */
private const val FLIPPER_CONTENT_VIEW = 0
private const val FLIPPER_EMPTY_VIEW = 1
private const val FLIPPER_LOADING_VIEW = 2

class AlertsFragment : Fragment() {

    companion object {
        fun newInstance(): AlertsFragment {
            return AlertsFragment()
        }
    }

    private lateinit var mFlipper: ViewFlipper

    /**
     * The view model is created on first use, so the fragment must be attached to an activity
     * whose application is a MaiMobileApp.
     */
    private val viewModel by lazy {
        val application = activity?.application as MaiMobileApp
        val alertsRepository = application.alertsRepository

        val factory = AlertsViewModelFactory(alertsRepository)
        ViewModelProviders.of(this, factory)[AlertsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alerts_layouts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flipper must be assigned before observing starts, since every state handler reads it
        // through showFlipperChild.
        mFlipper = view.findViewById(R.id.alerts_flipper)
        startObservingData()
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, so coming back to the screen reloads the alerts.
        fetchData()
    }

    fun fetchData() {
        viewModel.fetchAlerts()
    }

    fun startObservingData() {
        viewModel.stateObservable.observe(this, Observer { state ->
            when (state) {
                is AlertsState.Empty -> showEmptyView()
                is AlertsState.Loading -> showLoading()
                is AlertsState.Content -> showData(state.items)
            }
        })
    }
    //region Handling view states
    private fun showEmptyView() {
        showFlipperChild(FLIPPER_EMPTY_VIEW)
    }

    private fun showLoading() {
        showFlipperChild(FLIPPER_LOADING_VIEW)
    }

    private fun showData(items: List<AlertNotification>) {
        val notificationRecyclerView = showFlipperChild(FLIPPER_CONTENT_VIEW) as RecyclerView

        // The adapter, layout manager and decoration are set up only on the first content state.
        // Later states reuse them and only swap the items.
        if (notificationRecyclerView.adapter == null) {
            notificationRecyclerView.adapter = AlertsAdapter(requireContext())
            notificationRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            notificationRecyclerView.addItemDecoration(CustomItemDecoration(requireContext()))
        }

        (notificationRecyclerView.adapter as AlertsAdapter).addItems(items)

        checkUnreadAlerts(items)
    }

    // Marks the alerts that were not read yet as read
    private fun checkUnreadAlerts(items: List<AlertNotification>) {
        // The list is passed on even when it is empty.
        val unread = arrayListOf<AlertNotification>()

        for (item in items) {
            if (!item.isRead)
                unread.add(item)
        }

        viewModel.readAlert(unread)
    }
    //endregion

    private fun showFlipperChild(child: Int): View {
        // The setter is skipped when the child is already shown, and the child view is returned
        // either way.
        if (mFlipper.displayedChild != child)
            mFlipper.displayedChild = child

        return mFlipper.getChildAt(child)
    }
}
