/*
 * Finds a key's entry in a hash table stored in a long array as 4-word entries, using linear
 * probing. find hashes the key to an entry offset, then moves forward by (step + 1) entries. It
 * stops at the first entry that is empty, meaning its second word is 0, or whose key words match.
 */
package app.cep;

class ProbeTable {
    final int base; // first index of the table
    final int limit; // end index (exclusive) of the probed range
    final int keyLen; // in words
    final int valueLen;
    final int step; // step used for linear probing
    final int slots;
    final int mask; // hash mask

    ProbeTable(int base, int keyLen, int valueLen, int step, int slots, int mask) {
        // base and limit are in words: base 10 with 7 slots gives a base of 40 and a limit of 72,
        // spanning slots + 1 entries.
        this.base = base * 4;
        this.limit = this.base + (slots + 1) * 4;
        this.keyLen = keyLen;
        this.valueLen = valueLen;
        this.step = step;
        this.slots = slots;
        this.mask = mask;
    }

    private int hashKey(long[] key) {
        return hashRange(key, 0, key.length);
    }

    private int hashRange(long[] key, int start, int length) {
        int hash = 1;
        final int end = start + length;
        for(int i = start; i < end; ++i) {
            // Mixes the words the same way Arrays.hashCode does for a long array, then masks the
            // result to an entry number and multiplies by 4; a hash of 5 with mask 3 gives offset
            // 4.
            hash = 31 * hash + (int) (key[i] ^ (key[i] >>> 32));
        }

        // scale to the entry size
        return (hash & mask) * 4;
    }


    private boolean keyMatches(long[] table, int hash, long[] key) {
        // Compares key words with the table starting at the entry's second word, checking at most
        // keyLen - 1 words and never more than the key's length.
        for(int i = 0, t = hash + 1; i < Math.min(keyLen - 1, key.length); ++i, ++t) {
            if(key[i] != table[t]) {
                return false;
            }
        }
        return true;
    }

    int find(long[] table, long[] key) {
        assert keyLen == key.length + 1 || keyLen == key.length;

        final int hash = hashKey(key);
        int index = base + hash;

        // hit operation
        if(table[index + 1] == 0 || keyMatches(table, index, key)) {
            return index;
        }

        // miss operation
        index += (step + 1) * 4;
        while(true) {
            // Probing never wraps around; passing limit returns -1.
            if(index >= limit) {
                assert false;
                return -1;
            }
            if(table[index + 1] == 0 || keyMatches(table, index, key)) {
                return index;
            }
            index += (step + 1) * 4;
        }
    }
}
