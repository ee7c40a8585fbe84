/*
 * Part of the stand-in backend (see StandInServer): the URLs of Meet tab, member search and filter.
 */
package com.pridavio.rrhl.server;

final class MeetApi {

	private MeetApi() {
	}

	static void register(StandInServer server) {
	}
}
