package jp.lannero.lib.model;

/**
 * The ad states that units report to the game through BridgeApp.setAdsState.
 */
public class AdsState {

	public static final int NONE = 0 ;
	public static final int LOADING = 1 ;
	public static final int READY = 2 ;
	public static final int ERROR = 3 ;

}
