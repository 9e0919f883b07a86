/*
 * Adapts an EvIntonationDataSource, loaded from an erc file, to the lyric and tone data-source
 * interfaces that the karaoke views query. Callers set the path and then call start, which loads
 * the file and primes forward cursors over the lyric, pitch and timeline sequences. Each query
 * walks its cursor forward to the first entry at or after the requested offset, and rewinds to the
 * start when asked about an earlier time. Lyric queries also record sentence-final words, which
 * updateToTime uses to push per-sentence scores from the IntonationPlayer to a listener. stop
 * releases the loaded source, after which queries return null or 0.
 */
package com.cynonex.MobileKTV.intonation.data;

import com.cynonex.EvFramework.util.EvLog;
import com.cynonex.MobileKTV.intonation.data.grade.EvCurScore;
import com.cynonex.MobileKTV.intonation.data.grade.EvIntonationDataSource;
import com.cynonex.MobileKTV.intonation.data.grade.EvLyricData;
import com.cynonex.MobileKTV.intonation.data.grade.EvPitchData;
import com.cynonex.MobileKTV.intonation.data.grade.EvReport;
import com.cynonex.MobileKTV.intonation.view.IntonationToneData;
import com.cynonex.MobileKTV.intonation.view.IntonationViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricViewBase;
import com.cynonex.MobileKTV.intonation.view.KaraokeLyricWordData;

import java.util.ArrayList;
import java.util.List;

public class DataSource implements IntonationViewBase.IntonationDataSource,
		KaraokeLyricViewBase.KaraokeLyricDataSource {
	private static final boolean DEBUG = false;

	private static final String TAG = DataSource.class.getSimpleName();

	/**
	 * Pitch values are multiplied by this to get a tone level; a product of exactly 10 is clamped
	 * to 9.
	 */
	private static final int TONE_LEVEL_TOTAL = 10;

	/**
	 * When true, tone and lyric queries come from generated random data, and updateToTime and
	 * getNextDataTime(long) do nothing.
	 */
	private boolean TEST = false;

	private EvIntonationDataSource mDataSource;

	private boolean mRunning = false;
	/**
	 * Timeline cursor: mCurTime is the next timeline time not yet passed, and is negative once the
	 * timeline is exhausted. mLastTime is the time before it and is used to detect a backward
	 * seek.
	 */
	private long mCurTime;
	private long mLastTime;
	/**
	 * For each sequence, the current entry is the next one to hand out and the last entry is the
	 * one skipped just before it; both drive the rewind test.
	 */
	private EvLyricData mCurrentLyricData;
	private EvLyricData mLastLyricData;
	private EvPitchData mCurrentPitchData;
	private EvPitchData mLastPitchData;
	private String mErcFilePath;
	
	//var for scoring record.
	private EvLyricData mSentenceFinalLyricData;
	/**
	 * These two fields form a one-step delay. Each returned FLAG_LAST word goes into Next, and the
	 * word previously there moves into mSentenceFinalLyricData, the sentence that updateToTime
	 * waits to score.
	 */
	private EvLyricData mSentenceFinalLyricDataNext;
	private IntonationPlayer mPlayer;
	private OnUpdateScoreListener mOnUpdateScoreListener;
	public interface OnUpdateScoreListener
	{
		void updateScore(float reportScore, float curScore);
	}
	
	
		
	public DataSource(IntonationPlayer player)
	{
		mPlayer = player;	
	}
	
	public void setOnUpdateScoreListener(OnUpdateScoreListener listener)
	{
		mOnUpdateScoreListener = listener;
	}
	public void setDataFromFile(String ercFilePath) {
		mErcFilePath = ercFilePath;
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * Does nothing while running. Otherwise it builds a fresh source from mErcFilePath; on load
	 * failure it logs, leaves mDataSource null and stays not running.
	 */
	public void start() {
		if(TEST)
		{
			Test_TestDataSource.instance().reset();
		}
		
		if (!mRunning) {
			if (mDataSource != null) {
				mDataSource.release();
				mDataSource = null;
			}
			mDataSource = new EvIntonationDataSource();
			boolean success = mDataSource.setDataFromFile(mErcFilePath);
			if (!success) {
				EvLog.e(TAG, "DataSource.setDataFromFile Error");
				mDataSource.release();
				mDataSource = null;
				return;
			}
	
			// Clears sentence tracking and primes each cursor with its first entry, so queries
			// start from the beginning.
			mSentenceFinalLyricData = null;
			mSentenceFinalLyricDataNext = null;
			mLastLyricData = null;
			mLastPitchData = null;
			mCurrentLyricData = mDataSource.getNextLyricData();
			mCurrentPitchData = mDataSource.getNextPitchData();
			mLastTime = 0;
			mCurTime = mDataSource.getNextLyricTime();
			mRunning = true;
		}
	}

	public void stop() {
		if (mRunning) {
			if (mDataSource != null) {
				mDataSource.release();
				mDataSource = null;
			}
			mRunning = false;
		}
	}

	/**
	 * Advances the timeline cursor. Once time reaches the end of the pending sentence-final word,
	 * it asks the player for the overall report and for the score at that word's start time,
	 * notifies the listener, and clears the word so each sentence is reported once.
	 */
	public void updateToTime(long time)
	{
		if(mDataSource == null || TEST) 
			return;
		else
		{
			getNextDataTime(time);
			if(mSentenceFinalLyricData != null &&  mOnUpdateScoreListener != null && mPlayer != null)
			{
				if(time >= mSentenceFinalLyricData.endTime)
				{
					EvReport report = mPlayer.getGradeReport();
					EvCurScore curScore = mPlayer.getCurScore(mSentenceFinalLyricData.startTime);
					// If either score is null the listener is skipped, but the word is still
					// cleared below.
					if(report != null && curScore != null)
					{
						mOnUpdateScoreListener.updateScore(report.totalScore, curScore.totalScore);
					}
					mSentenceFinalLyricData = null;
				}
			}		
		}
	}
	
	/**
	 * Returns the first timeline time at or after offsetTime, or -1 when none remains. With times
	 * 100, 200 and 300, a query for 150 moves past 100 and returns 200; a later query for 50
	 * rewinds and returns 100.
	 */
	public long getNextDataTime(long offsetTime) {
		if(mDataSource == null || TEST) return 0;
		// A backward seek is detected when the cursor is exhausted or already past the offset and
		// the previous time is at or after the offset; the cursor is then rewound to the start
		// before walking forward.
		if ((mCurTime < 0 || mCurTime > offsetTime) && mLastTime >= offsetTime) {
			mDataSource.setTimeLineIndex(0);
			mLastTime = 0;
			mCurTime = mDataSource.getNextLyricTime();
		}

		while (mCurTime >= 0) {
			if (mCurTime >= offsetTime) {
				break;
			}
			mLastTime = mCurTime;
			mCurTime = mDataSource.getNextLyricTime();
		}
		
		// Any negative cursor value is reported as -1.
		return mCurTime >= 0 ? mCurTime : -1;
	}
	
	/**
	 * Returns the cached cursor without advancing it, and ignores TEST.
	 */
	public long getNextDataTime() {
		if(mDataSource == null) return 0;
		return mCurTime;
	}
	
	@Override
	public KaraokeLyricWordData getNextLyricAfterVirtualOffset(
			long virtualOffset) {
		if (mDataSource == null) return null;
		if (TEST) return Test_TestDataSource.instance().getNextLyricAfterVirtualOffset(virtualOffset);

		// Same backward-seek test as getNextDataTime, applied to the lyric cursor.
		if ((mCurrentLyricData == null || mCurrentLyricData.startTime > virtualOffset)
				 && mLastLyricData != null
				&& mLastLyricData.startTime >= virtualOffset) {
			mDataSource.setLyricLineIndex(0);
			mLastLyricData = null;
			mCurrentLyricData = mDataSource.getNextLyricData();
		}

		if (mCurrentLyricData == null) {
			return null;
		}
		
		// Words starting before the offset are skipped into mLastLyricData. The first word
		// starting at or after the offset is returned but not consumed, so the same offset returns
		// it again.
		KaraokeLyricWordData data = null;
		while (mCurrentLyricData != null) {
			if (mCurrentLyricData.startTime >= virtualOffset) {
				data = new KaraokeLyricWordData();
				data.index = mCurrentLyricData.index;
				data.lyric = mCurrentLyricData.lyric;
				data.virtualOffset = mCurrentLyricData.startTime;
				data.virtualLength = mCurrentLyricData.endTime - mCurrentLyricData.startTime;
				// Each call that returns a FLAG_LAST word shifts the sentence-final pair,
				// including repeat calls for the same word.
				if (mCurrentLyricData.flag == EvLyricData.FLAG_LAST) {
					data.flag = KaraokeLyricWordData.WordFlag.LastWord;
					mSentenceFinalLyricData = mSentenceFinalLyricDataNext;
					mSentenceFinalLyricDataNext = mCurrentLyricData;
				} else {
					data.flag = KaraokeLyricWordData.WordFlag.None;
				}
				break;
			}
			mLastLyricData = mCurrentLyricData;
			mCurrentLyricData = mDataSource.getNextLyricData();
		}

		return data;
	}

	
	@Override
	public int getToneLevelTotal() {
		return TONE_LEVEL_TOTAL;
	}

	@Override
	public IntonationToneData getNextToneAfterVirtualOffset(long virtualOffset) {
		if (mDataSource == null) return null;
		if (TEST) return Test_TestDataSource.instance().getNextToneAfterVirtualOffset(virtualOffset);

		// Same backward-seek test, applied to the pitch cursor.
		if ((mCurrentPitchData == null || mCurrentPitchData.startTime > virtualOffset)
				&& mLastPitchData != null
				&& mLastPitchData.startTime >= virtualOffset) {
			mDataSource.setPitchLineIndex(0);
			mLastPitchData = null;
			mCurrentPitchData = mDataSource.getNextPitchData();
		}
		
		if (mCurrentPitchData == null) {
			return null;
		}
		
		IntonationToneData data = null;
		while (mCurrentPitchData != null) {
			if (mCurrentPitchData.startTime >= virtualOffset) {
				data = new IntonationToneData();
				// Tones carry the index of their lyric word, not their own position.
				data.index = mCurrentPitchData.lyricIndex;
				// For example, a pitch of 0.47 gives level 4, and a pitch of 1.0 gives 10, which
				// is clamped to 9 below.
				data.level = (int)(mCurrentPitchData.pitch * TONE_LEVEL_TOTAL);
				if (data.level == TONE_LEVEL_TOTAL) {
					data.level -= 1;
				}
				data.virtualOffset = mCurrentPitchData.startTime;
				data.virtualLength = mCurrentPitchData.endTime - mCurrentPitchData.startTime;
				if (mCurrentPitchData.lyricDataFlag == EvLyricData.FLAG_LAST_PITCH) {
					data.flag = IntonationToneData.ToneFlag.LastWord;
				} else {
					data.flag = IntonationToneData.ToneFlag.None;
				}
				break;
			}
			mLastPitchData = mCurrentPitchData;
			mCurrentPitchData = mDataSource.getNextPitchData();
		}
		
		return data;
	}

	/**
	 * Supplies 600 random items to both view interfaces. Its two queries ignore the offset and
	 * hand out items in order with separate indices; reset sets both back to the first item.
	 */
	private static class Test_TestDataSource implements IntonationViewBase.IntonationDataSource,
			KaraokeLyricViewBase.KaraokeLyricDataSource {
		private static class TestData {
			public String lyric = null;
			public int level = 0;
			public long virtualOffset = 0;
			public long virtualLength = 0;
			public boolean bLastWord = false;
		};
		
		private static Test_TestDataSource _instance = null;
		private List<TestData> _list = new ArrayList<TestData>();
		private long _length = 0;
		
		private int indexIntonation = 0;
		private int indexKaraokeLyric = 0;

		public static Test_TestDataSource instance() {
			if (_instance == null) {
				_instance = new Test_TestDataSource();
			}
			return _instance;
		}

		private Test_TestDataSource() {
			long step = 0;
			for (int i = 0; i < 600; i++) {
				TestData data = new TestData();
				_list.add(data);


				// The gap before each item is a random value, truncated and taken mod 200, plus
				// 50, so it runs from 50 to 249.
				step += ((long)(Math.random() * 10000) % 200 + 50);

				data.virtualOffset = step;
				// The length is 300 to 499, worked out the same way, and the lyric text is just
				// that length written as digits.
				data.virtualLength = (long)(Math.random() * 10000) % 200 + 300;
				step += data.virtualLength;
				data.lyric = String.valueOf(data.virtualLength);
				// Levels run from 0 to 9.
				data.level = (int) ((long)(Math.random() * 10000) % TONE_LEVEL_TOTAL);
				// Items 12, 24, 36 and so on end a sentence; item 0 never does.
				if (i != 0 && (i % 12) == 0) {
					data.bLastWord = true;
				}
			}
			
			TestData lastData = _list.get(_list.size() - 1);
			// The total length ends where the last item ends.
			_length = lastData.virtualOffset + lastData.virtualLength;
		}
		
		public long length() {
			return _length;
		}
		
		public void reset()
		{
			indexIntonation = 0;
			indexKaraokeLyric = 0;
		}
		
		@Override
		public int getToneLevelTotal() {
			return TONE_LEVEL_TOTAL;
		}

		@Override
		public IntonationToneData getNextToneAfterVirtualOffset(
				long virtualOffset) {
			IntonationToneData data = new IntonationToneData();
			// Only 600 items exist, so a 601st call without reset throws
			// IndexOutOfBoundsException.
			TestData tData = _list.get(indexIntonation);
			indexIntonation++;
			data.level = tData.level;
			data.virtualOffset = tData.virtualOffset;
			data.virtualLength = tData.virtualLength;
			if (tData.bLastWord) {
				data.flag = IntonationToneData.ToneFlag.LastWord;
			}
			
			return data;
		}

		@Override
		public KaraokeLyricWordData getNextLyricAfterVirtualOffset(
				long virtualOffset) {
			KaraokeLyricWordData data = new KaraokeLyricWordData();
			TestData tData = _list.get(indexKaraokeLyric);
			indexKaraokeLyric++;
			data.lyric = tData.lyric;
			data.virtualOffset = tData.virtualOffset;
			data.virtualLength = tData.virtualLength;
			if (tData.bLastWord) {
				data.flag = KaraokeLyricWordData.WordFlag.LastWord;
			}
			
			return data;
		}
		
	}
}
