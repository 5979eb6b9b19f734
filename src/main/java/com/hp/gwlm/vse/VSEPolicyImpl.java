/*
 * Presents a PolicyDescriptor as a VSEPolicy, reading ID, name and description from it on each
 * call. The policy page URLs are built by appending the descriptor ID as the vseSelectedPolicy
 * parameter.
 */
package com.hp.gwlm.vse;

import com.hp.gwlm.common.PolicyDescriptor;

class VSEPolicyImpl implements VSEPolicy {

    private PolicyDescriptor pd;

    static final String URL_EDIT = "/gwlm/configure/policies/editPolicy.jsp?command=edit";
    static final String URL_DELETE = "/gwlm/configure/policies/deletePolicy.jsp";
    static final String URL_VIEW = "/gwlm/configure/policies/editPolicy.jsp?command=edit";

    VSEPolicyImpl(PolicyDescriptor pd) { this.pd = pd; }

    public long getID() { return pd.getID(); }

    public String getName() { return pd.getName(); }

    public String getDescription() { return pd.getDescription(); }

    /**
     * Workload-specific pages are not offered for policies, so these three methods throw
     * UnsupportedOperationException.
     */
    public String[] getSRDPageURL() {
        throw new UnsupportedOperationException("Unsupported Operation");
    }

    public String getPrimarySRDPageURL() {
        throw new UnsupportedOperationException("Unsupported Operation");
    }

    public String getReportPageURL() {
        throw new UnsupportedOperationException("Unsupported Operation");
    }

    /**
     * URL_EDIT already carries a query string, so the ID is joined with an ampersand.
     */
    public String getEditPageURL() {
        return URL_EDIT + "&vseSelectedPolicy=" + pd.getID();
    }

    /**
     * URL_DELETE has no query string, so the ID starts one with a question mark; for ID 42 the
     * result ends in deletePolicy.jsp?vseSelectedPolicy=42.
     */
    public String getDeletePageURL(){
        return URL_DELETE + "?vseSelectedPolicy=" + pd.getID();
    }

    public String getPropertyPageURL() {
        return URL_VIEW + "&vseSelectedPolicy=" + pd.getID();
    }
}
