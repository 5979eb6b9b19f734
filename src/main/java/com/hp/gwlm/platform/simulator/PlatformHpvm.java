package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.common.ContainerStoppedPlatformException;
import com.hp.gwlm.common.ContainerTypes;
import com.hp.gwlm.common.SetCpuPlatformException;
import com.hp.gwlm.platform.PlatformHpvmInf;

public class PlatformHpvm implements PlatformHpvmInf
{

  private static final String DEFAULT_NATIVE_ID = ContainerTypes.getDefaultNativeID("hpvm");

  /** The singleton instance. */
  private static PlatformHpvm instance = null;

  /**
   * Accessor for the singleton.
   */
  static synchronized PlatformHpvm getInstance()
  {
    if (instance == null)
      instance = new PlatformHpvm();

    return instance;
  }


  /**
   * Private constructor for performing one time initializations.
   */
  private PlatformHpvm()
  {
  }

  public int getUtilizationSize()
  {
    return 1;
  }
  
  /**
   * For the default VM, an armed cross-VM trigger re-arms the other VM and aborts the call before
   * the CPU count changes. For any other VM, the trigger action runs and the CPU count is still
   * set.
   */
  public void setCpu(String hpvmName, double cpus) throws SimException, ContainerStoppedPlatformException, SetCpuPlatformException
  {
    Hpvm hpvm = getHpvm(hpvmName);

    if (hpvm == null)
    {
      throw new SimException("Hpvm with id " + hpvmName + " does not exist");
    }
    if (hpvmName.equals(DEFAULT_NATIVE_ID))
    {
      //       If another VM armed this one, arm the setCpu trigger on that
      //       VM and fail this call.
      String nonvm = hpvm.getTriggerOnSetCpuNonvm();
      if (null != nonvm)
      {
        Hpvm nonvmhpvm = getHpvm(nonvm);
        // Nonvmhpvm is null if the armed name no longer resolves, which causes a
        // NullPointerException here.
        nonvmhpvm.setTriggerOnSetCpu();
        throw new SimException("Triggered!");
      }
    }
    else 
    {
      // toggle the state of this vm
      if (hpvm.isTriggerOnSetCpu())
      {
        hpvm.setState(!hpvm.getState());
      }
      else if (hpvm.isTriggerOnSetCpuAb())
      {
        // arm the default vm so that its next setCpu triggers this vm.
        Hpvm nvhpvm = getHpvm(DEFAULT_NATIVE_ID);
        nvhpvm.setTriggerOnSetCpuNonvm(hpvmName);
      }
    }


    hpvm.setCpuCount(cpus);
  }

  public boolean exists(String key)
  {
    return getHpvm(key) != null;
  }

  /**
   * Utility method for retrieving an hpvm object that returns null if anything
   * goes wrong.
   */
  private Hpvm getHpvm(String key)
  {
    Hpvm result;

    try
    {
      result = Simulator.getInstance().getHpvm(key);
    }
    catch (SimException e)
    {
      result = null;
    }
    return result;
  }

  public void computeUtilization(String key, long[] useful, long[] total) throws SimException, ContainerStoppedPlatformException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
    {
      throw new SimException("Hpvm with id " + key + " does not exist");
    }
    
    // Utilization triggers never fire for the default VM.
    if (!key.equals(DEFAULT_NATIVE_ID))
    {
      if (hpvm.isTriggerOnUtil())
        hpvm.setState(!hpvm.getState());

    }
    // The state check runs after any trigger toggle, so a triggered running VM reports stopped on
    // this same call.
    if (hpvm.getState() == false)
        throw new ContainerStoppedPlatformException(key);
    
    // Both arrays must hold exactly one element, not just at least one.
    if(useful.length != getUtilizationSize())
      throw new SimException("useful array too small");

    if(total.length != getUtilizationSize())
      throw new SimException("total array too small");

    useful[0] = hpvm.getUsefulTicks();

    // Total ticks are per CPU, rounded. For example, 1000 ticks over 4 CPUs gives 250. Zero CPUs
    // yields infinity, which rounds to Long.MAX_VALUE.
    total[0] = Math.round(hpvm.getTotalTicks() / hpvm.getCpus());

  }

  public double computeSize(String key) throws SimException, ContainerStoppedPlatformException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");

    if(!key.equals(DEFAULT_NATIVE_ID))
    {
      final String[][] triggerFailure = new String[1][];

      if (hpvm.isTriggerOnSize(triggerFailure))
      {
        hpvm.setState(!hpvm.getState());

        // Toggle the state of the listed vms to simulate a reconciler dying.
        int i = 0;
        // A trigger may be armed without a list of dead VMs, in which case only this VM toggles.
        while ((triggerFailure[0] != null) && (i < triggerFailure[0].length))
        {
          Hpvm hpvm2 = getHpvm(triggerFailure[0][i]);
          if (hpvm2 == null)
          {
            // An unknown name throws after earlier VMs in the list were already toggled.
            throw new SimException("Hpvm with id " + triggerFailure[0][i] + " does not exist");
          }
          hpvm2.setState(!hpvm2.getState());
          i++;
        }
      }

      if (hpvm.isTriggerOnSizeReboot())
      {
        // Two toggles leave the state as before, simulating a reboot.
        hpvm.setState(!hpvm.getState());
        hpvm.setState(!hpvm.getState());
      }
    }

    if (hpvm.getState() == false)
      throw new ContainerStoppedPlatformException(key);

    return hpvm.getCpus();

  }
  
  public void setStartable(String key, boolean startable) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");
    
    hpvm.setStartable(startable);
  }

  boolean getStartable(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);
    
    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");
    
    return hpvm.getStartable();
  }

  boolean getState(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);
    
    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");
    
    return hpvm.getState();
  }

  /** 
   * Setup a trigger such that the next call to compute size 
   * will toggle the state of the vm.
   */
  void triggerStateChangeOnSize(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");


    hpvm.setTriggerOnSize();
  }

  /** 
   * Setup a trigger such that the next call to compute size will toggle the
   * state of the vms provided. Simulates a reconciler dying.
   */
  void triggerStateChangeOnSize(String key, String[] deadNames) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");
    
    // All names are checked before arming, so a bad name leaves no trigger set.
    for (int j = 0; j < deadNames.length; j++)
    {
      Hpvm deadHpvm = getHpvm(deadNames[j]);
      if (null == deadHpvm)
      {
        throw new SimException("Hpvm with id " + deadNames[j] + " does not exist");
      }
    }
    
    hpvm.setTriggerOnSize(deadNames);
  }

  /**
   * Setup a trigger such that the next call to computeSize
   * toggles the state of the vm twice, simulating a reboot.
   */
  void triggerStateChangeOnSizeReboot(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");

    hpvm.setTriggerOnSizeReboot();
  }

  
  /** 
   * Setup a trigger such that the next call to computeUtilization 
   * will toggle the state of the vm.
   */
  void triggerStateChangeOnUtil(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");


    hpvm.setTriggerOnUtil();
  }

  /**
   * Setup a trigger such that the next call to setCpu will toggle
   * the state of the vm.
   */
  void triggerStateChangeOnSetCpu(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");


    hpvm.setTriggerOnSetCpu();
  }

  /**
   * Setup a trigger such that the next call to setCpu arms the
   * DEFAULT_NATIVE_ID vm, whose next setCpu then fails and arms
   * this vm's setCpu trigger.
   */
  void triggerStateChangeOnSetCpuAb(String key) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);

    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");


    hpvm.setTriggerOnSetCpuAb();
  }

  void failSetCpu(String key, int numberOfCounts) throws SimException
  {
    final Hpvm hpvm = getHpvm(key);
  
    if (hpvm == null)
      throw new SimException("Hpvm with id " + key + " does not exist");

    hpvm.failSetCpuCount(numberOfCounts);
  }
}
