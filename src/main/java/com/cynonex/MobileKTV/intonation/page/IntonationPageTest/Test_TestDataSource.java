/*
 * Generates one synthetic song of 300 timed notes in the private constructor and gives it to both
 * the intonation view and the karaoke lyric view through a single shared instance. A playback
 * clock calls updateToTime, which moves a main cursor forward and records when the next note
 * starts. It also copies that cursor into two separate cursors. Each getNext... query then moves
 * its own cursor back or forward to the first note starting at or after the requested time, so
 * tone lookups and lyric lookups do not disturb each other.
 */
package com.cynonex.MobileKTV.intonation.page.IntonationPageTest;

import com.cynonex.MobileKTV.intonation.view.IntonationToneData;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricWordData;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试用数据源
 */
public class Test_TestDataSource implements IntonationViewBase.IntonationDataSource, KaraokeLyricViewBase.KaraokeLyricDataSource
{
	private static Test_TestDataSource _instance = null;
	private List<TestData> _list = new ArrayList<TestData>();
	/**
	 * Main cursor. updateToTime only moves it forward, so reset() must zero it before seeking to
	 * an earlier time.
	 */
	private int _index = 0;
	/**
	 * Set to -1 once the cursor has passed the last note.
	 */
	private long _nextDataTime = -1;
	
	private int _indexIntonation = 0;
	private int _indexKaraokeLyric = 0;

	/** 获得实例 */
	static public Test_TestDataSource instance()
	{
		if (null == _instance)
		{
			_instance = new Test_TestDataSource();
		}
		return _instance;
	}

	/** 构造函数 */
	private Test_TestDataSource()
	{
		// The first note starts after 10000 ms plus a gap. Offsets only grow, so the list stays
		// sorted by virtualOffset, which every cursor loop relies on.
		long time = 10000;
		for (int i = 0; i < 300; ++i)
		{
			TestData data = new TestData();
			_list.add(data);
			
			// The gap before each note is 300 to 599 ms: the random draw truncates to 0..99999, %
			// 300 gives 0..299, then 300 is added.
			time += ((long)(Math.random() * 100000) % 300 + 300);
			data.virtualOffset = time;
			// Duration is 300 to 1299 ms by the same method. The next gap is counted from the end
			// of this note, so notes never overlap.
			data.virtualLength = (long)(Math.random() * 100000) % 1000 + 300;
			time += data.virtualLength;
			
			// The lyric text is just the duration; for example, a 742 ms note shows "742".
			data.lyric = String.valueOf(data.virtualLength);
			// Level is 0..9, matching the 10 levels reported by getToneLevelTotal.
			data.level = (int)(((long)(Math.random() * 100000) % 10));
			
			// Every eighth note (i = 8, 16, ...) ends a line and adds an extra pause of 0 to 10999
			// ms before the next note.
			if (i != 0 && i % 8 == 0)
			{
				data.bLastWord = true;
				time += (long)(Math.random() * 100000) % 11000;
			}
		}
	}
	
	/** 每次开始需要重置 */
	public void reset()
	{
		_index = 0;
		updateToTime(0);
	}
	
	/** 实时更新时间，取到大于当前时刻的下一个数据索引，以及下一个数据的开始时间 */
	public void updateToTime(long virtualOffset)
	{
		// 取到大于当前时刻的下一个数据索引
		while (_index < _list.size() && virtualOffset > _list.get(_index).virtualOffset)
		{
			// The cursor stops on the first note whose offset is >= the time. A note starting
			// exactly at that time is kept: at time 10350 with a note at 10350, the cursor stays
			// on it.
			++_index;
		}
		// 得到下一个数据的开始时间
		if (_index < _list.size())
		{
			_nextDataTime = _list.get(_index).virtualOffset;
		}
		else
		{
			_nextDataTime = -1;
		}
		// 同时重置音准评分和卡拉OK展示的索引
		_indexIntonation = _index;
		// The per-view cursors start from the main cursor, and each view query then refines its
		// own copy.
		_indexKaraokeLyric = _index;
	}
	
	/** 获取下次数据的开始时间，没有下一个数据时为-1 */
	public long getNextDataTime()
	{
		return _nextDataTime;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////// 音准 ///////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	
	/** 获得总电平格数 */
	public int getToneLevelTotal()
	{
		// A fixed count; the generated levels run from 0 to 9.
		return 10;
	}
	
	/** 获取virtualOffset之后的下一个电平节点数据  */
	public IntonationToneData getNextToneAfterVirtualOffset(long virtualOffset)
	{
		IntonationToneData toneData = new IntonationToneData();
		
		// 取到大于当前时刻的下一个数据索引
		while (_indexIntonation > 0 && virtualOffset <= _list.get(_indexIntonation - 1).virtualOffset)
		{
			--_indexIntonation;
		}
		// The backward loop runs first, so seeking to an earlier time works. For example, from
		// cursor 5 with a time below note 3's offset, it steps back to 3 or lower, and then this
		// forward loop does nothing.
		while (_indexIntonation < _list.size() && virtualOffset > _list.get(_indexIntonation).virtualOffset)
		{
			++_indexIntonation;
		}
		
		TestData data = _list.get(_indexIntonation);
		toneData.level = data.level;
		toneData.virtualOffset = data.virtualOffset;
		toneData.virtualLength = data.virtualLength;
		if (data.bLastWord)
		{
			// Only line-ending notes get a flag; other notes keep IntonationToneData's own
			// default.
			toneData.flag = IntonationToneData.ToneFlag.LastWord;
		}

		return toneData;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////// 歌词 ///////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////
	/** 获取virtualOffset之后的下一个歌词节点数据  */
	public KaraokeLyricWordData getNextLyricAfterVirtualOffset(long virtualOffset)
	{
		KaraokeLyricWordData wordData = new KaraokeLyricWordData();
		
		// 取到大于当前时刻的下一个数据索引
		while (_indexKaraokeLyric > 0 && virtualOffset <= _list.get(_indexKaraokeLyric - 1).virtualOffset)
		{
			--_indexKaraokeLyric;
		}
		// Uses the same two-way search as the tone lookup, but on its own cursor, so lyric and
		// tone queries at different times do not move each other.
		while (_indexKaraokeLyric < _list.size() && virtualOffset > _list.get(_indexKaraokeLyric).virtualOffset)
		{
			++_indexKaraokeLyric;
		}
		
		TestData data = _list.get(_indexKaraokeLyric);
		wordData.lyric = data.lyric;
		wordData.virtualOffset = data.virtualOffset;
		wordData.virtualLength = data.virtualLength;
		if (data.bLastWord)
		{
			wordData.flag = KaraokeLyricWordData.WordFlag.LastWord;
		}
		
		return wordData;
	}
	
	/** 测试数据 */
	private static class TestData
	{
		/**
		 * The constructor fills each entry once, and nothing shown changes it afterwards.
		 */
		public String  lyric			= null;
		public int     level			= 0;
		public long    virtualOffset	= 0;
		public long    virtualLength	= 0;
		public boolean bLastWord		= false;
	}
}
