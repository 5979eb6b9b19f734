/*
 * Simulated memory resource groups (MRGs) held by the Simulator singleton and keyed by long native
 * IDs. A static enable flag, toggled by enable and disable, must be set before create, destruct,
 * utilization, size, discovery or adopt can run; isSupported and exists ignore it. Discovery walks
 * the IDs in ascending order and returns -2 once none remain.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.platform.PlatformMrgInf;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

public class PlatformMrg implements PlatformMrgInf
{

  /** The singleton PlatformMRG instance. */
  private static PlatformMrg instance_;

  /** MRG state. */
  private static boolean mrgEnabled = false;

  /**
   * Accessor for the singleton.
   */
  static synchronized PlatformMrg getInstance()
  {
    if (instance_ == null)
      instance_ = new PlatformMrg();

    return instance_;
  }


  /**
   * Private constructor for performing one time initializations.
   */
  private PlatformMrg() {}

  public synchronized boolean isSupported()
  {
    try
    {
      return Simulator.getInstance().getHost().hasMRG();
    }
    catch (final SimException e)
    {
      return false;
    }
  }


  public synchronized boolean exists(long nativeID)
  {
    try
    {
      final Simulator s = Simulator.getInstance();

      // The lookup's result is unused; any SimException from it means the ID is absent.
      s.getMrg(nativeID);

      return true;
    }
    catch (final SimException e)
    {
      return false;
    }
  }


  public synchronized void create(long nativeID, long size)
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    Simulator.getInstance().createMrg(nativeID, size);
  }


  public synchronized void enable()
  {
    // The flag is static, so it applies to every caller of the one shared instance.
    mrgEnabled = true;
  }


  public synchronized void disable()
  {
    mrgEnabled = false;
  }


  public synchronized void destruct(long nativeID)
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    final Simulator s = Simulator.getInstance();

    s.destroyMrg(s.getMrg(nativeID));
  }


  public synchronized void computeUtilization(long nativeID, long[] result, long[] total)
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    final Mrg mrg = Simulator.getInstance().getMrg(nativeID);

    // Only slot 0 of each array is written, matching getUtilizationSize.
    result[0] = mrg.getUsed();
    total[0] = mrg.getTotal();
  }


  public synchronized long computeSize(long nativeID)
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    return Simulator.getInstance().getMrg(nativeID).getSize();
  }


  public synchronized long discoverFirst()
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    final Simulator s = Simulator.getInstance();
    // Sorting makes the first ID the smallest.
    final TreeSet sorted = new TreeSet(s.getMrgIDs());

    final Iterator i = sorted.iterator();

    if (i.hasNext()) {
      return ((Long) i.next()).longValue();
    }
    else {
      // -2 marks that no MRGs exist.
      return -2;
    }
  }


  public synchronized long discoverNext(long nativeID)
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    final Simulator s = Simulator.getInstance();
    final TreeSet sorted = new TreeSet(s.getMrgIDs());

    final Iterator i = sorted.iterator();

    // The loop stops just past nativeID. Example with IDs 3, 7, 9: discoverNext(7) returns 9,
    // discoverNext(9) returns -2, and an unknown ID such as 5 exhausts the iterator and also
    // returns -2.
    while (i.hasNext() && (nativeID != ((Long) i.next()).longValue())) {}

    if (i.hasNext()) {
      return ((Long) i.next()).longValue();
    }
    else {
      return -2;
    }
  }


  public synchronized void discoverMem(long nativeID,
            long[] granularity, long[] unallocated, long[] size)
            throws SimException
  {
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");

    final Simulator s = Simulator.getInstance();
    final Mrg mrg = s.getMrg(nativeID);
    s.getHost();

    // Granularity is the mrg table's CPU entry, cast to long.
    granularity[0] = (long) ContainerTypes.getGranularity("mrg").get("CPU");

    // Each other MRG reserves one granularity. Example: 1024 units of memory, 3 MRGs and
    // granularity 16 give 1024 - 32 = 992.
    unallocated[0] = s.getTotalPhysicalMemory() -
                     ((s.getMrgIDs().size() - 1) * granularity[0]);

    size[0] = mrg.getSize();
  }

  
  public int getUtilizationSize() throws SimException {
    return 1;
  }


  public void adopt(long nativeId, long pid) throws SimException, NoSuchProcessPlatformException {
    // Apart from the enable check, adopting a process changes nothing.
    if (mrgEnabled == false)
      throw new SimException("MRGs not enabled");
  }
}
