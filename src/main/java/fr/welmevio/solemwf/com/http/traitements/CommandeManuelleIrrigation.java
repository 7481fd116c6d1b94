package fr.welmevio.solemwf.com.http.traitements;

/**
 * A manual watering command: action 0 stop, 1 all stations, 2 one station, 4 a program, 5 skip a
 * station; duration in minutes.
 */
public class CommandeManuelleIrrigation {
    public int mAction;
    public int mDuree;
    public int mStation;
    public int mProgramme;
}
