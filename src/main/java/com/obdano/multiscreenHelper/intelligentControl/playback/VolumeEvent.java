/*
 * An immutable pair holding a volume level and its maximum, both set once in the constructor.
 */
package com.obdano.multiscreenHelper.intelligentControl.playback;

/**
 * video音量
 *
 */
public class VolumeEvent {

	/**
	 * No range check ties vol to maxVol; for example, a vol of 12 with a maxVol of 10 is kept as
	 * given.
	 */
	private int vol,maxVol;

	public VolumeEvent(int vol,int maxVol){
		this.vol = vol;
		this.maxVol = maxVol;
	}

	public int getVol(){
		return vol;
	}

	public int getMaxVol() {
		return maxVol;
	}
}
