/*
 * Keeps pending instructions in a private SharedPreferences file, one Gson JSON string per seqNum,
 * so they survive an app restart. Every method reopens the file through HereLinkManager's context.
 */
package com.zhuge;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import link.here.btprotocol.HereLinkManager;
import link.here.btprotocol.utils.GsonUtil;

/**
 * Persistent PendingInstructions as JSON, keyed by seqNum.
 */
public class PendingInstructionStore {
    public static PendingInstructionStore instance;

    public static synchronized PendingInstructionStore getInstance() {
        if (instance == null) {
            instance = new PendingInstructionStore();
        }
        return instance;
    }

    public SharedPreferences prefs() {
        // Depends on HereLinkManager already holding a context; the preferences are fetched again
        // on each call.
        return HereLinkManager.getInstance().getContext().getSharedPreferences("herelink_pending_instructions", Context.MODE_PRIVATE);
    }

    public Map<String, String> getAllPending() {
        Map<String, String> all = new HashMap<>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            // String.valueOf turns each stored value into text, so the map holds JSON strings
            // keyed by seqNum.
            all.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return all;
    }

    public void addPending(PendingInstruction instruction) {
        // A seqNum already present is replaced; apply writes to disk asynchronously.
        prefs().edit().putString(instruction.getSeqNum(), GsonUtil.createGsonString(instruction)).apply();
    }

    public void removePending(String seqNum) {
        // Removing a seqNum that is not stored leaves the file unchanged.
        prefs().edit().remove(seqNum).apply();
    }
}
