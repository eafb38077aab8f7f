package app.cep;

import java.util.ArrayList;
import java.util.List;

/**
 * One message template of the routing image: its length, version, the stream it runs and its
 * blocks of fields.
 */
public class RouteGroup {
	public final int length;
	public final int version;
	public final int streamIndex;
	public final List<RouteEntry> routes = new ArrayList<RouteEntry>();

	RouteGroup(int length, int version, int streamIndex) {
		this.length = length;
		this.version = version;
		this.streamIndex = streamIndex;
	}
}
