package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel picker library's change listener: told when the current item of
 * a wheel changes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
