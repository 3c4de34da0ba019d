package com.valtalor.ase;

/**
 * Receives the plug-ins' events. The game engine hands one in through SetCallback.
 */
public interface ASE_Callback
{
	/**
	 * msgID carries an event's index and msg its detail, which may be empty.
	 */
	public void SendMessage(int msgID, String msg);
}
