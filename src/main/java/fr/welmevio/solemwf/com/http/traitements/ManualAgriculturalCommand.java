package fr.welmevio.solemwf.com.http.traitements;

/**
 * A manual misting command: action 2 run, 0 stop; duration in minutes, misting and interval in
 * seconds.
 */
public class ManualAgriculturalCommand {
    public int mAction;
    public int mNumValve;
    public int mDuration;
    public int mMisting;
    public int mInterval;
}
