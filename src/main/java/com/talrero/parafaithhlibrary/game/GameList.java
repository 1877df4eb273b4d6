package com.talrero.parafaithhlibrary.game;

import com.talrero.parafaithhlibrary.game.machine.MachineAttributeDTO;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

/**
 * Games from the GetGamesList reply, whose result holds GameDTO elements.
 */
public class GameList {
	private ArrayList<GameDTO> gamesList = new ArrayList<GameDTO>();

	/**
	 * A field that is missing or an id that is not a number throws, and no list is built.
	 */
	public GameList(SoapObject gamesObject) {
		for (int i = 0; i < gamesObject.getPropertyCount(); i++) {
			SoapObject element = (SoapObject) gamesObject.getProperty(i);
			gamesList.add(new GameDTO(Integer.parseInt(element.getPropertyAsString("gameId")),
					element.getPrimitivePropertyAsString("gameName"),
					MachineAttributeDTO.readAttributes((SoapObject) element.getProperty("gameAttributes"))));
		}
	}

	public int size() {
		return gamesList.size();
	}

	public ArrayList<GameDTO> getGames() {
		return gamesList;
	}
}
