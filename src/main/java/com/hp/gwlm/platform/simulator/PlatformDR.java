package com.hp.gwlm.platform.simulator;

import com.hp.gwlm.platform.PlatformDRInf;

/**
 * The companion object for the DataRendezvous class.
 */
public final class PlatformDR implements PlatformDRInf {

  /** The singleton instance. */
  private static PlatformDR instance_ = null;

  /** Accessor for the singleton. */
  static synchronized PlatformDR
  getInstance() {
    // The singleton is created lazily on first use, and the synchronized accessor keeps concurrent
    // callers from building two instances.
    if (instance_ == null) {
      instance_ = new PlatformDR();
    }

    return instance_;
  }

  /**
   * Private constructor for performing one time initializations.
   */
  private
  PlatformDR() {
  }

  /**
   * Create a DataRendezvous object.
   *
   * @param type The type of the DataRendezvous.
   *
   * @return On successful return, the native id of the DataRendezvous.
   */
  public synchronized long
  createRendezvous(final String type) {
    // Every call is handed to the DataRendezvous singleton, and this method also serializes
    // callers on this object's monitor.
    return DataRendezvous.getInstance().create (type);
  }


  public synchronized void
  destructRendezvous(final long key, final String type) {
    DataRendezvous.getInstance().destruct(key, type);
  }

  /**
   * Check if a particular DataRendezvous type exists.
   *
   * @param type The type of the DataRendezvous.
   *
   * @return True if the type exists.
   */
  public boolean
  rendezvousExists(final String type) {
    return DataRendezvous.getInstance().exists(type);
  }

  /**
   * This method is unsynchronized, so reads go straight to DataRendezvous without taking this
   * object's lock.
   */
  public double
  getValue(final long nativeID) {
    return DataRendezvous.getInstance().getValue(nativeID);
  }

  /**
   * This method is package-private and static, so simulator code can push values without an
   * instance.
   */
  static void
  setValue(final long nativeID, final double value) {
    DataRendezvous.getInstance().setValue(nativeID, value);
  }

  public long
  getTimestamp(long nativeID) {
    return DataRendezvous.getInstance().getSecs(nativeID);
  }

  /**
   * This method never blocks and always reports 0.
   */
  public int listenRendezvous(long nativeID) throws SimException {
    return 0;
  }
}
