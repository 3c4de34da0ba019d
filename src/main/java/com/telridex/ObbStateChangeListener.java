/*
 * Records the last OBB state the storage service reported for each path, so a polling thread can
 * tell when a mount or unmount has answered; Hashtable's synchronized access lets the callback
 * thread and the polling thread share the map.
 */
package com.telridex;

import android.os.storage.OnObbStateChangeListener;

import java.util.Hashtable;
import java.util.Map;

public class ObbStateChangeListener extends OnObbStateChangeListener {

    private Map<String, Integer> mStates = new Hashtable<String, Integer>();

    ObbStateChangeListener(){
    }

    /**
     * Returns -1 until a callback has arrived for that path.
     */
    public int getState(String path){
        return mStates.containsKey(path) ? mStates.get(path) : -1;
    }

    @Override
    public void onObbStateChange(String path, int state) {
        System.out.println("[mountObbPackage] MOUNTED OBB FILE : " +path +" with state : "+state);
        mStates.put(path, state);
    }
}
