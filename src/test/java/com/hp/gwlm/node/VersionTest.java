/*
 * Checks that Version.compareTo compares each part numerically, so 5 sorts below 10, and that the
 * default Version is at least NodeMgr.VERSION_02_05_00.
 */
package com.hp.gwlm.node;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(new Version(2, 5, 0).compareTo(new Version(2, 10, 0)) < 0);
        assertTrue(new Version(3, 0, 0).compareTo(new Version(2, 9, 9)) > 0);
        assertTrue(new Version(2, 5, 1).compareTo(new Version(2, 5, 0)) > 0);
        assertTrue(new Version().compareTo(NodeMgr.VERSION_02_05_00) >= 0);
    }
}
