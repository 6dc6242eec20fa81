/*
 * String keys naming the user, password and port entries of a properties table.
 */
package shiva.net;

public class OpenURIProperties {
	public static final String REQUIRE_USER = "user";
	public static final String REQUIRE_PASSOWRD = "password";
	public static final String REQUIRE_PORT = "port";
}
