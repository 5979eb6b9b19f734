package com.hp.gwlm.storage;

import com.hp.gwlm.common.GwlmCatMsg;
import com.hp.gwlm.common.GwlmException;
import com.hp.gwlm.common.MessageKey;

/**
 * Purpose: checked error of the storage services. It crosses RMI next to, not as, a
 * RemoteException. A cause that carries a message key keeps its key and arguments.
 */
public class StorageException extends GwlmException
{
    private static final long serialVersionUID = 3187266532081377042L;

    public StorageException(MessageKey key, Object[] args)
    {
        super(key, args);
    }

    public StorageException(Exception cause)
    {
        // A cause that is a GwlmCatMsg passes on its own key and arguments. Any other cause gets
        // STORAGE_EXCEPTION with its message, which may be null.
        super(cause instanceof GwlmCatMsg ? ((GwlmCatMsg) cause).getKey()
                                          : MessageKey.STORAGE_EXCEPTION,
              cause instanceof GwlmCatMsg ? ((GwlmCatMsg) cause).getArgs()
                                          : new Object[] { cause.getMessage() },
              cause);
    }
}
