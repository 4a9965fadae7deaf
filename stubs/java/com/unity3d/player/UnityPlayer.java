// Stand-in for Unity's com.unity3d.player.UnityPlayer (outside SDK, not shipped with this project).
// UnitySendMessage, which on a device hands a message to a script of the running game, prints the
// message to System.out and keeps it in Messages, where the host and tests read and clear it.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	/** One UnitySendMessage call: the game object, its method and the message. */
	public static class Message {
		public final String gameObject;
		public final String method;
		public final String message;

		public Message(String gameObject, String method, String message) {
			this.gameObject = gameObject;
			this.method = method;
			this.message = message;
		}

		@Override
		public String toString() {
			return gameObject + "." + method + " " + message;
		}
	}

	/** Every message sent, oldest first; the host and tests read and clear it. */
	public static final List<Message> Messages = Collections.synchronizedList(new ArrayList<Message>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Message m = new Message(gameObject, method, message);
		Messages.add(m);
		System.out.println("UnitySendMessage " + m);
	}
}
