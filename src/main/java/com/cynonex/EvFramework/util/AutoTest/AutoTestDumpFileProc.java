/*
 * Parses a binary dump of Linux input events into an AutoTestRecordData of key and mouse steps for
 * replay. readFromFile reads fixed 16-byte records and decodes their time, type, code and value
 * through byteToNum. It builds one pending step in lastData, plus its typed half, until a sync
 * record or a key record completes it. Completed steps get a millisecond wait, adjacent short move
 * steps are merged, unmapped keys are dropped, and the rest are appended in order. Any open or
 * read failure makes the result null.
 */
package com.cynonex.EvFramework.util.AutoTest;

import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cynonex.EvFramework.util.EvInputSimulator.KeyInputData;
import com.cynonex.EvFramework.util.EvInputSimulator.MouseInputData;
import com.cynonex.EvFramework.util.EvLog;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AutoTestDumpFileProc {

	private static final String		LOG_TAG					= AutoTestDumpFileProc.class.getSimpleName();

	private static final int		BTN_DOWN				= 1;
	private static final int		BTN_UP					= 0;
	
	// event device constants
	private static final short		EV_SYN					= 0;
	/**
	 * Key records also carry the left mouse button, as code BTN_MOUSE_LEFT.
	 */
	private static final short		EV_KEY					= 1;
	private static final short		EV_ABS					= 3;

	private static final short		BTN_MOUSE_LEFT			= 330;
	private static final short		MOUSE_X					= 00;
	private static final short		MOUSE_Y					= 01;
	
	// keycode transform map
	// key/value: linux_keycode/android_keycode
	private static final SparseIntArray	KEYCODE_MAP	= new SparseIntArray() {
		{
			// Codes missing from this map read back as 0 from SparseIntArray.get, and a key step
			// with code 0 is dropped.
			put(2, 8);
			put(3, 9);
			put(4, 10);
			put(5, 11);
			put(6, 12);
			put(7, 13);
			put(8, 14);
			put(9, 15);
			put(10, 16);
			put(11, 7);

			put(158, 4);
			put(230, 2);
			put(60, 2);
			put(107, 6);
			put(62, 6);
			put(229, 82); // menu
			put(139, 82); // menu
			put(59, 82); // menu
			put(127, 84);
			put(217, 84);
			put(228, 18);
			put(227, 17);
			put(231, 5);
			put(61, 5);
			put(232, 23);
			put(108, 20); // down
			put(103, 19); // up
			put(102, 3); // home
			put(105, 21);
			put(106, 22);
			put(115, 24);
			put(114, 25);
			put(116, 26);
			put(212, 27);
			put(16, 45);
			put(17, 51);
			put(18, 33);
			put(19, 46);
			put(20, 48);
			put(21, 53);
			put(22, 49);
			put(23, 37);
			put(24, 43);
			put(25, 44);
			put(26, 71);
			put(27, 72);
			put(43, 73);
			put(30, 29);
			put(31, 47);
			put(32, 32);
			put(33, 34);
			put(34, 35);
			put(35, 36);
			put(36, 38);
			put(37, 39);
			put(38, 40);
			put(39, 74);
			put(40, 75);
			put(14, 67); // backspace
			put(44, 54);
			put(45, 52);
			put(46, 31);
			put(47, 50);
			put(48, 30);
			put(49, 42);
			put(50, 41);
			put(51, 55);
			put(52, 56);
			put(53, 76);
			put(28, 66); // enter
			put(56, 57); // alt
			put(100, 58); // alt
			put(42, 59); // shift
			put(54, 60); // shift
			put(15, 61); // tab
			put(57, 62); // space
			put(150, 64); // explorer
			put(155, 65); // mail
			put(12, 69); // minus
			put(13, 70); // equals
			put(215, 77); // at
		}
	};
	

	/**
	 * The screen size is stored in the result and decides axis handling: when width exceeds
	 * height, raw axis values are treated as rotated. Returns null when the file can't be opened,
	 * a read throws, or a record is shorter than 16 bytes, so a partial parse is never returned.
	 */
	public static AutoTestRecordData readFromFile(String sFilePath, int nScreenWidth, int nScreenHeight) {

		// open
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(sFilePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (dis == null) {
			EvLog.e(LOG_TAG, "open file error (" + sFilePath + ")");

		} else {
			
			final int BYTES_NUMBER_PER_GROUP = 16;
			// Each record holds bytes 0-3 seconds, 4-7 microseconds, 8-9 type, 10-11 code and
			// 12-15 value, all little-endian.
			byte byaLine[] = new byte[BYTES_NUMBER_PER_GROUP];
			int nRead = 0;
			boolean bSuccess = false;
			
			AutoTestRecordData recordData = new AutoTestRecordData();
			recordData.savedScreenWidth = nScreenWidth;
			recordData.savedScreenHeight = nScreenHeight;
			// -1 marks that no step has been timed yet.
			long lLastTime = -1;
			
			AutoTestInputData lastData = null;
			MouseInputData lastMouseData = null;
			KeyInputData lastKeyData = null;
			
			// Last known pointer position. It is copied into each new mouse step, so an update of
			// only one axis or of the button keeps the other coordinate.
			int lastMouseX = 0;
			int lastMouseY = 0;
			
			while (true) {
				try {
					nRead = dis.read(byaLine, 0, BYTES_NUMBER_PER_GROUP);
				} catch (IOException e) {
					EvLog.e(LOG_TAG, "read file error");
					break;
				}
				
				// Only a clean end of stream counts as success.
				if (nRead == -1) {
					bSuccess = true;
					break;
				}else if (nRead != BYTES_NUMBER_PER_GROUP) {
					EvLog.e(LOG_TAG, "read file error, size = " + nRead);
					break;
				}
				
				short nType = (short)byteToNum(byaLine, 8, 2);
				short nCode = (short)byteToNum(byaLine, 10, 2);
				// Four bytes read unsigned, then narrowed to int: FF FF FF FF becomes -1.
				int nValue = (int)byteToNum(byaLine, 12, 4);

				boolean bFinishOneEvent = false;
				switch (nType) {
					case EV_SYN:
						// A sync record completes whatever step is pending.
						bFinishOneEvent = true;
						break;

					case EV_KEY:
						if (nCode == BTN_MOUSE_LEFT) {
							if (lastMouseData == null) {
								lastMouseData = new MouseInputData();
								lastData = new AutoTestInputData(lastMouseData);
								lastMouseData.mouseX = lastMouseX;
								lastMouseData.mouseY = lastMouseY;
							}
							
							if (nValue == BTN_DOWN) {
								lastMouseData.mouseAction = MotionEvent.ACTION_DOWN;
							}else if (nValue == BTN_UP) {
								lastMouseData.mouseAction = MotionEvent.ACTION_UP;
							}
						}else {
							if (lastKeyData == null) {
								lastKeyData = new KeyInputData();
								lastData = new AutoTestInputData(lastKeyData);
							}
							// Any value other than BTN_DOWN becomes ACTION_UP.
							lastKeyData.keyAction = nValue==BTN_DOWN ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
							
							Integer nKeycode = KEYCODE_MAP.get(nCode);
							lastKeyData.keyCode = nKeycode == null ? 0 : nKeycode;
							
							// A key record completes its step at once, without waiting for a sync.
							bFinishOneEvent = true;
						}
						break;
						
					case EV_ABS:
						if (nCode == MOUSE_X) {
							if (lastData == null) {
								lastMouseData = new MouseInputData();
								lastData = new AutoTestInputData(lastMouseData);
								lastMouseData.mouseX = lastMouseX;
								lastMouseData.mouseY = lastMouseY;
							}
							
							// In landscape the axes are swapped. With width 1280 and height 720,
							// raw X 100 becomes mouseY 620, and a raw Y value becomes mouseX
							// unchanged.
							if (nScreenWidth > nScreenHeight) {
								lastMouseData.mouseY = nScreenHeight - nValue;
							}else {
								lastMouseData.mouseX = nValue;
							}

						}else if (nCode == MOUSE_Y) {
							if (lastMouseData == null) {
								lastMouseData = new MouseInputData();
								lastData = new AutoTestInputData(lastMouseData);
								lastMouseData.mouseX = lastMouseX;
								lastMouseData.mouseY = lastMouseY;
							}

							if (nScreenWidth > nScreenHeight) {
								lastMouseData.mouseX = nValue;
							}else {
								lastMouseData.mouseY = nValue;
							}

						}
						break;
				}
				
				if (bFinishOneEvent) {
					
					// A sync with nothing pending, such as one that follows a key record that
					// already completed its step, is reported and skipped without touching the
					// timing.
					if (lastData == null) {
						EvLog.assertMsg(LOG_TAG, "should not go here");
						continue;
					}
					
					// sec
					long lThisTime = byteToNum(byaLine, 0, 4)*1000L;
					// usec, transform to ms
					lThisTime = lThisTime + byteToNum(byaLine, 4, 4)/1000L;
					// Timestamps become milliseconds: 10 s and 250000 us give 10250. The first
					// completed step waits a fixed 3000 ms. Later steps wait the gap to the
					// previous completed step, counting dropped keys.
					lastData.waitTime = lLastTime==-1 ? 3000 : (lThisTime - lLastTime);
					lLastTime = lThisTime;
					
					// merge consecutive drag events that are close in time
					if (recordData.inputDataList.size() > 0) {
						AutoTestInputData idPrev = recordData.inputDataList.get(recordData.inputDataList.size()-1);
						
						if ( (idPrev.inputData instanceof MouseInputData)
							&& (lastData.inputData instanceof MouseInputData)) {
							MouseInputData mousePrev = (MouseInputData)idPrev.inputData;
							// Only ACTION_MOVE steps are merged, and only while their combined
							// wait is at most 50 ms; the later step keeps the summed wait.
							if ( mousePrev.mouseAction == MotionEvent.ACTION_MOVE
								&& lastMouseData.mouseAction == MotionEvent.ACTION_MOVE
								&& idPrev.waitTime + lastData.waitTime <= 50) {
								
								lastData.waitTime = lastData.waitTime + idPrev.waitTime;
								// The merged step replaces the previous one. For example, waits of
								// 20 and 25 ms become one step that waits 45 ms at the newer
								// position.
								recordData.inputDataList.remove(recordData.inputDataList.size()-1);
							}
						}
					}
					
					if (lastData.inputData instanceof MouseInputData) {
						// Remembered even when the step was merged, so the next mouse step starts
						// from this position.
						lastMouseX = lastMouseData.mouseX;
						lastMouseY = lastMouseData.mouseY;
					}
										
					// drop keys without an android keycode
					if (lastData.inputData instanceof KeyInputData 
					&&  lastKeyData.keyCode == 0) {
						lastData = null; 
					}
					
					if (lastData != null) {
						recordData.inputDataList.add(lastData);
					}
					
					// reset
					lastData = null;
					// Clearing all three starts a fresh step; the next mouse or key record
					// allocates new objects.
					lastMouseData = null;
					lastKeyData = null;
				}
				
			}
			
			// close
			try {
				dis.close();
			} catch (IOException e) {
				EvLog.e(LOG_TAG, "close file error");
			}
			
			// Any exit other than end of stream discards everything parsed so far.
			if (!bSuccess) {
				recordData = null;
			}
			
			return recordData;
		}

		return null;
	}

	/**
	 * Reads length bytes at offset as an unsigned little-endian number. It prints the bytes as hex
	 * in reverse order and parses the text in base 16, so bytes 0x4A 0x01 give "014A", which is
	 * 330. %02X prints a negative byte in its unsigned two-digit form, so lengths 2 and 4 never
	 * yield a negative result.
	 */
	private static long byteToNum(byte[] byaSrc, int offset, int length) {
		
		long lRet = -1;
		
		switch (length) {
			case 2:
				lRet = Long.parseLong(String.format("%02X%02X", 
						byaSrc[offset+1], byaSrc[offset+0]), 16);
				break;
			case 4:
				lRet = Long.parseLong(String.format("%02X%02X%02X%02X", 
						byaSrc[offset+3], byaSrc[offset+2], byaSrc[offset+1], byaSrc[offset+0]), 16);
				break;
			// Length 8 puts bytes 0-3 in the high half and bytes 4-7 in the low half; any other
			// length returns -1.
			case 8:
				lRet = Long.parseLong(String.format("%02X%02X%02X%02X%02X%02X%02X%02X", 
						byaSrc[offset+3], byaSrc[offset+2], byaSrc[offset+1], byaSrc[offset+0],
						byaSrc[offset+7], byaSrc[offset+6], byaSrc[offset+5], byaSrc[offset+4]), 16);
				break;
		}
		
		return lRet;
	}
	

}
