/*
 * Part of the stand-in backend (see StandInServer): the URLs of dating invitations and restaurants.
 */
package com.pridavio.rrhl.server;

final class DatingApi {

	private DatingApi() {
	}

	static void register(StandInServer server) {
	}
}
