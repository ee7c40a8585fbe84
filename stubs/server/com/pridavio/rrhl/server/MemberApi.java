/*
 * Part of the stand-in backend (see StandInServer): the URLs of the member page: like, exchange, report, recommend, broker, invite.
 */
package com.pridavio.rrhl.server;

final class MemberApi {

	private MemberApi() {
	}

	static void register(StandInServer server) {
	}

	static Object requestExchange(StandInServer server, StandInServer.Request request) {
		return Replies.error("999999", "TODO");
	}

	static Object brokerMembers(StandInServer server, StandInServer.Request request) {
		return Replies.error("999999", "TODO");
	}
}
