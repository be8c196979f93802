/*
 * Hosts a map and a list of security contacts in one container and switches between them from the
 * options menu. On a fresh start only the map child is added. The list child is created then but
 * added, tagged list, on the first switch to list mode; later switches show one child and hide the
 * other. The menu also carries a search view, whose text goes to the list, and three checkable
 * category items, whose choice is stored and pushed to both children through
 * OnFilterChangedListener. The map-or-list mode survives recreation through saved state; the
 * chosen category does not.
 */
package pt.gov.garlanix.mobile.android.ui.contacts;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import pt.gov.garlanix.mobile.android.R;

public class SecurityFragment extends Fragment {

    /**
     * True while the map is the visible child. It drives the toggle icon, the search item's
     * visibility and which child the toggle shows next.
     */
    private boolean mMap = true;
    private Fragment mapFragment;
    private SecurityListFragment listFragment;
    /**
     * The last chosen category, used here only to check the matching menu item.
     */
    private SecurityFilterType filterType = SecurityFilterType.GnrPsp ;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and the other menu callbacks are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_security, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a fresh start the list fragment exists only as an object; it is added with the tag
        // list on the first toggle.
        if (savedInstanceState == null) {

            mapFragment = new SecurityMapFragment();
            listFragment = new SecurityListFragment();
            getChildFragmentManager().beginTransaction().add(R.id.security_content, mapFragment, "map").commit();

        } else {

            // After recreation the manager restores the children, so the fields point at those
            // instances. Creating new ones instead would add duplicate children.
            List<Fragment> fragments = getChildFragmentManager().getFragments();

            for (Fragment f : fragments) {

                if (f instanceof SecurityMapFragment) {
                    mapFragment = f;
                } else if (f instanceof SecurityListFragment) {
                    listFragment = (SecurityListFragment) f;
                }

            }

            // A child that was never added, such as the list when the screen was never toggled, is
            // created anew so that later transactions have an instance.
            if (mapFragment == null)
                mapFragment = new SecurityMapFragment();
            if (listFragment == null)
                listFragment = new SecurityListFragment();

            // The mode follows the restored children; the filter starts again on GnrPsp, as
            // they do.
            mMap = savedInstanceState.getBoolean("map", true);


        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("map", mMap);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItemToggle = menu.findItem(R.id.action_toggle);
        MenuItem menuItemSearch = menu.findItem(R.id.menu_action_search);

        // The toggle shows the mode it switches to. Search is offered only in list mode, because
        // only the list filters by text.
        if (mMap) {
            menuItemToggle.setIcon(R.drawable.ic_list_bulleted);
            menuItemToggle.setTitle("Lista");
            menuItemSearch.setVisible(false);
        } else {
            menuItemToggle.setIcon(R.drawable.ic_map_24dp);
            menuItemToggle.setTitle("Mapa");
            menuItemSearch.setVisible(true);
        }

        tintMenuItem(menuItemToggle);

        // The stored category is checked again each time the menu is prepared, because
        // supportInvalidateOptionsMenu rebuilds the menu.
        switch (filterType) {

            case GnrPsp:
                menu.findItem(R.id.action_list_first).setChecked(true);
                break;
            case Firestation:
                menu.findItem(R.id.action_list_second).setChecked(true);
                break;
            case Radar:
                menu.findItem(R.id.action_list_third).setChecked(true);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.drawer, menu);

        // Icons are tinted here. The toggle is tinted again in onPrepareOptionsMenu because
        // setIcon gives it a fresh, untinted drawable.
        for (int i = 0; i < menu.size(); i++) {
            tintMenuItem(menu.getItem(i));
        }

        MenuItem searchItem = menu.findItem(R.id.menu_action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(ResourcesCompat.getColor(getResources(), R.color.maiTextColor, null));
        searchView.setQueryHint("Pesquisar");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every text change restarts the list's loader with the new text, and returning
                // true marks the change as handled. Submit returns false so the search view keeps
                // its default handling.
                listFragment.updateFilter(newText);

                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_toggle:
                // The mode is flipped first so the branch below applies the new mode. The tag
                // lookup decides between showing an existing child and adding it the first time.
                mMap = !mMap;
                if (mMap) {
                    if (getChildFragmentManager().findFragmentByTag("map") != null) {
                        getChildFragmentManager().beginTransaction().show(mapFragment).hide(listFragment).commit();
                    } else {
                        getChildFragmentManager().beginTransaction().add(R.id.security_content, mapFragment, "map").commit();
                    }
                } else {
                    if (getChildFragmentManager().findFragmentByTag("list") != null) {
                        getChildFragmentManager().beginTransaction().show(listFragment).hide(mapFragment).commit();
                    } else {
                        getChildFragmentManager().beginTransaction().hide(mapFragment).add(R.id.security_content, listFragment, "list").commit();
                    }
                }

                // Rebuilds the menu so that onPrepareOptionsMenu swaps the toggle icon and the
                // search visibility for the new mode.
                getActivity().supportInvalidateOptionsMenu();
                return true;
            case R.id.action_list_first:

                // Picking the category that is already checked does nothing, so no reload runs for
                // it.
                if (!item.isChecked()) {
                    item.setChecked(true);
                    notifyFilterChangedListener(SecurityFilterType.GnrPsp);
                }
                return true;
            case R.id.action_list_second:

                if (!item.isChecked()) {
                    item.setChecked(true);
                    notifyFilterChangedListener(SecurityFilterType.Firestation);
                }
                return true;
            case R.id.action_list_third:

                if (!item.isChecked()) {
                    item.setChecked(true);
                    notifyFilterChangedListener(SecurityFilterType.Radar);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The stored type feeds onPrepareOptionsMenu. Both children are cast to the listener, and each
     * is called only if it exists, since the fields stay null until onActivityCreated.
     */
    private void notifyFilterChangedListener(SecurityFilterType filterType) {

        this.filterType = filterType;
        OnFilterChangedListener fragmentMap = (OnFilterChangedListener) mapFragment;
        OnFilterChangedListener fragmentList = (OnFilterChangedListener) listFragment;

        if (fragmentMap != null) {
            fragmentMap.onFilteredChanged(filterType);
        }

        if (fragmentList != null) {
            fragmentList.onFilteredChanged(filterType);
        }

    }

    private void tintMenuItem(MenuItem item) {
        Drawable drawable = item.getIcon();
        if (drawable != null) {

            // mutate gives this item its own drawable state, so the color filter does not tint
            // other uses of the same icon resource. SRC_ATOP recolors the visible pixels and keeps
            // the transparency.
            drawable.mutate();
            drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.MaiTextColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Implemented by the list child and expected of the map child, which
     * notifyFilterChangedListener casts to this type.
     */
    public interface OnFilterChangedListener {
        void onFilteredChanged(SecurityFilterType securityFilterType);
    }
}
