package com.zhuge;

import com.fasterxml.jackson.core.JsonFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Symbol table for field names held as Strings. Child tables share a snapshot
 * of the root table and merge their state back into it when released.
 */
public final class StringNameTable
{
    /**
     * Snapshots with more entries than this are not kept by the root table.
     */
    private final static int MAX_ENTRIES_FOR_REUSE = 12000;

    /**
     * Size of the empty snapshot used by the root table.
     */
    private final static int DEFAULT_T_SIZE = 64;

    /**
     * Parent table that child state is merged into; null for the root.
     */
    private final StringNameTable _parent;

    /**
     * Seed value used for hash codes.
     */
    private final int _seed;

    /**
     * -1 for the root; child tables keep the flags they were created with.
     */
    private final int flags;

    /**
     * Whether field names are canonicalized; only then is state merged
     * back into the parent.
     */
    private boolean _canonicalizeNames;

    /**
     * Whether the arrays are shared, in which case this table is not mutable.
     * Child tables start out shared and are marked shared again once merged.
     */
    private boolean shared;

    /**
     * Carried unchanged to and from snapshots.
     */
    private int spillCount;

    /**
     * Snapshot shared by the root table; null for child tables.
     */
    private final AtomicReference<TableInfo> state;

    /*
    /**********************************************************************
    /* State: arrays, collections
    /**********************************************************************
     */

    /**
     * Names stored in this table.
     */
    private String[] names;

    /**
     * Empty snapshots give this half as many slots as names.
     */
    private Bucket[] buckets;

    /**
     * Number of names in the table.
     */
    private int count;

    /*
    /**********************************************************************
    /* State; simple counts/sizes
    /**********************************************************************
     */

    /**
     * Index mask for the name array (its length minus one).
     */
    private int mask;

    /**
     * Fill count derived from the name array length.
     */
    private int rehashThreshold;

    /*
    /**********************************************************************
    /* Life-cycle
    /**********************************************************************
     */

    private StringNameTable(int seed) {
        _parent = null;
        _seed = seed;
        _canonicalizeNames = true;
        // All bits set for the root.
        flags = -1;
        shared = false;
        spillCount = 0;
        // The root keeps no arrays of its own; its names and buckets exist only in this snapshot.
        state = new AtomicReference<>(TableInfo.createEmpty(DEFAULT_T_SIZE));
    }

    /**
     * Constructor used when creating per-parser instances.
     */
    private StringNameTable(StringNameTable parent,
            int flags, int seed, TableInfo state)
    {
        _parent = parent;
        _seed = seed;

        this.state = null;

        this.flags = flags;
        _canonicalizeNames = JsonFactory.Feature.CANONICALIZE_FIELD_NAMES.enabledIn(flags);

        // Then copy shared fields:
        names = state.names;
        // Arrays are taken from the snapshot as they are, which is why the child starts out
        // shared.
        buckets = state.buckets;
        count = state.count;
        spillCount = state.spillCount;

        // mask = length - 1 relies on a power-of-two length. For length 64: mask 63, threshold 48.
        int size = names.length;
        rehashThreshold = rehashThresholdFor(size);
        mask = size-1;

        // and then set other state to reflect sharing status:
        shared = true;
    }

    /**
     * Creates a root table, which holds the snapshot that child tables are
     * created from and merged back into.
     */
    public static StringNameTable createRoot() {
        // seed derived from the current time
        long now = System.currentTimeMillis();
        int seed = (((int) now) + ((int) (now >>> 32))) | 1; // ensure it's not 0
        return createWithSeed(seed);
    }

    protected static StringNameTable createWithSeed(int seed) {
        return new StringNameTable(seed);
    }

    /**
     * Creates a child table that shares this table's current snapshot.
     */
    public StringNameTable createChild(int flags) {
        // Children always use the root's seed and its current snapshot.
        return new StringNameTable(this, flags, _seed, state.get());
    }

    /**
     * Merges the state of this child table into its parent and marks this
     * table as no longer mutable.
     */
    public void mergeToParent() {
        StringNameTable parent = _parent;
        if (!isMutable() || parent == null) {
            return;
        }
        // without canonicalization the state is not merged
        if (!_canonicalizeNames) {
            return;
        }
        // The snapshot refers to this table's arrays rather than copies of them.
        _parent.updateState(new TableInfo(this));

        // After the merge the parent's snapshot holds these arrays, so this table must not write
        // to them again.
        shared = true;
    }

    /**
     * Replaces the current snapshot unless the entry counts match; a snapshot
     * with too many entries is replaced by an empty one.
     */
    private void updateState(TableInfo state) {
        int count = state.count;

        TableInfo currState = this.state.get();
        // An equal count is taken to mean nothing new, and the current snapshot is kept.
        if (count == currState.count) {
            return;
        }

        // Above 12000 entries the table is not reused; an empty snapshot of size 64 is kept
        // instead.
        if (count > MAX_ENTRIES_FOR_REUSE) {
            // too large, replace with empty
            state = TableInfo.createEmpty(DEFAULT_T_SIZE);
        }
        // If another child merged after currState was read, this update is dropped rather than
        // overwriting the newer one.
        this.state.compareAndSet(currState, state);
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
        return !shared;
    }

    public int getSeed() { return _seed; }


    /*
    /**********************************************************************
    /* Internal methods
    /**********************************************************************
     */

    private static int rehashThresholdFor(int hashAreaSize) {
        // For example, 64 gives 64 - 16 = 48.
        return hashAreaSize - (hashAreaSize >> 2); // == 75%
    }

    final static class Bucket
    {
    }

    /*
    /**********************************************************************
    /* Inner class that contains snapshot state
    /**********************************************************************
     */

    private final static class TableInfo
    {
        final int count;
        final int spillCount;
        final String[] names;
        final Bucket[] buckets;

        public TableInfo(int count, int spillCount,
                String[] names, Bucket[] buckets) {
            this.count = count;
            this.spillCount = spillCount;
            this.names = names;
            this.buckets = buckets;
        }

        public TableInfo(StringNameTable src) {
            count = src.count;
            spillCount = src.spillCount;
            names = src.names;
            buckets = src.buckets;
        }

        public static TableInfo createEmpty(int sz) {
            // For size 64: 64 name slots and 32 buckets.
            return new TableInfo(0, 0,
                    new String[sz],
                    new Bucket[sz >> 1]);
        }
    }
}
