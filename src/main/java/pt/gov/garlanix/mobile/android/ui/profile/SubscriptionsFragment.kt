/*
 * Shows the user's alert subscriptions in a ViewFlipper whose four children are list, empty,
 * network error and loading, switching among them as SubscriptionsViewModel publishes screen
 * states. The view model is built lazily from the application's alerts repository through
 * SubscriptionsViewModelFactory, and every onResume reloads the data, so returning from the edit
 * screen shows fresh results. Adapter callbacks either open EditableSubscriptionActivity or ask
 * for confirmation before a delete. The view model reports each delete as a one-off event that
 * removes the row or logs the error. Every flipper helper relies on mFlipper, which is only set in
 * onViewCreated.
 */
package pt.gov.garlanix.mobile.android.ui.profile

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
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
import pt.gov.garlanix.mobile.android.data.api.RetrofitException
import pt.gov.garlanix.mobile.android.data.api.model.AlertSubscription
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.ui.profile.subscriptions.EditableSubscriptionActivity
import pt.gov.garlanix.mobile.android.util.CustomItemDecoration
import pt.gov.garlanix.mobile.android.util.showDialog

import timber.log.Timber

/**
 * Each value is passed to getChildAt, so it must match the position of that child inside the
 * flipper in profile_area_alerts.
 */
private const val FLIPPER_LIST_VIEW = 0
private const val FLIPPER_EMPTY_VIEW = 1
private const val FLIPPER_NETWORK_ERROR_VIEW = 2
private const val FLIPPER_LOADING_VIEW = 3
/**
 * Represents the Area of Interest section of the Profile Screen.
 * This section lists the user's alert subscriptions.
 */
class SubscriptionsFragment : Fragment(), SubscriptionsAdapter.ItemListener {

    /**
     * Being lateinit, any showFlipperChild call before onViewCreated throws.
     */
    private lateinit var mFlipper: ViewFlipper
    /**
     * Created on first access in onViewCreated; ViewModelProviders keys it to this fragment, so
     * the same instance and its data outlive configuration changes. The cast assumes the
     * application object is MaiMobileApp.
     */
    private val viewModel: SubscriptionsViewModel by lazy {
        val repository = (activity?.application as MaiMobileApp).alertsRepository
        val factory = SubscriptionsViewModelFactory(repository)
        ViewModelProviders.of(this, factory).get(SubscriptionsViewModel::class.java)
    }

    companion object {
        fun newInstance(): SubscriptionsFragment {
            return SubscriptionsFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.profile_area_alerts, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mFlipper = view.findViewById(R.id.subscriptions_flipper)
        view.findViewById<View>(R.id.subscriptions_fab).setOnClickListener { createNewSubscription() }

        // Observing with the view as owner drops these observers when the view is destroyed, so a
        // recreated view does not add to them.
        viewModel.getSubscriptionsObservable().observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is SubscriptionState.Empty -> showEmptyView()
                is SubscriptionState.Loading -> showLoading()
                is SubscriptionState.Content -> refreshItems(state.items)
                is SubscriptionState.NetworkError -> showNetworkErrorView()
            }
        })

        // Events are held in LiveData, so each is cleared once handled; otherwise a newly
        // registered observer would get the last delete or error again.
        viewModel.getEventsObservable().observe(viewLifecycleOwner, Observer { event ->
            when (event) {
                // Setting the value back to null below is delivered to this observer too, so null
                // has to be ignored here.
                null -> Unit
                is SubscriptionEvent.Error -> showError(event.error)
                is SubscriptionEvent.ItemDeleted -> removeItemFromList(event.item)
            }
            // Uses the synchronous setter because LiveData observers run on the main thread.
            if (event != null) viewModel.getEventsObservable().value = null
        })
    }

    override fun onResume() {
        super.onResume()
        // Each call posts Loading first, so the loading child is shown until the repository
        // answers.
        viewModel.fetchSubscriptionsData()
    }

    private fun showEmptyView() {
        // setOnClickListener replaces any earlier listener, so showing the empty view repeatedly
        // does not stack handlers.
        val emptyView = showFlipperChild(FLIPPER_EMPTY_VIEW)
        // on show empty view, setup user button
        emptyView.findViewById<View>(R.id.subscriptions_empty_create_new)
                .setOnClickListener { createNewSubscription() }
    }

    private fun showLoading() {
        showFlipperChild(FLIPPER_LOADING_VIEW)
    }

    private fun showNetworkErrorView() {
        val errorView = showFlipperChild(FLIPPER_NETWORK_ERROR_VIEW)
        // on show error view, setup retry button
        errorView.findViewById<View>(R.id.subscriptions_network_error_retry)
                .setOnClickListener {
                    // Retry runs the same fetch as onResume, which first switches the flipper to
                    // the loading child.
                    viewModel.fetchSubscriptionsData() }
    }

    /**
     * Calling this switches the flipper to the list child as a side effect, even when the caller
     * only needs the adapter.
     */
    private fun getListView(): RecyclerView {
        // Show the list child of the flipper and get its recycler view
        return showFlipperChild(FLIPPER_LIST_VIEW).findViewById<RecyclerView>(R.id.subscriptions_list)
    }

    fun refreshItems(items: List<AlertSubscription>) {
        val listView = getListView()
        // Setup runs only while the RecyclerView has no adapter, so the item decoration is added
        // once per view rather than on every refresh. A recreated view brings a new RecyclerView
        // with no adapter, and setup runs again.
        if (listView.adapter == null) {
            val adapter = SubscriptionsAdapter(context!!, this)
            listView.addItemDecoration(CustomItemDecoration(requireContext()))
            listView.layoutManager = LinearLayoutManager(context)
            listView.adapter = adapter
        }

        val adapter = (listView.adapter as SubscriptionsAdapter)
        adapter.resetItems(items)
    }


    /**
     * The subscription goes along as an extra, while createNewSubscription starts the same
     * activity without one.
     */
    override fun editItem(item: AlertSubscription) {
        val intent = Intent(activity, EditableSubscriptionActivity::class.java).apply{
            putExtra(EditableSubscriptionActivity.BUNDLE_SUBSCRIPTION,item)
        }
        activity?.startActivity(intent)
    }

    override fun deleteItem(item: AlertSubscription) {
        //Ask for confirmation before delete

        showDialog(requireContext(), getString(R.string.subscriptions_delete_title),
                   getString(R.string.subscriptions_delete_message),
                   getString(R.string.app_confirm), DialogInterface.OnClickListener { dialog, _ ->
                viewModel.deleteItem(item)
                dialog.dismiss() },
                   getString(R.string.app_cancel), DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })


    }

    /**
     * Displays the selected android.widget.ViewFlipper child.
     * @param child
     */
    private fun showFlipperChild(child: Int): View {
        // Assigning only on a change avoids re-displaying the child that is already shown.
        if (mFlipper.displayedChild != child) {
            mFlipper.displayedChild = child
        }
        // The child is returned even if it was already displayed, so callers can always look up
        // views inside it.
        return mFlipper.getChildAt(child)
    }

    private fun createNewSubscription() {
        val intent = Intent(activity, EditableSubscriptionActivity::class.java)
        activity?.startActivity(intent)
    }


    /**
     * A dialog with an empty title appears only for NETWORK-kind Retrofit errors. HTTP errors and
     * the "not deleted" exception from the view model are only logged.
     */
    private fun showError(error: MaiErrorItem) {
        if (error.exception is RetrofitException &&
            error.exception.kind == RetrofitException.Kind.NETWORK) {
            showDialog(requireContext(), "", error.getErrorDescription(requireContext()))
        }

        Timber.e(error.exception)

    }

    /**
     * If no adapter exists yet (no content was ever shown), nothing is removed and the list child
     * stays visible. Example: with one row left, a successful delete drops itemCount to 0, so the
     * empty view replaces the list.
     */
    private fun removeItemFromList(item: AlertSubscription) {
        val listView = getListView()
        if (listView.adapter != null) {
            val adapter = listView.adapter as SubscriptionsAdapter
            adapter.removeItem(item)
            if (adapter.itemCount == 0) {
                showEmptyView()
            }
        }
    }
}
