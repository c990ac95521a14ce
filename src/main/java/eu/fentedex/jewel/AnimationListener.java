package eu.fentedex.jewel;

/**
 * Callback notified once when a running title animation ends.
 */
public interface AnimationListener {
	/**
	 * Called from TitleDrawable.getProgress during a draw, at most once per start().
	 */
	void onAnimationEnd();
}
