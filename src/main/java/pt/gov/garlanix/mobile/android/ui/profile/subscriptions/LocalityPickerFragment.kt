/*
 * Fragment that loads localities or sublocalities through LocalityPickerViewModel and shows them
 * in a list. The mode comes from an optional argument. newInstance stores the locality id only
 * when it is not -1, and onViewCreated reads it back, defaulting to -1, to choose which fetch to
 * start. Observed states drive the view: an error opens a dialog, content fills the adapter, and
 * loading shows nothing. A tapped row is forwarded to the host, which must be
 * LocalityPickerActvitiy because of the cast.
 */
package pt.gov.garlanix.mobile.android.ui.profile.subscriptions

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pt.gov.garlanix.mobile.android.MaiMobileApp
import pt.gov.garlanix.mobile.android.R
import pt.gov.garlanix.mobile.android.ui.MaiErrorItem
import pt.gov.garlanix.mobile.android.util.showDialog

class LocalityPickerFragment : Fragment(), LocalityPickerAdapter.LocalityPickerItemListener {

    companion object {

        private const val BUNDLE_LOCALITY_ID = "locality_picker_fragment:bundle_locality_id"

        fun newInstance(localityId: Int) : LocalityPickerFragment {
            val fragment = LocalityPickerFragment()

            // With no arguments bundle at all, the read in onViewCreated falls back to -1 through
            // the Elvis operator.
            if (localityId != -1) {
                val bundle = Bundle()
                bundle.putInt(BUNDLE_LOCALITY_ID, localityId)

                fragment.arguments = bundle
            }

            return fragment
        }

    }

    private lateinit var mList: RecyclerView

    /**
     * The property is lazy so the activity and application exist when it is first read.
     * ViewModelProviders scopes the ViewModel to this fragment, so it outlives configuration
     * changes.
     */
    private val viewModel by lazy {
        val repository = (activity?.application as MaiMobileApp).alertsRepository
        ViewModelProviders.of(this,  LocalityPickerViewModelFactory(repository))[LocalityPickerViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(pt.gov.garlanix.mobile.android.R.layout.locality_picker_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mList = view.findViewById(R.id.locality_picker_list)

        viewModel.stateObservable.observe(this, Observer { state ->

            when (state) {

                is LocalityPickerState.Loading -> {
                    showLoading()
                }
                is LocalityPickerState.Error -> {
                    showError(state.error)
                }
                is LocalityPickerState.Content -> {
                    showContent(state.list)
                }

            }

        })

        // Example: newInstance(5) stores 5, so the sublocalities of locality 5 are fetched.
        // newInstance(-1) leaves arguments null, which gives -1 and the locality list.
        val localityId = arguments?.getInt(BUNDLE_LOCALITY_ID) ?: -1

        if (localityId != -1 ) {
            viewModel.fetchSublocalities(localityId)
        } else {
            viewModel.fetchLocalities()
        }

    }

    private fun showLoading() {}

    private fun showError(error: MaiErrorItem) {
        showDialog(requireContext(), "", error.getErrorDescription(requireContext()))
    }

    private fun showContent(items: List<Pair<Int, String>>) {

        // The adapter and layout manager are created once, on the first content state; later
        // states only swap the items.
        if (mList.adapter == null) {
            mList.adapter = LocalityPickerAdapter(requireContext(), this)
            mList.layoutManager = LinearLayoutManager(requireContext())
        }

        (mList.adapter as LocalityPickerAdapter).setItems(items)

    }

    override fun itemSelected(item: Pair<Int, String>) {
        (activity as LocalityPickerActvitiy).itemSelected(item.first, item.second)
    }


}
