/*
 * Part of the stand-in backend (see StandInServer): the URLs of messages, chat, the paid channel, interactions.
 */
package com.pridavio.rrhl.server;

final class MessageApi {

	private MessageApi() {
	}

	static void register(StandInServer server) {
	}
}
