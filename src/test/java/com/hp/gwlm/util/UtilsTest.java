/*
 * Checks that Utils looks message text up by key name and formats it with the arguments, for both
 * MessageKey and GuiMessageKey, and that a key without text falls back to its name followed by the
 * arguments joined with ", ".
 */
package com.hp.gwlm.util;

import static org.junit.Assert.assertEquals;

import com.hp.gwlm.common.MessageKey;
import com.hp.gwlm.ui.res.GuiMessageKey;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void messageTextIsLookedUpByNameAndFormatted() {
        assertEquals("SRD web not found.",
                     Utils.getMessageText(MessageKey.CLI_SRD_NOT_FOUND, new Object[] { "web" }));
        // The apostrophe arrives as an argument, and the expected text shows it comes back
        // unchanged.
        assertEquals("it's", Utils.getMessageText(MessageKey.UNLOCALIZED_MSG, new Object[] { "it's" }));
        assertEquals("Fixed: 2 CPUs",
                     Utils.getGUIMessageText(GuiMessageKey.INITCONFIG_POLICY_FIXED_NOTE,
                                             new Object[] { "2" }));
    }

    @Test
    public void keyWithoutTextFallsBackToNameAndArguments() {
        // An anonymous BundleKey named NO_TEXT_KEY; its toString gives the bare name.
        BundleKey key = new BundleKey("NO_TEXT_KEY", 0) { };
        assertEquals("NO_TEXT_KEY", Utils.getMessageText(key));
        assertEquals("NO_TEXT_KEY: a, 2", Utils.getMessageText(key, new Object[] { "a", Integer.valueOf(2) }));
        assertEquals("NO_TEXT_KEY", key.toString());
    }
}
