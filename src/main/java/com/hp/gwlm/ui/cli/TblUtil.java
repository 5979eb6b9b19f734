/*
 * Fixed-width text helpers for CLI tables. pad left-aligns and justify right-aligns a string in a
 * given width, and both cut longer strings to that width. formatDecimal renders a number using a
 * DecimalFormat pattern.
 */
package com.hp.gwlm.ui.cli;

import java.text.DecimalFormat;

class TblUtil  {

    // pad right
    static String pad(String s, int fixedWidth) {
	StringBuffer sb = new StringBuffer();
	// enforce maximum width
	if (s.length() > fixedWidth) {
	    s = s.substring(0, fixedWidth);
	}

	sb.append(s);
	for (int ii=0; ii<fixedWidth-s.length(); ii++ ) {
	    sb.append(' ');
	}
	return sb.toString();
    }

    // justify right
    static String justify(String s, int fixedWidth) {
	StringBuffer sb = new StringBuffer();
	// enforce maximum width
	if (s.length() > fixedWidth) {
	    s = s.substring(0, fixedWidth);
	}

	// Example: justify("42", 5) gives three spaces followed by "42".
	for (int ii=0; ii<fixedWidth-s.length(); ii++ ) {
	    sb.append(' ');
	}
	sb.append(s);
	return sb.toString();
    }

    // format number
    static String formatDecimal(String format, double value) {
	DecimalFormat df = new DecimalFormat(format);
	return df.format(value);
    }
}
