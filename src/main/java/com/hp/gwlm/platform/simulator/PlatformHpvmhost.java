/*
 * Simulated HPVM host: every query goes to the Simulator singleton, and support is detected by the
 * host object being an Hpvmhost. discover walks the VM names in sorted order, builds parallel
 * per-VM arrays and hands them back through one-slot holder arrays, with the nonvm entry given
 * whatever CPUs the running guests leave over. The external manager lock is kept by the host
 * object: acquiring sets the owner name, releasing passes null. Nested VM support depends only on
 * the static version string.
 */
package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformHpvmhostInf;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class PlatformHpvmhost implements PlatformHpvmhostInf
{

  /**
   * Owner name stored on the host when acquireExternalManagerLock takes the lock.
   */
  final static String GWLM_LOCK_OWNER = "gWLM";
  /** The singleton instance. */
  private static PlatformHpvmhost instance = null;
  
  /*
   * In the simulator, determining nested VM support is based on the version of
   * the hpvmhost simulator object.
   */
  private static String hpvmVersion = new String("2.0");

  /** Minimum Version for nested HPVMs. */
  private static final double HPVM_MINIMUM_VERSION = 2.00;

  static synchronized PlatformHpvmhost getInstance()
  {
    if (instance == null)
      instance = new PlatformHpvmhost();
    return instance;
  }

  private PlatformHpvmhost()
  {
  }


  public boolean isNestedHpvmsSupported()
  {
    if (hpvmVersion == null)
    {
      return false;
    }

    double actualVersion = 0.0;

    // See if the version string is a number.
    try
    {
      // A string that is not a number throws NumberFormatException and yields false; with the
      // version 2.0, 2.0 is not below 2.00, so the result is true.
      actualVersion = Double.parseDouble(hpvmVersion);
    }
    catch (Exception e)
    {
      return false;
    }

    if (actualVersion < HPVM_MINIMUM_VERSION)
    {
      return false;
    }
    return true;
  }


  public boolean isSupported()
  {

    try
    {
      // If fetching the host throws, HPVM is reported as unsupported.
      return Simulator.getInstance().getHost() instanceof Hpvmhost;
    }
    catch (final SimException e)
    {
      return false;
    }
  }

  public boolean isAvailable() {
    return isSupported();
  }


  public synchronized String discoverName() throws SimException
  {
    final Hpvmhost host = Simulator.getInstance().getHpvmhost();

    assert(host != null);

    return host.getHostName();
  }

  public synchronized String
  discoverNativeId() throws SimException
  {
    // In the simulator, the native ID is the host name
    return discoverName();
  }

  public synchronized long discoverCpu(long[] min, long[] max) throws SimException
  {
    final Hpvmhost host = Simulator.getInstance().getHpvmhost();

    assert(host != null);

    final long cpuCount = host.getCpuCount();
    
    // Either output array may be null to skip it; max receives the same CPU count that is
    // returned.
    if (null != min)
    {
      if(min.length < 1)
        throw new SimException("min input array too small");

      min[0] = host.getCpuMin();
    }

    if (null != max)
    {
      if(max.length < 1)
        throw new SimException("max input array too small");

      max[0] = cpuCount;
    }

    return cpuCount;
  }

  public int discover(Object[] names, Object[] keys, Object[] cpuMin, Object[] cpuMax, Object[] cpu, Object[] cpuHo, Object[] state, long[] maxVm, long[] hpvmhostCpu)
          throws SimException
  {

    final int arrayLength = 1;

    // Each argument is a one-slot holder; its slot 0 receives a whole per-VM array or a scalar.
    if (names.length != arrayLength ||
       keys.length != arrayLength ||
       cpuMin.length != arrayLength ||
       cpuMax.length != arrayLength ||
       cpu.length != arrayLength ||
       cpuHo.length != arrayLength ||
       state.length != arrayLength ||
       maxVm.length != arrayLength ||
       hpvmhostCpu.length != arrayLength)
    {
      throw new SimException("Invalid return array lengths.");
    }

    final Simulator simulator = Simulator.getInstance();
    final Set hpvms = simulator.getHpvmIDs();
    final int numberOfHpvms = hpvms.size();
    // Sorting fixes the index order of all the parallel arrays to the natural String order of the
    // names.
    final TreeSet sortedHpvms = new TreeSet(hpvms);


    //     If there are no vms then clear the outputs and return -1.
    if (0 == numberOfHpvms)
    {
      // With no VMs, every holder is cleared and -1 signals an empty result.
      names[0] = null;
      keys[0] = null;
      cpuMin[0] = null;
      cpuMax[0] = null;
      cpu[0] = null;
      cpuHo[0] = null;
      state[0] = null;
      maxVm[0] = 0;
      hpvmhostCpu[0] = 0;
      return -1;
    }

    final String[] vmNames = new String[numberOfHpvms];

    final double[] vmCpuMins = new double[numberOfHpvms];
    final double[] vmCpuMaxs = new double[numberOfHpvms];
    final double[] vmCpus = new double[numberOfHpvms];
    final int[] vmDesires = new int[numberOfHpvms];
    final boolean[] vmStates = new boolean[numberOfHpvms];

    Hpvm hpvm;

    int indexOfNonvm = -1;
    double freeCpus = simulator.getHpvmhost().getCpuCount();

    hpvmhostCpu[0] = (long) freeCpus;
    maxVm[0] = 1; // 1 is the min max...
    int key = 0;
    for (Iterator i = sortedHpvms.iterator(); i.hasNext();)
    {
      vmNames[key] = (String) i.next();
      hpvm = getHpvm(vmNames[key]);

      if (hpvm == null)
        throw new SimException("Hpvm with name " + vmNames[key] + " does not exist");

      vmCpuMins[key] = hpvm.getCpuMin();
      vmCpuMaxs[key] = hpvm.getCpuMax();

      vmStates[key] = hpvm.getState();

      // A stopped VM reports 0 CPUs, so it does not consume host CPUs below.
      if (vmStates[key])
        vmCpus[key] = hpvm.getCpus();
      else
        vmCpus[key] = 0;

      vmDesires[key] = hpvm.getVcpus();

      if (hpvm.isNonvm())
        indexOfNonvm = key;
      else
      {
        freeCpus -= vmCpus[key];
        // maxVm tracks the largest vcpu count among running guest VMs, never below the starting 1.
        if (vmStates[key] && maxVm[0] < vmDesires[key])
          maxVm[0] = vmDesires[key];
      }

      key++;
    }

    // The nonvm gets the cpus left over by the other vms.
    if (indexOfNonvm != -1)
      vmCpus[indexOfNonvm] = freeCpus;

    // Example: an 8-CPU host with running guest a at 2 CPUs, stopped guest b and a nonvm leaves
    // the nonvm 6 CPUs. Names double as keys, so both holders share one array.
    names[0] = vmNames;
    keys[0] = vmNames;
    cpuMin[0] = vmCpuMins;
    cpuMax[0] = vmCpuMaxs;
    cpu[0] = vmCpus;
    cpuHo[0] = vmDesires;
    state[0] = vmStates;

    return (numberOfHpvms);
  }

  public String acquireExternalManagerLock(int[] owner) throws SimException
  {
    owner[0] = 1; // gWLM
    return hpvmLock(GWLM_LOCK_OWNER);
  }

  public synchronized void releaseExternalManagerLock(int owner) throws SimException
  {
    // The owner argument is ignored; passing null to the host clears the lock.
    hpvmLock(null);
  }

  synchronized String hpvmLock(String lockOwner) throws SimException
  {
    // The cast throws ClassCastException when the simulated host is not an Hpvmhost.
    return ((Hpvmhost)Simulator.getInstance().getHost()).hpvmLock(lockOwner);
  }

  String getExternalManagerLockOwner() throws SimException
  {
    return ((Hpvmhost)Simulator.getInstance().getHost()).getHpvmLockOwner();
  }
  
  /**
   * Utility method for retrieving an hpvm object that returns null if anything
   * goes wrong.
   */
  private Hpvm getHpvm(String name)
  {
    Hpvm result;

    try
    {
      result = Simulator.getInstance().getHpvm(name);
    }
    catch (SimException e)
    {
      result = null;
    }
    return result;
  }
  
  public long getSchedulerMode() throws SimException
    {
    return Simulator.getInstance().getHpvmhost().getHpvmMode();
  }
  
  public void setSchedulerMode(long mode) throws SimException
    {
    Simulator.getInstance().getHpvmhost().setHpvmMode(mode);
  }
  
}
