/*
 * Part of the stand-in backend (see StandInServer): the URLs of messages, chat, the paid channel, interactions.
 */
package com.pridavio.rrhl.server;

final class MessageApi {

	private MessageApi() {
	}

	static void register(StandInServer server) {
	}

	static Object answerExchange(StandInServer server, StandInServer.Request request) {
		return Replies.error("999999", "TODO");
	}

	static Object relationUsers(StandInServer server, StandInServer.Request request) {
		return Replies.error("999999", "TODO");
	}
}
