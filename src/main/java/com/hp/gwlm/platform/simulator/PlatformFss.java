/*
 * Simulated fair-share scheduler (FSS) groups: each call fetches the Simulator singleton and reads
 * or changes its FSS groups, its total share count or the host's scheduler flag. Group 0 is
 * treated as the system group, and its size is left out when utilization is scaled and when free
 * shares are computed for the other groups. Support needs an FSS-capable host that is not an HPVM
 * host, and discover refuses to run otherwise. CPU counts for utilization come from the
 * processor-set default group when psets are supported, otherwise from the OS.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.NoSuchProcessPlatformException;
import com.hp.gwlm.platform.DiscoveredFssGroup;
import com.hp.gwlm.platform.PlatformFssInf;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * The companion object for the FSS class.
 */
public class PlatformFss implements PlatformFssInf {

  /** The singleton instance. */
  private static PlatformFss instance_ = null;

  /**
   * Accessor for the one and only instance.
   */
  static synchronized PlatformFss getInstance() {
    if (instance_ == null) {
      instance_ = new PlatformFss();
    }
    return instance_;
  }

  /**
   * Private constructor for performing one time initializations.
   */
  private PlatformFss() {
  }


  public synchronized boolean isSupported() {
    boolean result = false;

    try {
      // Any SimException while reading the host leaves the result false, so an unavailable
      // simulator reads as unsupported.
      Host host = Simulator.getInstance().getHost();

      result = (host.hasFSS()) &&
               (!(PlatformHpvmhost.getInstance().isSupported()));
    } catch (final SimException e) {
      // Nothing to catch.  Please move along.
    }

    return result;
  }


  public synchronized boolean exists(final long key) {
    boolean returnValue = false;

    try {
      final Simulator simulator = Simulator.getInstance();
      final Set fssGroupIdSet = simulator.getFssIDs();
      // Group IDs are held as Long objects, so the key is boxed before the lookup; a SimException
      // also yields false.
      returnValue = fssGroupIdSet.contains(new Long(key));
    } catch (final SimException e) {
      // Nothing to catch.  Please move along.
    }

    return returnValue;
  }


  public synchronized void
  create(final long key, final long size)
    throws SimException {

    Simulator.getInstance().createFssGroup(key, size);
  }


  public synchronized void
  destruct(final long key, final long unusedKey) throws SimException {
    final Simulator simulator = Simulator.getInstance();

    // The second key is ignored; the group is looked up by key and handed to the simulator for
    // removal.
    simulator.destroyFssGroup(simulator.getFssGroup(key));
  }


  public synchronized void
  computeUtilization(final long key, final long[] useful, final long[] total)
    throws SimException {

    final FssGroup fssGroup = Simulator.getInstance().getFssGroup(key);
    // Example: 50 useful ticks on 4 CPUs gives 200; with 100 total shares, a system group of 20
    // and this group at 40, the scaling below gives 200 × 40 / 80 = 100, and the compound
    // assignment truncates the double product back to long.
    useful[0] = fssGroup.getUsefulTicks() * getFssCpus();
    if (key != 0L) {
      // Scale by this group's part of the shares outside the system group.

      final long nonSystemShares = computeTotal() - computeSize(0L);
      useful[0] *= ((double) computeSize(key)) / nonSystemShares;
    }
    // Total ticks are not scaled, and only slot 0 of each array is written, matching
    // getUtilizationSize.
    total[0] = fssGroup.getTotalTicks();
  }


  public synchronized long
  computeSize(final long key) throws SimException {

    return Simulator.getInstance().getFssGroup(key).computeSize();
  }


  public synchronized void
  resize(final long key, final long newSize) throws SimException {
    Simulator.getInstance().getFssGroup(key).setSize(newSize);
  }


  public int getUtilizationSize() {
    return 1;
  }


  public synchronized Collection
  discover() throws SimException {
    if (!isSupported()) {
      throw new SimException("fss not supported");
    }

    final Simulator simulator = Simulator.getInstance();
    final Set existingGroups = simulator.getFssIDs();
    final Collection discoveredGroups = new LinkedList();

    for (Iterator i = existingGroups.iterator(); i.hasNext(); /* nothing */) {
      final long groupID = ((Long) i.next()).longValue();
      // Take the total number of shares, and subtract the size of the
      // system group (for non-system groups) and the granularities
      // used by the other groups.

      long freeShares = simulator.getTotalShares();
      if (groupID != 0L) {
        freeShares -= simulator.getFssGroup(0L).computeSize();
      }

      // With a single group the subtraction below removes nothing; otherwise it removes one share
      // per group beyond two. Example: 100 shares, a system group of 20 and three groups give a
      // non-system group 100 - 20 - 1 = 79 and the system group 99.
      final int granularity = (simulator.getFssIDs().size() == 1)
                              ? 1
                              : 2;

      freeShares -= (existingGroups.size() - granularity);

      final long currentSize = simulator.getFssGroup(groupID).computeSize();

      // The minimum size of every discovered group is fixed at 1 share.
      discoveredGroups.add(
          new DiscoveredFssGroup(
            groupID,
            1L,
            freeShares,
            currentSize
          )
      );
    }

    return discoveredGroups;
  }


  public synchronized long
  computeTotal()
    throws SimException {
    return Simulator.getInstance().getTotalShares();
  }



  public synchronized void
  enableScheduler() throws SimException {
    Simulator.getInstance().getHost().setFssState(true);
  }


  public synchronized void
  disableScheduler() throws SimException {
    Simulator.getInstance().getHost().setFssState(false);
  }


  public synchronized boolean
  getSchedulerState() throws SimException {
    return Simulator.getInstance().getHost().getFssState();
  }


  public void
  adopt(long key, long process) throws SimException, NoSuchProcessPlatformException {
    final Simulator simulator = Simulator.getInstance();
    final FssGroup group = simulator.getFssGroup(key);

    // The group ID is passed as its decimal string, with container type fss.
    simulator.getHost().setProcessContainer(process, new Long(group.getID()).toString(), "fss");
  }

  public long getFssCpus() throws SimException {

    // The pset default group (key 0) is used when psets are supported, otherwise the whole OS CPU
    // count.
    if (PlatformPset.getInstance().isSupported())
      return PlatformPset.getInstance().computeSize(0L);
    else
      return PlatformOs.getInstance().computeSize();

  }
}
