package com.SolsaLia.pranks;

import android.net.Uri;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The pranks tab: popular and newest pranks, each in its own page. Language changes and searches
 * from the toolbar are passed on to the pages.
 */
public class PranksFragment extends Fragment {

    /**
     * Page positions; the deep link "/newest" asks for TAB_LATEST through the desired prank tab.
     */
    private static final int TAB_POPULAR = 0;
    private static final int TAB_LATEST = 1;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PranksFragment() {
    }

    @SuppressWarnings("unused")
    public static PranksFragment newInstance(int columnCount) {
        PranksFragment fragment = new PranksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pranks, container, false);
        ((MainActivity) getActivity()).setActionBarBalance();

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new PranksPagerAdapter(getChildFragmentManager()));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // A page asked for elsewhere (e.g. by a deep link) is shown once, then the request is
        // cleared so later visits start on the first page again.
        ApplicationSettings settings = new ApplicationSettings(getContext());
        int desiredTab = settings.getDesiredPrankTab();
        if (desiredTab >= 0) {
            settings.setDesiredPrankTab(-1);
            if (desiredTab < viewPager.getAdapter().getCount()) {
                viewPager.setCurrentItem(desiredTab, false);
            }
        }

        return view;
    }

    public void changeLanguage() {
        for (PranksBaseFragment page : getPages()) {
            page.changeLanguage();
        }
    }

    public void performSearch(String query) {
        for (PranksBaseFragment page : getPages()) {
            page.performSearch(query);
        }
    }

    /**
     * The pages whose views exist; a page not built yet loads the current state when it is.
     */
    private List<PranksBaseFragment> getPages() {
        List<PranksBaseFragment> pages = new ArrayList<>();
        if (isAdded()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof PranksBaseFragment && fragment.getView() != null) {
                    pages.add((PranksBaseFragment) fragment);
                }
            }
        }
        return pages;
    }

    private class PranksPagerAdapter extends FragmentPagerAdapter {

        PranksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == TAB_POPULAR) {
                return PranksPopularFragment.newInstance(1);
            }
            return PranksLatestFragment.newInstance(1);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == TAB_LATEST ? R.string.tab_pranks_newest : R.string.tab_pranks_popular);
        }
    }

    public interface OnFragmentInteractionListener {
        void onPranksFragmentInteraction(Uri uri);
    }
}
