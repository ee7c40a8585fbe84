/*
 * Part of the stand-in backend (see StandInServer): the URLs of Discovery: parties, courses, sign-up, teachers, horoscope.
 */
package com.pridavio.rrhl.server;

final class PartyApi {

	private PartyApi() {
	}

	static void register(StandInServer server) {
	}
}
