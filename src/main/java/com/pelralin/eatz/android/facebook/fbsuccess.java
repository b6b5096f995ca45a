/*
 * Callback interface that hands one detailsDO to its implementer through details.
 */
package com.pelralin.eatz.android.facebook;

public interface fbsuccess {

	void details(detailsDO details);

}
