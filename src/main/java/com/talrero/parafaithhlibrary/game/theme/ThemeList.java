package com.talrero.parafaithhlibrary.game.theme;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Themes from the GetReaderThemesList reply, whose result holds ThemeDTO elements.
 */
public class ThemeList {
	private ArrayList<ThemeDTO> themesList = new ArrayList<ThemeDTO>();

	/**
	 * A field that is missing or an int that is not a number throws, and no list is built.
	 */
	public ThemeList(SoapObject themesObject) {
		for (int i = 0; i < themesObject.getPropertyCount(); i++) {
			SoapObject element = (SoapObject) themesObject.getProperty(i);
			themesList.add(new ThemeDTO(Integer.parseInt(element.getPropertyAsString("id")),
					element.getPrimitivePropertyAsString("name"),
					Integer.parseInt(element.getPropertyAsString("themeNumber")),
					Integer.parseInt(element.getPropertyAsString("screenSetupId")),
					Integer.parseInt(element.getPropertyAsString("siteId")),
					element.getPrimitivePropertyAsString("guid"),
					Boolean.parseBoolean(element.getPrimitivePropertyAsString("synchStatus")),
					Integer.parseInt(element.getPropertyAsString("masterEntityId")),
					Boolean.parseBoolean(element.getPrimitivePropertyAsString("isActive"))));
		}
	}

	public int size() {
		return themesList.size();
	}

	public void add(int index, ThemeDTO theme) {
		themesList.add(index, theme);
	}

	/**
	 * The stored list itself, so spinner positions are indexes into this list.
	 */
	public ArrayList<ThemeDTO> getList() {
		return themesList;
	}

	/**
	 * Index of the theme with that id, -1 when there is none.
	 */
	public int getIndexOf(int themeId) {
		for (int i = 0; i < themesList.size(); i++) {
			if (themesList.get(i).getId() == themeId)
				return i;
		}
		return -1;
	}
}
