package com.talrero.parafaithhlibrary.card;

import java.lang.reflect.Method;

/**
 * A card reader. The screen registers its handlers with the reader, which invokes them with the
 * card number (or the read progress) as a String.
 */
public abstract class CardReader {

	private Method cardNumberRetrievedMethod;
	private Object cardNumberRetrievedTarget;
	private Method cardNumberReadProgressMethod;
	private Object cardNumberReadProgressTarget;
	private boolean isSearching = false;

	/**
	 * The length a card number read by this reader must have.
	 */
	public abstract int getCardNumberLength();

	public void setCardNumberRetrievedMethod(Method method, Object target) {
		cardNumberRetrievedMethod = method;
		cardNumberRetrievedTarget = target;
	}

	public void setCardNumberReadProgressMethod(Method method, Object target) {
		cardNumberReadProgressMethod = method;
		cardNumberReadProgressTarget = target;
	}

	public void startCardSearch() throws InvalidCardReaderRequestException {
		isSearching = true;
	}

	public void stopCardSearch() throws InvalidCardReaderRequestException {
		isSearching = false;
	}

	/**
	 * True while searching for a card.
	 */
	public boolean getCardReaderStatus() {
		return isSearching;
	}

	/**
	 * Hands a card number read by the device to the registered handler.
	 */
	protected void cardNumberRetrieved(String cardNumber) throws Exception {
		cardNumberRetrievedMethod.invoke(cardNumberRetrievedTarget, cardNumber);
	}

	/**
	 * Hands the device's read progress to the registered handler.
	 */
	protected void cardNumberReadProgress(String progress) throws Exception {
		cardNumberReadProgressMethod.invoke(cardNumberReadProgressTarget, progress);
	}

	public static class InvalidCardReaderRequestException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidCardReaderRequestException(String message) {
			super(message);
		}
	}
}
