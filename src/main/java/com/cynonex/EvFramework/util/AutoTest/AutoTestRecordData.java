/*
 * A recording: the screen size it was parsed for, and its steps in replay order.
 */
package com.cynonex.EvFramework.util.AutoTest;

import java.util.ArrayList;
import java.util.List;

public class AutoTestRecordData {

	public int							savedScreenWidth	= 0;
	public int							savedScreenHeight	= 0;
	public final List<AutoTestInputData> inputDataList = new ArrayList<AutoTestInputData>();

}
