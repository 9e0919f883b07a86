package com.cynonex.MobileKTV.intonation.data.grade;

/**
 * Plain data holder with no behaviour; getCurScore returns one per call. Existing field notes are
 * in Chinese; fields stay public.
 */
public class EvCurScore{
	public int nRet;              ///< 分数结构版本号
    public long  timeOn;           ///< 打分时间段开始
    public long timeOff;          ///< 打分时间段结束
    public float totalScore;       ///< 总分
    public float pitchScore;       ///< 音准
    public float volScore;         ///< 音量
    public float melodyScore;      ///< 旋律
    public float highPitchScore;   ///< 高音
    public boolean bMatch;          ///< 是否有靠谱的歌词
    public float percent;         ///< 百分比 
    public float  vol;              ///< 当前PCM音量
    public int pitch;               ///< 当前打分的pitch
    public int trill;               ///< 当前pitch下T值
}
