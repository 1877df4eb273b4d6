package com.talrero.parafaithhlibrary.game.machine;

import java.util.ArrayList;

/**
 * The SOAP list type "GameMachineAttributes" of a machine's attributes. Its class is what the
 * envelope's type mapping pairs with that name; MachineDTO declares it as the type of its
 * attribute list property.
 */
public class GameMachineAttributes extends ArrayList<MachineAttributeDTO> {
	private static final long serialVersionUID = 1L;
}
