package com.talrero.parafaithhlibrary.game.theme;

/**
 * A reader theme a machine can show.
 */
public class ThemeDTO {
	private int id;
	private String name;
	private int themeNumber;
	private int screenSetupId;
	private int siteId;
	private String guid;
	private boolean synchStatus;
	private int masterEntityId;
	private boolean isActive;

	public ThemeDTO(int id, String name, int themeNumber, int screenSetupId, int siteId, String guid,
			boolean synchStatus, int masterEntityId, boolean isActive) {
		this.id = id;
		this.name = name;
		this.themeNumber = themeNumber;
		this.screenSetupId = screenSetupId;
		this.siteId = siteId;
		this.guid = guid;
		this.synchStatus = synchStatus;
		this.masterEntityId = masterEntityId;
		this.isActive = isActive;
	}

	public int getId() {
		return id;
	}

	public int getThemeNumber() {
		return themeNumber;
	}

	/**
	 * The theme spinner shows "themeNumber - name", e.g. "3 - Classic"; the placeholder theme
	 * (id -1) shows blank.
	 */
	@Override
	public String toString() {
		return id == -1 ? "" : themeNumber + " - " + name;
	}
}
