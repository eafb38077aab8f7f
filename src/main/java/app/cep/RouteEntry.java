package app.cep;

import java.util.ArrayList;
import java.util.List;

public class RouteEntry {
	public final int idpool;
	public final int pid;
	public final List<RouteItem> items;

	/**
	 * pid takes the value passed as is; items fills while routes load.
	 */
	RouteEntry(int idpool, int is) {
		this.items = new ArrayList<RouteItem>();
		this.idpool = idpool;
		this.pid = is;
	}
}
