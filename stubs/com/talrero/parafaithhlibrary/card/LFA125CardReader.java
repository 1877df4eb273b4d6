/*
 * Stand-in for the LF A125 card reader, a device that is not here: it keeps the search status that
 * CardReader holds and reports no card.
 */
package com.talrero.parafaithhlibrary.card;

import android.content.Context;

public class LFA125CardReader extends CardReader {

	public LFA125CardReader(Context context) {
	}

	@Override
	public int getCardNumberLength() {
		return 10;
	}
}
