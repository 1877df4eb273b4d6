package com.talrero.parafaithhlibrary.lookups;

/**
 * One lookup value, e.g. a machine status: the value stored on the machine and the description
 * shown for it.
 */
public class LookupValuesDTO {
	private int lookupValueId;
	private int lookupId;
	private String lookupName;
	private String lookupValue;
	private String description;
	private boolean synchStatus;

	public LookupValuesDTO(int lookupValueId, int lookupId, String lookupName, String lookupValue,
			String description, boolean synchStatus) {
		this.lookupValueId = lookupValueId;
		this.lookupId = lookupId;
		this.lookupName = lookupName;
		this.lookupValue = lookupValue;
		this.description = description;
		this.synchStatus = synchStatus;
	}

	public String getDescription() {
		return description;
	}

	public String getLookupValue() {
		return lookupValue;
	}
}
