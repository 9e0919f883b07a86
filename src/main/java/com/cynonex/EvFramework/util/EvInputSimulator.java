package com.cynonex.EvFramework.util;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Injects recorded input (auto test play back) into the foreground window.
 * Call it off the main thread: Instrumentation's send*Sync wait for the event to be handled.
 */
public class EvInputSimulator {

	public static class InputData {
	}

	/** keyAction: KeyEvent.ACTION_DOWN / ACTION_UP */
	public static class KeyInputData extends InputData {
		public int keyAction = KeyEvent.ACTION_DOWN;
		public int keyCode = 0;
	}

	/** mouseAction: MotionEvent.ACTION_DOWN / ACTION_UP / ACTION_MOVE, at screen point (mouseX, mouseY) */
	public static class MouseInputData extends InputData {
		public int mouseAction = MotionEvent.ACTION_DOWN;
		public int mouseX = 0;
		public int mouseY = 0;
	}

	private static final Instrumentation s_instrumentation = new Instrumentation();

	public static void processInput(InputData data) {
		if (data instanceof KeyInputData) {
			KeyInputData k = (KeyInputData) data;
			s_instrumentation.sendKeySync(new KeyEvent(k.keyAction, k.keyCode));
		} else if (data instanceof MouseInputData) {
			MouseInputData m = (MouseInputData) data;
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, m.mouseAction, m.mouseX, m.mouseY, 0);
			s_instrumentation.sendPointerSync(e);
			e.recycle();
		} else {
			EvLog.shouldNotGoHere("unknown input data");
		}
	}
}
