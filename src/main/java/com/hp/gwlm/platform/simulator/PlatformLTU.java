/*
 * Simulated license check: once both output arrays are shown to hold a slot and the command is
 * non-null, it reports allowed as 0 and no expiration date.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformLTUInf;

public final class PlatformLTU implements PlatformLTUInf
{
  /** The singleton instance. */
  private static PlatformLTU instance = null;

  /**
   * Accessor for the singleton.
   */
  static synchronized PlatformLTU getInstance()
  {
    if (instance == null)
      instance = new PlatformLTU();

    return instance;
  }


  /**
   * Private constructor for performing one time initializations.
   */
  private PlatformLTU()
  {
  }
  
  public void checkLicense(String command, int[] allowed, int[] daysToExpiration) throws PlatformException
  {
    if (allowed.length < 1)
      throw new SimException("status array too small");

    if (daysToExpiration.length < 1)
      throw new SimException("expire array too small");

    if (command == null)
      throw new NullPointerException("path is null");

    allowed[0] = 0;
    // Every command gets this same answer, whatever its value.
    daysToExpiration[0] = -1; // none
  }
}
