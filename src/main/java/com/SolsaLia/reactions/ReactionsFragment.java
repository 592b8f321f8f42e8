package com.SolsaLia.reactions;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SolsaLia.ApplicationSettings;
import com.SolsaLia.R;
import com.SolsaLia.ui.MainActivity;

/**
 * The reactions tab: hot, trending and fresh reactions, one list per page, each asking the server
 * for its own order.
 */
public class ReactionsFragment extends Fragment {

    /**
     * Server orders by page position; the deep links "/reactions/trending" and "/reactions/fresh"
     * ask for pages 1 and 2 through the desired reaction tab.
     */
    private static final String[] ORDERS = {"hot", "trending", "fresh"};
    private static final int[] TITLES = {R.string.tab_reactions_hot, R.string.tab_reactions_trending, R.string.tab_reactions_fresh};

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ReactionsFragment() {
    }

    @SuppressWarnings("unused")
    public static ReactionsFragment newInstance(int columnCount) {
        ReactionsFragment fragment = new ReactionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reactions, container, false);
        ((MainActivity) getActivity()).setActionBarBalance();

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new ReactionsPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // A page asked for elsewhere (e.g. by a deep link) is shown once, then the request is
        // cleared so later visits start on the first page again.
        ApplicationSettings settings = new ApplicationSettings(getContext());
        int desiredTab = settings.getDesiredReactionTab();
        if (desiredTab >= 0) {
            settings.setDesiredReactionTab(-1);
            if (desiredTab < ORDERS.length) {
                viewPager.setCurrentItem(desiredTab, false);
            }
        }

        return view;
    }

    /**
     * Reloads the lists in the new language. Pages whose views don't exist yet load it when they
     * are built.
     */
    public void changeList(String newLang, String prevLang) {
        if (newLang == null || newLang.equals(prevLang) || !isAdded()) {
            return;
        }
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof ReactionsListFragment && fragment.getView() != null) {
                // A null order keeps the page's own order.
                ((ReactionsListFragment) fragment).changeList(null);
            }
        }
    }

    private class ReactionsPagerAdapter extends FragmentPagerAdapter {

        ReactionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ReactionsListFragment.newInstance(ORDERS[position]);
        }

        @Override
        public int getCount() {
            return ORDERS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TITLES[position]);
        }
    }

    /**
     * Implemented by the host activity; there are no callbacks yet.
     */
    public interface OnFragmentInteractionListener {
    }
}
