/*
 * Chooses audio settings once, based on the current frequency of CPU core 0, which sysfs reports
 * in kHz. getConfig lazily builds a single shared instance whose constructor runs init. The
 * getters then return the sample rate, MP3 quality, MP3 bit rate and delay step chosen there; the
 * bit rate always stays 64.
 */
package com.cynonex.MobileKTV.intonation.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Config {
	private final static boolean DEBUG = false;
	private final static String TAG = "Intonation/Config";
	
	private static Config sConfig = null;
	
	private Context mContext = null;

	private int mSampleRate = 8000;
	private int mMp3BitRate = 64;
	private int mMp3Quality = 5;
	private int mDelayStep = 5;
	
	private Config(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		try {
			FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
			BufferedReader br = new BufferedReader(fr);
			String cpuFreqStr = br.readLine();
			if (cpuFreqStr != null) {
				int cpuFreq = Integer.valueOf(cpuFreqStr);
				
				// Thresholds are in kHz, so 1000000 is 1 GHz. A reading of 1100000 picks 16000 Hz,
				// quality 2 and delay step 2, while 1500000 picks 44100 Hz, quality 2 and step 1.
				if (cpuFreq < 1000000) { // <1G
					// slower CPUs keep the default settings
				} else if (cpuFreq < 1200000) { // 1G ~ <1.2G
					mSampleRate = 16000;
					mMp3Quality = 2;
					mDelayStep = 2;
				} else {
					mSampleRate = 44100;
					mMp3Quality = 2;
					mDelayStep = 1;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context is stored only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static Config getConfig(Context context) {
		if (sConfig == null) {
			sConfig = new Config(context);
		}
		return sConfig;
	}
	
	public int getSampleRate() {
		return mSampleRate;
	}
	
	public int getMp3Quality() {
		return mMp3Quality;
	}
	
	public int getMp3BitRate() {
		return mMp3BitRate;
	}

	public int getDelayStep() {
		return mDelayStep;
	}
}
