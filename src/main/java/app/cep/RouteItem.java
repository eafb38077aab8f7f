package app.cep;

/**
 * A field of a block: its field index, byte size and byte offset in the block.
 */
public class RouteItem {
	public final int index;
	public final int size;
	public final int offset;
	public final boolean flag;

	RouteItem(int index, int size, int offset, boolean flag) {
		this.index = index;
		this.size = size;
		this.offset = offset;
		this.flag = flag;
	}
}
