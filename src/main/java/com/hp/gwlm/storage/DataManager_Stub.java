/*
 * Acts as the client-side RMI proxy that forwards each call of the two storage interfaces to a
 * remote object through its RemoteRef. A static initializer resolves every interface method to a
 * reflective Method once, when the class loads. Each public method then packs its arguments into
 * an Object array, boxing primitive longs and passing null when there are none. It calls
 * ref.invoke with the matching Method and a fixed long, then casts the returned Object to the
 * declared return type. The only state is the reference given to the constructor and the shared
 * static Method fields, which are read-only after initialization.
 */
package com.hp.gwlm.storage;

import com.hp.gwlm.common.DateRange;
import com.hp.gwlm.common.PolicyDescriptor;
import com.hp.gwlm.common.ResourceDomainDescriptor;
import com.hp.gwlm.common.Workload;
import com.hp.gwlm.storage.utils.ConfigTransport;
import com.hp.gwlm.storage.utils.SampleTransport;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Date;
import java.util.List;

/**
 * Extending RemoteStub supplies the protected ref field and remote equality semantics.
 * Implementing both interfaces lets one stub serve callers of either interface against the same
 * server object.
 */
public final class DataManager_Stub extends RemoteStub implements HistoryManager, ConfigManager, Remote
{
  /**
   * Stubs are serialized when handed between virtual machines, so a fixed value keeps the stream
   * class check from depending on a computed default.
   */
  private static final long serialVersionUID = 2;
  /**
   * One field per remote method, filled by the static block below. The numeric suffix keeps
   * overloads apart, as with getWorkloadHistory_12 and _13, which differ only in their parameter
   * lists.
   */
  private static Method $method_createUniqueCDID_0;
  private static Method $method_createUniquePDID_1;
  private static Method $method_createUniqueRDDID_2;
  private static Method $method_createUniqueWkldID_3;
  private static Method $method_getAllDeployedWkldNames_4;
  private static Method $method_getConfigDates_5;
  private static Method $method_getConfigHistory_6;
  private static Method $method_getConfiguration_7;
  private static Method $method_getCurrentConfiguration_8;
  private static Method $method_getLastSampleEnd_9;
  private static Method $method_getLastUpdateTime_10;
  private static Method $method_getPolicyIDs_11;
  private static Method $method_getWorkloadHistory_12;
  private static Method $method_getWorkloadHistory_13;
  private static Method $method_getWorkloadIDs_14;
  private static Method $method_getWorkloadIDs_15;
  private static Method $method_prefetchConfigHistory_16;
  private static Method $method_remove_17;
  private static Method $method_remove_18;
  private static Method $method_remove_19;
  private static Method $method_storeConfiguration_20;
  private static Method $method_storeHistory_21;
  private static Method $method_storeHistory_22;
  private static Method $method_truncateConfigs_23;
  private static Method $method_truncateHistory_24;

  // Resolve the remote interface methods once, for use with RemoteRef.invoke
  static
  {
    // Methods are looked up by exact name and parameter types. If any signature is absent from its
    // interface, NoSuchMethodException is raised and the class cannot be initialized.
    try
    {
      // Each lookup uses the interface that declares the method, here ConfigManager and for others
      // HistoryManager, so the Method matches what the server side exports.
      $method_createUniqueCDID_0 = ConfigManager.class.getMethod("createUniqueCDID");
      $method_createUniquePDID_1 = ConfigManager.class.getMethod("createUniquePDID");
      $method_createUniqueRDDID_2 = ConfigManager.class.getMethod("createUniqueRDDID");
      $method_createUniqueWkldID_3 = ConfigManager.class.getMethod("createUniqueWkldID");
      $method_getAllDeployedWkldNames_4 = HistoryManager.class.getMethod("getAllDeployedWkldNames", String.class, DateRange.class);
      $method_getConfigDates_5 = HistoryManager.class.getMethod("getConfigDates");
      // Primitive parameters must be named as long.class; Long.class would match a different
      // signature and fail the lookup.
      $method_getConfigHistory_6 = HistoryManager.class.getMethod("getConfigHistory", long.class);
      $method_getConfiguration_7 = HistoryManager.class.getMethod("getConfiguration", Date.class);
      $method_getCurrentConfiguration_8 = ConfigManager.class.getMethod("getCurrentConfiguration");
      $method_getLastSampleEnd_9 = HistoryManager.class.getMethod("getLastSampleEnd", long.class, long.class, Date.class, Date.class);
      $method_getLastUpdateTime_10 = ConfigManager.class.getMethod("getLastUpdateTime");
      $method_getPolicyIDs_11 = HistoryManager.class.getMethod("getPolicyIDs", String.class, DateRange.class);
      $method_getWorkloadHistory_12 = HistoryManager.class.getMethod("getWorkloadHistory", long.class, long.class, DateRange.class);
      $method_getWorkloadHistory_13 = HistoryManager.class.getMethod("getWorkloadHistory", long.class, DateRange.class);
      $method_getWorkloadIDs_14 = HistoryManager.class.getMethod("getWorkloadIDs");
      $method_getWorkloadIDs_15 = HistoryManager.class.getMethod("getWorkloadIDs", String.class, DateRange.class);
      $method_prefetchConfigHistory_16 = HistoryManager.class.getMethod("prefetchConfigHistory");
      $method_remove_17 = ConfigManager.class.getMethod("remove", PolicyDescriptor.class);
      $method_remove_18 = ConfigManager.class.getMethod("remove", ResourceDomainDescriptor.class);
      $method_remove_19 = ConfigManager.class.getMethod("remove", Workload.class);
      $method_storeConfiguration_20 = ConfigManager.class.getMethod("storeConfiguration", ConfigTransport.class);
      $method_storeHistory_21 = HistoryManager.class.getMethod("storeHistory", SampleTransport.class);
      // SampleTransport[].class selects the batch overload, distinct from the single-transport one
      // on the line above.
      $method_storeHistory_22 = HistoryManager.class.getMethod("storeHistory", SampleTransport[].class);
      $method_truncateConfigs_23 = HistoryManager.class.getMethod("truncateConfigs", Date.class);
      $method_truncateHistory_24 = HistoryManager.class.getMethod("truncateHistory", Date.class);
    }
    catch (NoSuchMethodException e)
    {
      // Turning the checked exception into an Error makes class initialization fail. The first use
      // of the stub then throws this NoSuchMethodError, and later uses cannot load the class at
      // all.
      throw new NoSuchMethodError("stub class initialization failed");
    }
  }

  /**
   * The reference carries the server endpoint and object identity. Every method below routes
   * through it, so it must not be null for calls to work.
   */
  public DataManager_Stub(RemoteRef ref)
  {
    super(ref);
  }
  /**
   * With no arguments, null is passed as the parameter array. The long passed alongside the Method
   * is the hash RemoteRef.invoke sends so the server can identify which method to run.
   */
  public long createUniqueCDID()
    throws StorageException, RemoteException
  {
    try
    {
      // The result arrives as a boxed Long and is unboxed for the primitive return type.
      Object result = this.ref.invoke(this, $method_createUniqueCDID_0, null, -4389653384217548070L);
      // Catch order matters: RuntimeException is rethrown first so the final catch does not wrap
      // it. RemoteException and StorageException are declared, so they pass through unchanged. Any
      // other checked exception becomes UnexpectedException with the original kept as the cause.
      // The same pattern repeats in every method below.
      return ((Long)result).longValue(); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long createUniquePDID()
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_createUniquePDID_1, null, -2532596273980871844L);
      return ((Long)result).longValue(); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long createUniqueRDDID()
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_createUniqueRDDID_2, null, -3236092357914104215L);
      return ((Long)result).longValue(); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long createUniqueWkldID()
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_createUniqueWkldID_3, null, -3867094653170582863L);
      return ((Long)result).longValue(); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Both arguments travel in declaration order, and the remote result is returned as an untyped
   * List.
   */
  public List getAllDeployedWkldNames(String s, DateRange range)
    throws StorageException, RemoteException
  {
    try {
      Object result = this.ref.invoke(this, $method_getAllDeployedWkldNames_4, new Object[] { s, range }, -8979877224366025922L);
      return (List)result; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long[] getConfigDates()
    throws StorageException, RemoteException
  {
    try {
      Object result = this.ref.invoke(this, $method_getConfigDates_5, null, 3636931189260694007L);
      // The array comes back as a deserialized copy, so changing it on the client does not affect
      // server state.
      return ((long[])result);
    }
    catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (StorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public ConfigTransport[] getConfigHistory(long value)
    throws StorageException, RemoteException
  {
    try
    {
      // The primitive long is boxed because the argument array holds only objects. The server side
      // unboxes it to match the long parameter.
      Object result = this.ref.invoke(this, $method_getConfigHistory_6, new Object[] { new Long(value) }, 6052240315142868122L);
      return ((ConfigTransport[])result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public ConfigTransport getConfiguration(Date date)
    throws StorageException, RemoteException
  {
    try
    {
      // The Date is serialized with the call, so the server receives a copy and changes made there
      // do not reach the caller's object.
      Object result = this.ref.invoke(this, $method_getConfiguration_7, new Object[] { date }, -805373916807282911L);
      return ((ConfigTransport)result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public ConfigTransport getCurrentConfiguration()
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_getCurrentConfiguration_8, null, 1224596088345906631L);
      return ((ConfigTransport)result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The two longs and two Dates are packed in parameter order. Swapping entries in the array would
   * pass them to the wrong parameters on the server, because all four are matched by position.
   */
  public Date getLastSampleEnd(long first, long second, Date firstDate, Date secondDate)
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_getLastSampleEnd_9, new Object[] { new Long(first), new Long(second), firstDate, secondDate }, 1987471460253123330L);
      return ((Date)result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public Date getLastUpdateTime()
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_getLastUpdateTime_10, null, -5770395012863149960L);
      return ((Date)result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long[] getPolicyIDs(String s, DateRange range)
    throws StorageException, RemoteException
  {
    try {
      Object result = this.ref.invoke(this, $method_getPolicyIDs_11, new Object[] { s, range }, -4232820706907081536L);
      return ((long[])result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public SampleTransport[] getWorkloadHistory(long first, long second, DateRange range)
    throws StorageException, RemoteException
  {
    try
    {
      // This overload takes two ids and a range. It is told apart from the two-argument version
      // only by the Method passed to invoke, not by the array's length.
      Object result = this.ref.invoke(this, $method_getWorkloadHistory_12, new Object[] { new Long(first), new Long(second), range }, -7302823964523071961L);
      return ((SampleTransport[])result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Uses the separate Method field for the single-id overload, so the server runs the matching
   * implementation.
   */
  public SampleTransport[] getWorkloadHistory(long value, DateRange range)
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_getWorkloadHistory_13, new Object[] { new Long(value), range }, -3086735728473095379L);
      return ((SampleTransport[])result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long[] getWorkloadIDs()
    throws StorageException, RemoteException
  {
    try {
      // The no-argument overload of getWorkloadIDs passes null for its arguments, while the
      // overload below sends a String and a DateRange.
      Object result = this.ref.invoke(this, $method_getWorkloadIDs_14, null, -2431463031376161720L);
      return ((long[])result);
    }
    catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (StorageException e) {
      throw e;
    } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public long[] getWorkloadIDs(String s, DateRange range)
    throws StorageException, RemoteException
  {
    try {
      Object result = this.ref.invoke(this, $method_getWorkloadIDs_15, new Object[] { s, range }, -3054966863288337959L);
      return ((long[])result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void prefetchConfigHistory()
    throws StorageException, RemoteException
  {
    try {
      // For void methods the invoke result is ignored. The call still blocks until the server
      // finishes, and server-side exceptions surface through the catches below.
      this.ref.invoke(this, $method_prefetchConfigHistory_16, null, -3230396078258985896L);
      return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void remove(PolicyDescriptor descriptor)
    throws StorageException, RemoteException
  {
    try
    {
      // The three remove overloads are chosen by the caller's static argument type at compile
      // time. Each maps to its own Method field, so a PolicyDescriptor never reaches the Workload
      // handler.
      this.ref.invoke(this, $method_remove_17, new Object[] { descriptor }, -2038368315876914302L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void remove(ResourceDomainDescriptor descriptor)
    throws StorageException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_remove_18, new Object[] { descriptor }, -168175206732010285L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void remove(Workload workload)
    throws StorageException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_remove_19, new Object[] { workload }, -1531331720140843964L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The server's answer is returned to the caller as a Date.
   */
  public Date storeConfiguration(ConfigTransport transport)
    throws StorageException, RemoteException
  {
    try
    {
      Object result = this.ref.invoke(this, $method_storeConfiguration_20, new Object[] { transport }, -1479466056592402078L);
      return ((Date)result); } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void storeHistory(SampleTransport transport)
    throws StorageException, RemoteException
  {
    try
    {
      // A single transport is wrapped as the sole element of the argument array.
      this.ref.invoke(this, $method_storeHistory_21, new Object[] { transport }, -5171005146153731083L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  public void storeHistory(SampleTransport[] transports)
    throws StorageException, RemoteException
  {
    try
    {
      // The whole array is one argument: it is placed as a single element of the outer Object
      // array rather than spread out. A null array is sent as a null argument.
      this.ref.invoke(this, $method_storeHistory_22, new Object[] { transports }, 7464049717891630446L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The Date is forwarded unchanged as the sole argument.
   */
  public void truncateConfigs(Date date)
    throws StorageException, RemoteException
  {
    try
    {
      // Like the other void calls, this returns only after the server has handled the request.
      this.ref.invoke(this, $method_truncateConfigs_23, new Object[] { date }, -6642028457954048125L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Mirrors truncateConfigs but invokes the truncateHistory Method, so the two are distinguished
   * only by the Method passed to invoke.
   */
  public void truncateHistory(Date date)
    throws StorageException, RemoteException
  {
    try
    {
      this.ref.invoke(this, $method_truncateHistory_24, new Object[] { date }, -7383912440816537982L); return; } catch (RuntimeException e) {
      throw e; } catch (RemoteException e) {
      throw e; } catch (StorageException e) {
      throw e; } catch (Exception e) {
      throw new UnexpectedException("undeclared checked exception", e);
    }
  }
}
