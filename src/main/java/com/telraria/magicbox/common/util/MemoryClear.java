package com.telraria.magicbox.common.util;

import android.os.CountDownTimer;

/**
 * A timer that, when it runs out, asks the runtime to free unused memory (started when a reader
 * page view is set up, after the heavy page loading).
 */
public class MemoryClear extends CountDownTimer {

	public MemoryClear(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		System.gc();
	}
}
