package com.talrero.parafaithhlibrary.card;

/**
 * The NFC reader. Tags reach the screen through Android's NFC intents, so this reader drives no
 * device: it keeps the search status and the card number length, the first 8 hex characters of
 * a tag id.
 */
public class HFNFCCardReader extends CardReader {

	@Override
	public int getCardNumberLength() {
		return 8;
	}
}
