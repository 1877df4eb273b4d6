package com.talrero.parafaithhlibrary.game;

import com.talrero.parafaithhlibrary.game.machine.MachineAttributeDTO;

import java.util.ArrayList;

/**
 * A game with its attributes, which a new machine of that game starts from.
 */
public class GameDTO {
	private int gameId;
	private String gameName;
	private ArrayList<MachineAttributeDTO> gameAttributes;

	public GameDTO(int gameId, String gameName, ArrayList<MachineAttributeDTO> gameAttributes) {
		this.gameId = gameId;
		this.gameName = gameName;
		this.gameAttributes = gameAttributes;
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	/**
	 * The pulse count from the NUMBER_OF_COINS attribute, -1 when there is none.
	 */
	public int getCoins() {
		return MachineAttributeDTO.parseCoins(gameAttributes);
	}

	public boolean isReverseDisplay() {
		return "1".equals(MachineAttributeDTO.findAttributeValue(gameAttributes, "REVERSE_DISPLAY_DIRECTION"));
	}

	public ArrayList<MachineAttributeDTO> getGameAttributes() {
		return gameAttributes;
	}

	/**
	 * The game spinner shows the game name.
	 */
	@Override
	public String toString() {
		return gameName;
	}
}
