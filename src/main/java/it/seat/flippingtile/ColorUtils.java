package it.seat.flippingtile;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Colour helpers for the tile's pressed and focused states.
 */
class ColorUtils {

	/**
	 * Scales each colour channel down by factor (0.2 gives 80% brightness), keeping the alpha.
	 */
	static int darken(int color, float factor) {
		return darken(color, factor, 0);
	}

	/**
	 * As darken(color, factor), with alphaDelta added to the alpha and clamped to 0..255.
	 */
	static int darken(int color, float factor, int alphaDelta) {
		// A factor of 0.2 keeps 80% of each channel: 200 becomes 160. The casts truncate.
		float keep = 1f - factor;
		// Clamped so that a large delta cannot spill outside the alpha byte.
		int alpha = Math.max(0, Math.min(255, Color.alpha(color) + alphaDelta));
		return Color.argb(alpha, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
				(int) (Color.blue(color) * keep));
	}

	/**
	 * The colour while pressed or focused, transparent otherwise.
	 */
	static Drawable getStateListDrawable(int color) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
		drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(color));
		// The empty state set matches every state, so it must be added last or it would hide the
		// pressed and focused entries.
		drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		return drawable;
	}
}
