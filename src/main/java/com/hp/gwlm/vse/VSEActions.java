package com.hp.gwlm.vse;

/**
 * Each implementation answers these URL queries itself; an implementation may throw
 * UnsupportedOperationException for a page it does not offer, as VSEPolicyImpl does for the SRD
 * and report pages.
 */
public interface VSEActions {

    //--- Methods for WkldMgr specific pages and actions

    /**
     * Workload specific, get the SRD page URL for VSE.
     *
     * @return  SRD page URL
     */
    public String[] getSRDPageURL();

    /**
     * Workload specific, get the primary SRD page URL for VSE.
     *
     * @return  Primary SRD page URL.
     */
    public String getPrimarySRDPageURL();

    /**
     * Workload specific, return URL to Workload report page.
     *
     * @return  Report page URL
     */
    public String getReportPageURL();

    /**
     * <p>Return the URL to edit policy page for VSE.</p>
     *
     * @return                     The URL to policy edit page
     */
    public String getEditPageURL();

    /**
     * <p>Return the URL to delete policy page for VSE.</p>
     *
     * @return                     The URL to policy delete page
     */
    public String getDeletePageURL();

    /**
     * <p>Return the URL to policy property page for VSE.</p>
     *
     * @return                     The URL to policy property page
     */
    public String getPropertyPageURL();
}
