// Stand-in for the android-wheel widget library: the listener a WheelView calls when its current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
