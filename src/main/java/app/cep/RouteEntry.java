package app.cep;

import java.util.ArrayList;
import java.util.List;

public class RouteEntry {
	public final int length;
	public final int fieldBase;
	public final List<RouteItem> items;

	/**
	 * fieldBase takes the value passed as is; items fills while routes load.
	 */
	RouteEntry(int length, int fieldBase) {
		this.items = new ArrayList<RouteItem>();
		this.length = length;
		this.fieldBase = fieldBase;
	}
}
