package fr.welmevio.solemwf.com.http.traitements;

/**
 * A manual master valve command: action 0 run, 1 stop; duration in minutes, misting and interval
 * in seconds.
 */
public class ManualMasterValveCommand {
    public int mAction;
    public int mNumValve;
    public int mDuration;
    public int mMisting;
    public int mInterval;
}
