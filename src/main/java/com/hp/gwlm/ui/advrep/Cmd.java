package com.hp.gwlm.ui.advrep;

/**
 * Constants shared by the report texts.
 */
public interface Cmd {

    /** Line separator of report texts. */
    String NL = System.getProperty("line.separator");
}
