package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.common.PlatformException;
import com.hp.gwlm.platform.PlatformComplexInf;

/**
 * This class includes methods which return host complex information.
 *
 */
public class PlatformComplex implements PlatformComplexInf{

	/**
	 * Lazily created singleton; getInstance is synchronized so only one instance is ever built.
	 */
	private static PlatformComplex instance;

  private static PlatformComplexHelper complexUtils =
		new PlatformComplexHelper();

  static {
      // Loads the native library when the class initializes; if that load fails, the class cannot
      // be used.
      System.loadLibrary("gwlmos");
  }

  static synchronized PlatformComplex getInstance()
  {
      if (instance == null)
	  {
	      instance = new PlatformComplex();
	  }
      return instance;
  }

  private PlatformComplex()
  {
  }

  /**
   * Sets a new complex util. Unit test use.
   *
   * @param complexUtils Complex utility.
   */
  public static void setHelper(PlatformComplexHelper complexUtils)
  {
      // Replaces the helper used by every caller, including the existing singleton.
      PlatformComplex.complexUtils = complexUtils;
  }
    

  /**
   * Returns the native id for the complex.
   *
   * @return native id for the complex.
   * @throws PlatformException If there was a problem.
   */
  public String discoverNativeId() throws PlatformException
  {
      return complexUtils.getMyComplexNativeId();
  }


  /**
   * Returns the name of the complex.
   *
   * @return The name of the complex.
   * @throws PlatformException If there was a problem.
   */
  public String discoverName() throws PlatformException
  {
	  return complexUtils.getMyComplexName();
  }
}
