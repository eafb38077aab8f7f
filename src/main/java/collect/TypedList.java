package collect;

import java.util.ArrayList;

/**
 * A list that checks the class of each element added.
 */
public class TypedList<E> extends ArrayList<E> {
	private final Class<E> type;

	public TypedList(Class<E> type, int capacity) {
		super(capacity);
		this.type = type;
	}

	@Override
	public boolean add(E e) {
		return super.add(type.cast(e));
	}
}
