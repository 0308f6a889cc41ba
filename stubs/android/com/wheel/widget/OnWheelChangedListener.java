// Replacement for the wheel widget library's OnWheelChangedListener (own code, written from its callers).
package com.wheel.widget;

public interface OnWheelChangedListener {
	/** the wheel's current item changed from oldValue to newValue (indexes) */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
