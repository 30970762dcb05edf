package com.zhuge;

import com.fasterxml.jackson.core.JsonFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Symbol table for field names whose entries are stored as quads in a single
 * hash area. Child tables share a snapshot of the root table and merge their
 * state back into it when released.
 */
public final class QuadNameTable
{
    /**
     * Snapshots with more entries than this are not kept by the root table.
     */
    private final static int MAX_ENTRIES_FOR_REUSE = 6000;

    /**
     * Hash size of the empty snapshot that replaces an oversized one.
     */
    private final static int DEFAULT_T_SIZE = 64;

    /**
     * Parent table that child state is merged into; null for the root.
     */
    private final QuadNameTable _parent;

    /**
     * Seed value used for hash codes.
     */
    private final int _seed;

    /**
     * Whether names are to be intern()ed before they are added.
     */
    private boolean _intern;

    /**
     * Whether to fail on symbol hash overflow.
     */
    private final boolean _failOnDoS;

    /**
     * Snapshot shared by the root table; null for child tables.
     */
    private final AtomicReference<TableSnapshot> _state;

    /*
    /**********************************************************************
    /* State; simple counts/sizes
    /**********************************************************************
     */

    /**
     * Number of names in the table.
     */
    private int _size;

    /**
     * Number of slots for primary entries.
     */
    private int _hashSize;

    /**
     * Offset within {@link #_hashArea} where secondary area starts
     */
    private int _secondaryStart;

    /**
     * Offset within {@link #_hashArea} where tertiary area starts
     */
    private int _tertiaryStart;

    /**
     * Constant that determines size of buckets for tertiary area.
     */
    private int _tertiaryShift;

    /*
    /**********************************************************************
    /* State: arrays, collections
    /**********************************************************************
     */

    /**
     * Hash area holding primary, secondary, tertiary and spill-over entries,
     * 4 ints per entry.
     */
    private int[] _hashArea;

    /**
     * Names stored in this table.
     */
    private String[] _names;

    /**
     * End offset of the spill-over entries in use.
     */
    private int _spilloverEnd;

    private int _longestCollisionList;

    /*
    /**********************************************************************
    /* State: dirty flags
    /**********************************************************************
     */

    /**
     * Whether the hash area is shared, in which case this table is not mutable.
     * Child tables start out shared and are marked shared again once merged.
     */
    private boolean _hashShared;

    private transient boolean _dirty;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    private QuadNameTable(int hashSize, boolean intern, int seed, boolean failOnDoS)
    {
        _parent = null;
        _seed = seed;
        _intern = intern;
        _failOnDoS = failOnDoS;

        // hash size must be a power of 2, at least 16
        if (hashSize < 16) {
            hashSize = 16;
        } else {
            // Round a size that is not a power of two up to the next one, doubling from 16; for
            // example, 100 becomes 128. The check (n - 1) & n is zero only for powers of two.
            if (((hashSize - 1) & hashSize) != 0) { // not a power of 2: round up
                int curr = 16;
                while (curr < hashSize) {
                    curr += curr;
                }
                hashSize = curr;
            }
        }
        // The root keeps no arrays of its own. All of its table state lives in this snapshot, and
        // each child starts from it.
        _state = new AtomicReference<TableSnapshot>(TableSnapshot.createEmpty(hashSize));
    }

    /**
     * Constructor for child tables that share the given snapshot.
     */
    private QuadNameTable(QuadNameTable parent, boolean intern, int seed,
            boolean failOnDoS, TableSnapshot state)
    {
        _parent = parent;
        _seed = seed;
        _intern = intern;
        _failOnDoS = failOnDoS;

        _state = null;

        // Then copy shared fields:
        _size = state.count;
        _hashSize = state.hashSize;
        // Layout in ints for hashSize 64: primary 0..256 (64 entries), secondary 256..384 (32),
        // tertiary 384..448 (16), spill-over 448..512 (16). Each entry is 4 ints.
        _secondaryStart = _hashSize << 2; // right after primary area
        _tertiaryStart = _secondaryStart + (_secondaryStart >> 1); // right after secondary
        _tertiaryShift = state.tertiaryShift;

        // The snapshot's arrays are used as they are, not copied. That is why the child starts out
        // shared.
        _hashArea = state.quads;
        _names = state.names;

        _spilloverEnd = state.spilloverEnd;
        _longestCollisionList = state.longestCollisionList;

        // and then set other state to reflect sharing status:
        _dirty = false;
        // While shared, the arrays belong to the snapshot and other children, so this table must
        // not write to them.
        _hashShared = true;
    }

    /**
     * Creates a root table, which holds the snapshot that child tables are
     * created from and merged back into.
     */
    public static QuadNameTable createRoot() {
        // seed derived from the current time
        long now = System.currentTimeMillis();
        // Adds the low and high 32 bits of the time. The "| 1" forces the seed odd, so it can
        // never be 0.
        int seed = (((int) now) + ((int) (now >>> 32))) | 1; // ensure it's not 0
        return createWithSeed(seed);
    }

    protected static QuadNameTable createWithSeed(int seed) {
        // Root defaults: hash size 64, interning on, fail on hash overflow on.
        return new QuadNameTable(DEFAULT_T_SIZE, true, seed, true);
    }

    /**
     * Creates a child table that shares this table's current snapshot.
     */
    public QuadNameTable createChild(int flags) {
        // The intern and failOnDoS settings come from the feature bits in flags. The seed is
        // always the root's, so hash codes match the shared snapshot.
        return new QuadNameTable(this,
                JsonFactory.Feature.INTERN_FIELD_NAMES.enabledIn(flags),
                _seed,
                JsonFactory.Feature.FAIL_ON_SYMBOL_HASH_OVERFLOW.enabledIn(flags),
                _state.get());
    }

    /**
     * Merges the state of this child table into its parent and marks this
     * table as no longer mutable.
     */
    public void mergeToParent() {
        // Only makes sense for child tables...
        if (_parent == null || !isMutable()) { return; }
        // The snapshot refers to this table's arrays rather than copies of them.
        _parent.updateState(new TableSnapshot(this));

        // After the merge the parent's snapshot holds these arrays, so this table must not write
        // to them again.
        _hashShared = true;
    }

    /**
     * Replaces the current snapshot unless the entry counts match; a snapshot
     * with too many entries is replaced by an empty one.
     */
    private void updateState(TableSnapshot state) {
        int count = state.count;

        TableSnapshot currState = _state.get();
        // An equal count is taken to mean nothing new, and the current snapshot is kept.
        if (count == currState.count) {
            return;
        }

        // Above 6000 entries the table is not reused; an empty snapshot with hash size 64 is kept
        // instead.
        if (count > MAX_ENTRIES_FOR_REUSE) {
            // too large, replace with empty
            state = TableSnapshot.createEmpty(DEFAULT_T_SIZE);
        }
        // If another child merged after currState was read, this update is dropped rather than
        // overwriting the newer snapshot.
        _state.compareAndSet(currState, state);
    }

    /*
    /**********************************************************************
    /* Public API
    /**********************************************************************
     */

    /**
     * Whether this table has its own, unshared state.
     */
    public boolean isMutable() {
        return !_hashShared;
    }

    public int countPrimary() {
        int needed = 0;
        // Offset 3 is the fourth int of each 4-int entry; a non-zero value there marks the entry
        // as used.
        int offset = 3;
        int limit = _secondaryStart; // end of primary area

        for (; offset < limit; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++needed;
            }
        }
        return needed;
    }
    public int countSecondary() {
        int needed = 0;
        int offset = 3 + _secondaryStart;
        int limit = _tertiaryStart;

        for (; offset < limit; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++needed;
            }
        }
        return needed;
    }
    public int countTertiary() {
        int offset = 3 + _tertiaryStart;
        // The tertiary area spans hashSize ints, which is hashSize/4 entries.
        int limit = offset + _hashSize;
        int needed = 0;

        for (; offset < limit; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++needed;
            }
        }
        return needed;
    }

    /**
     * Empty snapshots set spilloverEnd to spilloverStart(), so this returns 0 until spill-over
     * entries are added.
     */
    public int countSpillOver() {
        // spill-over entries take 4 ints each
        return (_spilloverEnd - spilloverStart()) >> 2;
    }

    public int countAll() {
        int needed = 0;
        int offset = 3;
        // Scans the whole area of hashSize * 8 ints, spill-over included. toString prints this
        // next to the per-area sum.
        int limit = _hashSize << 3;

        for (; offset < limit; offset += 4) {
            if (_hashArea[offset] != 0) {
                ++needed;
            }
        }
        return needed;
    }

    @Override
    public String toString() {
        int priCount = countPrimary();
        int secCount = countSecondary();
        int terCount = countTertiary();
        int spillCount = countSpillOver();
        int totalCount = countAll();

        return String.format("[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]",
                getClass().getName(), _size, _hashSize, priCount, secCount, terCount, spillCount,
                (priCount+secCount+terCount+spillCount), totalCount);
    }

    /*
    /**********************************************************************
    /* Internal methods
    /**********************************************************************
     */

    private final int spilloverStart() {
        // spill-over area starts 7/8 into the hash area
        int spillOverStart = (_hashSize << 3) - _hashSize;
        // For hashSize 64 this is 512 - 64 = 448.
        return spillOverStart;
    }

    static int tertiaryShiftFor(int hashSize) {
        // slots is hashSize/4. Hash size 64 gives 16 slots and shift 4; hash size 1024 gives 256
        // slots and shift 5.
        int slots = hashSize >> 2;
        if (slots < 64) {
            return 4;
        }
        if (slots <= 256) {
            return 5;
        }
        if (slots <= 1024) {
            return 6;
        }
        return 7;
    }

    /*
    /**********************************************************************
    /* Inner class that contains snapshot state
    /**********************************************************************
     */

    private final static class TableSnapshot
    {
        /**
         * Fields are final but the arrays are shared with tables, not copied.
         */
        public final int hashSize;
        public final int count;
        public final int tertiaryShift;
        public final int[] quads;
        public final String[] names;
        public final int spilloverEnd;
        public final int longestCollisionList;

        public TableSnapshot(int hashSize, int count, int tertShift,
                int[] hashArea, String[] names,
                int spillOverEnd, int longestColl) {
            this.hashSize = hashSize;
            this.count = count;
            this.tertiaryShift = tertShift;
            quads = hashArea;
            this.names = names;
            spilloverEnd = spillOverEnd;
            longestCollisionList = longestColl;
        }

        public TableSnapshot(QuadNameTable src) {
            hashSize = src._hashSize;
            count = src._size;
            tertiaryShift = src._tertiaryShift;
            quads = src._hashArea;
            names = src._names;
            spilloverEnd = src._spilloverEnd;
            longestCollisionList = src._longestCollisionList;
        }

        public static TableSnapshot createEmpty(int hashSize) {
            // For hashSize 64: 512 ints and 128 names, one name per 4-int entry (64+32+16+16).
            // spilloverEnd starts at 448, so the spill-over area is empty.
            int hashAreaSize = hashSize << 3;
            int tertShift = QuadNameTable.tertiaryShiftFor(hashSize);
            return new TableSnapshot(hashSize, 0, tertShift,
                    new int[hashAreaSize],
                    new String[hashSize << 1],
                    hashAreaSize - hashSize, hashAreaSize);
        }
    }
}
