/*
 * Keeps one lazily created instance that holds the app context and the default Firebase Realtime
 * Database, and writes records of device ID mismatches to that database.
 */
package io.zaltelor.zaltelor.manager;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class DBFirebaseManager {
    private static DBFirebaseManager instance;
    public static DBFirebaseManager getInstance() {
        if (instance == null) {
            instance = new DBFirebaseManager ();
        }
        return instance;
    }
    private Context mContext;
    private FirebaseDatabase mDatabase;
    private DBFirebaseManager() {
        mContext = Contextor.getInstance().getContext();
        mDatabase = FirebaseDatabase.getInstance();
    }

    // save DeviceID mismatch to firebase db
    public void saveIncorrectIDInput(Object currentConnectedDeviceID, Object inputDeviceID) {
        // Each call appends a new child with a push-generated key under "IncorrectIDInput",
        // holding both given values as they are.
        DatabaseReference myRef = mDatabase.getReference("IncorrectIDInput");
        Map<String, Object> fbObject = new HashMap<>();
        fbObject.put("currentConnectedDeviceID", currentConnectedDeviceID);
        fbObject.put("inputDeviceID", inputDeviceID);
        myRef.push().setValue(fbObject);
    }
}
