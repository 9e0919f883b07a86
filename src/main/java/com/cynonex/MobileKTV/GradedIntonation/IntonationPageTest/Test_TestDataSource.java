/*
 * Supplies 300 randomly generated timed notes, built once, both as intonation tones and as karaoke
 * lyric words. updateToTime moves a shared index forward to the first note whose offset is not
 * earlier than the given time and copies it into two separate cursors. Each getNext method then
 * moves its own cursor backward or forward until it reaches the first note at or after the
 * requested offset. A single instance is created lazily by instance().
 */
package com.cynonex.MobileKTV.GradedIntonation.IntonationPageTest;

import com.cynonex.MobileKTV.intonation.view.IntonationToneData;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricWordData;

import java.util.ArrayList;
import java.util.List;

public class Test_TestDataSource  implements IntonationViewBase.IntonationDataSource, KaraokeLyricViewBase.KaraokeLyricDataSource {

	private static Test_TestDataSource _instance = null;
	
	public static Test_TestDataSource instance() {
		if (_instance == null) {
			_instance = new Test_TestDataSource();
		}
		return _instance;
	}
	
	/**
	 * Starting at 10000 ms, each note gets a gap of 300 to 599 ms, a length of 300 to 1299 ms and
	 * a level of 0 to 9, e.g. gap 450 then length 800 gives offset 10450 and the next start at
	 * 11250. Notes 8, 16, 24 and so on are marked as last words and add a further pause of 0 to
	 * 10999 ms, so offsets strictly increase, which the cursor searches depend on.
	 */
	private Test_TestDataSource() {
		long timeStart = 1000 * 10;
		for (int i = 0; i < 300; i++) {
			TestData data = new TestData();
			_list.add(data);
            // The random value scaled to 0 to 99999 is reduced modulo 300 and shifted, giving 300
            // to 599.
            long delta1 = (long)(Math.random() * 100 * 1000) % 300 + 300;
			timeStart += delta1;
			data.virtualOffset = timeStart;
            
            data.virtualLength = (long)(Math.random() * 100 * 1000) % 1000 + 300;
            timeStart += data.virtualLength;
            
			data.lyric = String.valueOf(data.virtualLength);
			
			data.level = (int)((long)(Math.random() * 100 * 1000) % 10);
			if (i != 0 && i % 8 == 0) {
				data.bLastWord = true;
				long delta = (long)(Math.random() * 100 * 1000) % 11000;
				timeStart += delta;
			}
		}
	}
	
	public void reset() {
		_index = 0;
		updateToTime(0);
	}
	
	/**
	 * Scans forward only from the current index, which is why reset sets it to 0 first; e.g. with
	 * offsets 10450 and 11700, time 11000 skips the first and stops at the second, setting the
	 * next data time to 11700.
	 */
	public void updateToTime(long miliSecs) {
		for (; _index < _list.size(); _index++) {
			TestData data = _list.get(_index);
			if (miliSecs > data.virtualOffset) {
				continue;
			}
			else {
				break;
			}
		}
		if (_index < _list.size()) {
			_nextDataTime = _list.get(_index).virtualOffset;
		}
		else {
			_nextDataTime = -1;
		}
		
		_indexIntonation = _index;
		_indexKaraokeLyric = _index;
	}
	public long getNextDataTime() {
		return _nextDataTime;
	}
	
	
	/* @interface IntonationDataSource */
	public int getToneLevelTotal() {
		// Matches the levels 0 to 9 generated by the constructor.
		return 10;
	}

	public IntonationToneData getNextToneAfterVirtualOffset(long virtualOffset) {
		IntonationToneData toneData = new IntonationToneData();
		while(true) {
			// The first loop steps back while the previous note is at or after the target, and the
			// second steps forward while the current note is before it, leaving the first note at
			// or after virtualOffset; e.g. with offsets 10450 and 11700, target 11000 ends on
			// 11700.
			if (_indexIntonation > 0 && virtualOffset <= _list.get(_indexIntonation -1).virtualOffset) {
				_indexIntonation--;
			}
			else {
				break;
			}
		}
		while (true) {
			if (_indexIntonation < _list.size() && virtualOffset > _list.get(_indexIntonation).virtualOffset) {
				_indexIntonation++;
			}
			else {
				break;
			}
		}
		TestData data = _list.get(_indexIntonation);
		toneData.level = data.level;
		toneData.virtualOffset = data.virtualOffset;
		toneData.virtualLength = data.virtualLength;
		// Only last words set a flag; other tones keep the flag IntonationToneData was created
		// with.
		if (data.bLastWord == true)
		{
			toneData.flag = IntonationToneData.ToneFlag.LastWord;
		}
		return toneData;
	}
	
	
	
	
	
	
	
	private static class TestData {
		public String lyric = null;
		public int level = 0;
		public long virtualOffset = 0;
        public long  virtualLength = 0;
		public boolean bLastWord = false;
	}
	
	/**
	 * Ordered by ascending virtualOffset, as the constructor appends notes with increasing
	 * offsets.
	 */
	private List<TestData> _list = new ArrayList<TestData>();
	private int _index = 0;
	/**
	 * -1 means no note remains after the time last passed to updateToTime.
	 */
	private long _nextDataTime = -1;
	/**
	 * Separate cursors let the intonation and lyric views query different offsets without moving
	 * each other's position.
	 */
	private int _indexIntonation = 0;
	private int _indexKaraokeLyric = 0;
	

	//
	//----------------------KaraokeLyricDataSource----------------------->begin
	//
	@Override
	public KaraokeLyricWordData getNextLyricAfterVirtualOffset(long virtualOffset) {		
		// Same search as getNextToneAfterVirtualOffset, using the lyric cursor; the word text is
		// the note's length as a decimal string.
		KaraokeLyricWordData wordData = new KaraokeLyricWordData();
		while(true) {
			if (_indexKaraokeLyric > 0 && virtualOffset <= _list.get(_indexKaraokeLyric -1).virtualOffset) {
				_indexKaraokeLyric--;
			}
			else {
				break;
			}
		}
		while (true) {
			if (_indexKaraokeLyric < _list.size() && virtualOffset > _list.get(_indexKaraokeLyric).virtualOffset) {
				_indexKaraokeLyric++;
			}
			else {
				break;
			}
		}
		TestData data = _list.get(_indexKaraokeLyric);
		wordData.lyric = data.lyric;
		wordData.virtualOffset = data.virtualOffset;
        wordData.virtualLength = data.virtualLength;
		if (data.bLastWord == true)
		{
			wordData.flag = KaraokeLyricWordData.WordFlag.LastWord;
		}
		return wordData;
	}
	//
	//----------------------KaraokeLyricDataSource-----------------------<end
	//
	
}
