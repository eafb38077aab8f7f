package app.cep;

/**
 * One output slot of an IOCTL chain, with the chain's settings and keys.
 */
class GroupSpec {
	int slot;
	int id;
	int kind;
	int group;
	int width;
	int limit;
	boolean enabled;
	ArgSpec primary;
	ArgSpec secondary;

	/**
	 * Specs that differ only in their slot feed one chain.
	 */
	boolean matches(GroupSpec other) {
		return id == other.id && kind == other.kind && group == other.group && width == other.width && limit == other.limit && enabled == other.enabled && primary.equals(other.primary) && secondary.equals(other.secondary);
	}
}
