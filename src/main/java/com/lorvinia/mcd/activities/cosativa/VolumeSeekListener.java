/*
 * Copies the seek bar value into CosaTiVaHome. Each change updates progress and the progress
 * label, and hungryLevel changes only when dragging stops.
 */
package com.lorvinia.mcd.activities.cosativa;

import android.widget.SeekBar;

class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	final CosaTiVaHome home;

	VolumeSeekListener(CosaTiVaHome home)
	{
		this.home = home;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		home.progress = progress;
		home.filterManager.removeLabel("progress");
		home.filterManager.putLabel("progress", home.progress.toString());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		home.hungryLevel = home.progress.toString();
	}
}
