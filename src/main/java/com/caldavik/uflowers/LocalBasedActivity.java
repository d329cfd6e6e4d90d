package com.caldavik.uflowers;

/**
 * Interface to force change of locale on opened activites
 */

public interface LocalBasedActivity {
	/**
	 * This method is used to force change of the locale by settings panel
	 */
	void forseChangeLabels();
}
