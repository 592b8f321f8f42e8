package com.SolsaLia.pranks;

import android.support.v4.app.Fragment;

/**
 * A page of the pranks tab. The tab host passes language changes and searches on to each page,
 * and the category strip passes the chosen category to the page it belongs to.
 */
public abstract class PranksBaseFragment extends Fragment {

    /**
     * Reloads the list in the preferred language, dropping any search or category.
     */
    public abstract void changeLanguage();

    /**
     * Reloads the list filtered by the query.
     */
    public abstract void performSearch(String query);

    /**
     * Reloads the list filtered by the category name.
     */
    public abstract void performCategory(String tags);
}
