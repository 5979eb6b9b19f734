/*
 * Fetches the IcodData byte array of the HP_NParDynamicProfile instance whose ProfileID is 0, from
 * the WBEM namespace root/cimv2/npar, and decodes fields from it at fixed byte offsets. The public
 * constructor calls updateData, so a new object holds a snapshot taken at that moment. The
 * protected constructor fills the same array from plain ints with no server call. Getters read
 * one-byte fields straight from an element, four-byte fields through the big-endian intValue
 * helper, and the version text through the NUL-terminated stringValue helper.
 */
package com.hp.gwlm.platform.hpux;

import com.hp.gwlm.util.Log;

import java.util.Vector;
import java.util.logging.Level;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.cim.UnsignedInt8;
import org.snia.wbem.client.CIMClient;

public class CimIcapStat
{
  // WARNING: Update DATA_FMT and update class as needed if the format of the class changes!
  protected UnsignedInt8[] data;

  // Byte offsets into the ICOD data array
  private static final int DATA_FMT				=   0;
  private static final int UNLICENSED_CPUS		=   1;
  private static final int UNLICENSED_CELLS		=   2;
  private static final int MCICAP_SEQUENCE_NUMBER	=   3;
  private static final int UNLICENSED_MEMORY		=   4;
  /**
   * Four-byte fields sit at offsets that are multiples of 4 and are read with intValue, which uses
   * bytes offset through offset+3.
   */
  private static final int CURRENT_TEMPORARY_CAPACITY			=   8;
  private static final int UNUSED				=  12;
  private static final int VERSION				=  16;
  private static final int VERSION_LEN = 8;
  private static final int THIRTY_MIN_SYNC				=  24;
  private static final int TWELVE_HOUR_SYNC				=  25;
  private static final int UPGRADE				=  26;
  private static final int TICOD_WARNING_PERIOD = 27;
  private static final int CODEWORD_SEQUENCE_NUMBER =  28;
  private static final int APPLIED_TEMPORARY_CAPACITY           =  32;
  private static final int COMPLIANCE_HISTORY     = 36;
  private static final int FLAGS					=      40;
  /**
   * FLAGS, HEARTBEATS, INTENDED_ACTIVE and ACTUAL_ACTIVE are 16 bytes apart, which is one byte per
   * partition for MAX_PARS partitions.
   */
  private static final int HEARTBEATS				=      56;
  private static final int INTENDED_ACTIVE		=		72;
  private static final int ACTUAL_ACTIVE			=		88;
  private static final int MCIAP_BROKER_ADDRESS		=		104;
  private static final int MCICAP_BROKER_PASSWORD = 120;
  private static final int RESERVED				= 		136;
  /**
   * Expected length of the array; updateData checks it only by assert.
   */
  private static final int GROUPB_SIZE = 768;

  public static final int MAX_PARS = 16;

  public static final int REQUIRED_DATA_FORMAT_VERSION = 1;
  public static final String NPAR_NS = "root/cimv2/npar";

  private static int unsignedByteToInt(byte b)
  {
    // Masking maps the signed byte range onto 0..255, so byte -1 becomes 255.
    return (int) b & 0xFF;
  }

  protected static String byteToHex(byte b)
  {
    return Integer.toHexString(b & 0xff);
  }

  // Reads a big-endian 32-bit value starting at the given offset
  private int intValue(int i)
  {
    int retval = 0;
    for (int j = 0; j < 4; ++j)
    {
      // Each byte is shifted into place, most significant first: bytes 00 00 01 02 give 258. If
      // the first byte is 0x80 or more, the sum wraps to a negative int.
      retval += unsignedByteToInt(data[i + j].byteValue()) << (8 * (3 - j));
    }
    return retval;
  }

  private String stringValue(int startIdx, int len)
  {
    StringBuffer strb = new StringBuffer(len);
    for (int i = 0; i < len;i++)
    {
      // Copying stops at the first zero byte, so the result holds at most len characters.
      if (data[startIdx + i].byteValue() == 0)
        break;
      strb.append(new Character((char)data[startIdx + i].byteValue()).toString());
    }
    return strb.toString();
  }

  //throw if cannot get data
  private static final int TIMEOUT_MS = 5000;
  void updateData() throws CIMException
  {
    CIMNameSpace ns = new CIMNameSpace();
    ns.setNameSpace(NPAR_NS);

	CIMClient wbemClient = new CIMClient(ns);
	try {
      // Limits each request to the server to 5000 ms.
      wbemClient.setTimeout(TIMEOUT_MS);
      CIMObjectPath profilePath = new CIMObjectPath("HP_NParDynamicProfile");

      profilePath.addKey("ProfileID", new CIMValue(new Integer(0)));
      CIMInstance instance = wbemClient.getInstance(profilePath, true, false, false, null);
      org.snia.wbem.cim.CIMProperty icod_data = instance.getProperty("IcodData" );
      CIMValue value = icod_data.getValue();
      Vector icod_data_vector = (Vector) ( value.getValue() );
      // If the vector is shorter than GROUPB_SIZE, the remaining array entries stay null.
      assert(icod_data_vector.size() == GROUPB_SIZE);
      this.data = (UnsignedInt8[]) icod_data_vector.toArray(new UnsignedInt8[GROUPB_SIZE]);
    }
    finally
	{
      // Errors from close are logged at FINE and dropped, so they neither replace a CIMException
      // from the try block nor fail a read that worked.
      try {
		wbemClient.close();
      } catch (Exception e) {
        Log.log(Level.FINE, e);
      }
    }
  }

  /**
   * Each construction makes one server round trip and throws CIMException if the data can't be
   * read.
   */
  public CimIcapStat() throws CIMException
  {
    updateData();
  }

  public int getDataFormatVersion()
  {
    return(this.data[DATA_FMT].intValue());
  }

  public int getUnlicensedCPUs()
  {
    return(this.data[UNLICENSED_CPUS].intValue());
  }

  public int getUnlicensedCells()
  {
    return(this.data[UNLICENSED_CELLS].intValue());
  }

  public int getUnlicensedMemory()
  {
    return(intValue(UNLICENSED_MEMORY));
  }

  public int getPartitionIntendedActive(int np)
  {
    assert(np >= 0);
    assert(np < MAX_PARS);
    // Example: np = 3 reads data[75]. The range checks hold only when assertions are enabled.
    return(this.data[INTENDED_ACTIVE + np].intValue());
  }

  public int getParitionActualActive(int np)
  {
    assert(np >= 0);
    assert(np < MAX_PARS);
    return(this.data[ACTUAL_ACTIVE + np].intValue());
  }

  public int getPartitionFlags(int np)
  {
    assert(np >= 0);
    assert(np < MAX_PARS);
    return(this.data[FLAGS + np].intValue());
  }

  public int getTiCapBalance()
  {
    return(intValue(CURRENT_TEMPORARY_CAPACITY));
  }

  public int getAppliedTiCapBalance()
  {
    return(intValue(APPLIED_TEMPORARY_CAPACITY));
  }

  public String getIcapVersion()
  {
    return(stringValue(VERSION, VERSION_LEN));
  }

  /**
   * Only the low 8 bits of each int are kept: 456 (0x1C8) is stored as 200.
   */
  protected CimIcapStat(int[] r) {
    final UnsignedInt8[] gb = new UnsignedInt8[r.length];
    for (int i = 0; i < r.length; i++) {
      // Masking keeps the low byte unsigned, so 200 is stored as 200 in the short.
      gb[i] = new UnsignedInt8((short)(r[i] & 0xFF));
    }
    this.data = gb;
  }
}
