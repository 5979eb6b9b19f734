/*
 * Maps a case-sensitive type name to the shared instance returned by the matching platform class's
 * getInstance. A null name fails on the first equals call, and unknown names yield null. For
 * "Hpvm", an on/off property read at call time picks the synchronized or the plain implementation.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.util.Log;

/**
 * A factory for creating the objects declared in jar containing the HP-UX
 * code.
 */
public class HpuxFactory {
  /**
   * Expects an object type.
   *
   * @param name the name of the object */
  public static Object create(String name) {
    if (name.equals("LTU")) {
      return PlatformLTU.getInstance();
    } else if (name.equals("Fss")) {
      return PlatformFss.getInstance();
    } else if (name.equals("Pset")) {
      return PlatformPset.getInstance();
    } else if (name.equals("Os")) {
      return PlatformOs.getInstance();
    } else if (name.equals("DR")) { 
      return PlatformDR.getInstance();
    } else if (name.equals("Mrg")) { 
      return PlatformMrg.getInstance();
    } else if (name.equals("Complex")) { 
      return PlatformComplex.getInstance();
    } else if (name.equals("Npar")) { 
      return PlatformNpar.getInstance();
    } else if (name.equals("Vpar")) { 
      return PlatformVpar.getInstance();
    } else if (name.equals("Hpvmhost")) { 
      return PlatformHpvmhost.getInstance();
    } else if (name.equals("Hpvm")) { 
      // A new property object is made on each call, so a changed setting applies to the next
      // create call. The default is on, so the synchronized variant is used unless the setting is
      // turned off.
      if ((new HpvmSyncJniProperty()).getValue() == true) {
        return PlatformHpvmSync.getInstance();
      }
      else {
        Log.fine("PlatformHpvm is not synchronized");
        return PlatformHpvm.getInstance();
      }
    }
    return null;
  }

}
