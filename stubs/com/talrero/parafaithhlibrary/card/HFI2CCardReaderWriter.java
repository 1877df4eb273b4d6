/*
 * Stand-in for the HF I2C card reader and writer, a device that is not here: it keeps the search
 * status that CardReader holds and reports no card.
 */
package com.talrero.parafaithhlibrary.card;

public class HFI2CCardReaderWriter extends CardReader {

	@Override
	public int getCardNumberLength() {
		return 8;
	}
}
