package io.zaltelor.zaltelor.manager;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

public class DBMixpanelManager {
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * @param context The application context you are tracking
     * @return An instance of the mixpanel.com API
     */
    public static MixpanelAPI getInstance(Context context) {
        return MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }

    /**
     * Same as the overload above, but uses the context held by Contextor.
     */
    public static MixpanelAPI getInstance() {
        Context context = Contextor.getInstance().getContext();
        return MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
    }
}
