/*
 * Stand-in for the LF ESW card reader, a device that is not here: it keeps the search status that
 * CardReader holds and reports no card.
 */
package com.talrero.parafaithhlibrary.card;

public class LFESWCardReader extends CardReader {

	@Override
	public int getCardNumberLength() {
		return 10;
	}
}
