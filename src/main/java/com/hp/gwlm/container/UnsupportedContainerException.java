/*
 * Checked error whose UNSUPP_CONTAINER message takes the unsupported container type as its single
 * argument.
 */
package com.hp.gwlm.container;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

public class UnsupportedContainerException extends GwlmException {
    public UnsupportedContainerException(final String type) {
        super(MessageKey.UNSUPP_CONTAINER, new Object[] {type});
    }
}
