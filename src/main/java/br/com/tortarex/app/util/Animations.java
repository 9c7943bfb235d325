package br.com.tortarex.app.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Runs the given effect on a view as soon as it is built.
 */
public class Animations {

	public enum EffectType {
		ALPHA_OUT
	}

	private static final long DURATION = 500;

	public Animations(View view, EffectType effectType) {
		// ALPHA_OUT, the one effect, fades the view out.
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(DURATION);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
}
