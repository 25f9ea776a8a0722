package io.zaltelor.zaltelor.features.car_profile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.manager.DBCroutonManager;

/**
 * Hosts DBCarProfileListFragment, which pairs the device with an existing car profile. The
 * fragment reads the "verification_code" extra of this activity's launching intent.
 */
public class DBCarProfileActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_profile_activity);

        // On recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.car_profile_fragment_container, DBCarProfileListFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The crouton manager holds this activity only while it is in the foreground, so a failed
        // link can show its notice here.
        DBCroutonManager.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBCroutonManager.getInstance().setCurrentActivity(null);
    }
}
