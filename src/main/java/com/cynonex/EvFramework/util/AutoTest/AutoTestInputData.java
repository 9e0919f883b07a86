/*
 * Pairs one simulator input with waitTime, the milliseconds the dump reader measured since the
 * previous step.
 */
package com.cynonex.EvFramework.util.AutoTest;

import com.cynonex.EvFramework.util.EvInputSimulator;

public class AutoTestInputData {

	public long							waitTime	= 0;
	public EvInputSimulator.InputData	inputData	= null;

	public AutoTestInputData(EvInputSimulator.InputData inputData) {
		super();
		this.inputData = inputData;
	}
}
