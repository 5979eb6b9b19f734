package com.hp.gwlm.vse;

/**
 * <p>Provides a logical view of a GWLM policy.</p>
 */
public interface VSEPolicy extends VSEActions {

    /**
     * <p>Get the unique ID for the policy.</p>
     *
     * @return                  the policy ID
     */
    public long getID();

    /**
     * <p>Get the unique name for the policy.</p>
     *
     * @return                  the policy name
     */
    public String getName();

    /**
     * <p>Get the description of the policy.</p>
     *
     * @return                  the policy description
     */
    public String getDescription();
}
