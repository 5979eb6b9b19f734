package com.hp.gwlm.container;

import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 ** This simple class extends the GWLMException class by showing a
 ** NODE_ANOTHER_RUNNING message
 **
 */
public class AnotherWorkloadManagerException extends GwlmException {
  public AnotherWorkloadManagerException(String hostname, String time) {
    // The host name and the time fill the message's two arguments, in that order.
    super(MessageKey.NODE_ANOTHER_RUNNING, new Object[]{hostname, time});
  }
}
