package com.cynonex.MobileKTV.intonation.data.grade;

/**
 * Holds the final scores returned by getReport, together with the channel and the comment text.
 */
public class EvReport {
    public float totalScore;
    public float pitchScore;
    public float volScore;
    public float melodyScore;
    public float highPitchScore;
    public float endPointScore;
    public int channel;
    public String comment;

}
