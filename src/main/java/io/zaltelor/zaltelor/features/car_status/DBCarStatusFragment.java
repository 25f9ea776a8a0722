/*
 * Shows a car health dashboard with four fault category cards, a PIDs card, a center car image and
 * the last-check time. initData drives all of it: it asks DBCarStatusManager for a severity per
 * category, colours each card, and picks the center image from the worst result. It also records
 * one colour name per card in alert_list. The bus delivers events only between onStart and onStop,
 * and several of them re-run initData. A tapped card opens the details activity with a page index
 * and alert_list, whose order matches the card order.
 */
package io.zaltelor.zaltelor.features.car_status;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.NestedActivityResultFragment;
import com.squareup.otto.Subscribe;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.constant.DBConnectionStatus;
import io.zaltelor.zaltelor.constant.DBErrorGroup;
import io.zaltelor.zaltelor.event.DBCarProfileChanged;
import io.zaltelor.zaltelor.event.DBZaltelorDeviceConnectionChanged;
import io.zaltelor.zaltelor.event.DBRefreshDTCStateChanged;
import io.zaltelor.zaltelor.event.DBRefreshUIRequest;
import io.zaltelor.zaltelor.features.car_status_details.DBCarStatusDetailsActivity;
import io.zaltelor.zaltelor.manager.DBCarStatusManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBMainBus;
import io.zaltelor.zaltelor.views.CardButton;

import java.text.SimpleDateFormat;

public class DBCarStatusFragment extends NestedActivityResultFragment implements View.OnClickListener {


    /**
     * PAGE and ALERT_LIST are the intent extra keys sent to the details activity, and ALERT_LIST
     * is also the saved-state key. RED, BLUE and YELLOW are the only values stored in alert_list.
     */
    public static final String PAGE = "page";
    public static final String ALERT_LIST = "alert_list";
    public static final String RED = "red";
    public static final String BLUE = "blue";
    public static final String YELLOW = "yellow";
    private CardButton cvControl, cvPowerTrain, cvElectronic, cvEmission, cvPIDs;
    private TextView tvLastCheck;
    private ImageView imgCenter;
    /**
     * Holds five colour names in card order: control, powertrain, electronic, emission, then PIDs.
     */
    private String[] alert_list;
    /**
     * These resolved colour ints act as both display colours and severity codes: lv1 is the yellow
     * level, lv2 the red level, and lvOther the neutral level. All severity checks compare against
     * them by equality.
     */
    private int lv1, lv2, lvOther;

    public static DBCarStatusFragment newInstance() {
        DBCarStatusFragment fragment = new DBCarStatusFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.car_status_fragment, container, false);

        // initialize instance of other ui classes
        initInstances(rootView);

        return rootView;

    }

    private void initInstances(View rootView) {


        imgCenter = (ImageView) rootView.findViewById(R.id.imgCenter);
        cvControl = (CardButton) rootView.findViewById(R.id.cvControl);
        cvPowerTrain = (CardButton) rootView.findViewById(R.id.cvPowerTrain);
        cvElectronic = (CardButton) rootView.findViewById(R.id.cvElectronic);
        cvEmission = (CardButton) rootView.findViewById(R.id.cvEmission);
        cvPIDs = (CardButton) rootView.findViewById(R.id.cvPIDs);

        tvLastCheck = (TextView) rootView.findViewById(R.id.tvLastCheck);

        cvControl.setOnClickListener(this);
        cvPowerTrain.setOnClickListener(this);
        cvElectronic.setOnClickListener(this);
        cvEmission.setOnClickListener(this);
        cvPIDs.setOnClickListener(this);

        // The colours must be resolved before initData, because setTextColor passes them to the
        // manager and compares its result against them.
        lv1 = getResources().getColor(R.color.buttercup);
        lv2 = getResources().getColor(R.color.red);
        lvOther = getResources().getColor(R.color.silverChalice2);


        initData();


    }

    private void initData() {
        // Each call styles one card and returns the severity colour the manager chose. The four
        // results then feed both the center image and alert_list.
        int control_color = setTextColor(DBErrorGroup.CONTROL, cvControl);
        int powertrain_color = setTextColor(DBErrorGroup.POWERTRAIN, cvPowerTrain);
        int electronic_color = setTextColor(DBErrorGroup.ELECTRONIC, cvElectronic);
        int emission_color = setTextColor(DBErrorGroup.EMISSION, cvEmission);
        setCenterCarColor(new int[]{control_color, powertrain_color, electronic_color, emission_color});

        // The fifth entry is fixed to BLUE because the PIDs card is never given a severity.
        alert_list = new String[]{convertIntColorToColorString(control_color), convertIntColorToColorString(powertrain_color), convertIntColorToColorString(electronic_color), convertIntColorToColorString(emission_color), BLUE};


        // The pattern gives an abbreviated month, the day, a 12-hour clock and an AM/PM marker, in
        // the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d hh:mm a");
        // getSelectedCarProfile() is dereferenced directly, so a car profile must already be
        // selected whenever initData runs.
        tvLastCheck.setText(getActivity().getResources().getString(R.string.last_checked) + " " + sdf.format(DBDataManager.getInstance().getSelectedCarProfile().getLastCheckTime()).toString());
    }

    /**
     * Maps a severity colour to its name, and any value other than lv1 or lv2 falls back to BLUE.
     * For example, lv2 gives "red" and lvOther gives "blue".
     */
    private String convertIntColorToColorString(int input) {
        String result = BLUE;
        if (input == lv1) {
            result = YELLOW;
        } else if (input == lv2) {
            result = RED;
        } else if (input == lvOther) {
            result = BLUE;
        }

        return result;
    }

    private int setTextColor(int cateId, CardButton cv) {
        // The manager gets the three candidate colours and returns one of them as the severity for
        // this group.
        int severity_level = DBCarStatusManager.getInstance().getTitleTextColorSeverityLVByGroup(cateId, lv1, lv2, lvOther);
        if (severity_level == lv1) {
            cv.setLabel(lv1);
            cv.setImgAlert(null);
        } else if (severity_level == lv2) {
            cv.setLabel(lv2);
            // Only the red level shows the exclamation icon; the other levels clear it by passing
            // null.
            cv.setImgAlert(getActivity().getResources().getDrawable(R.drawable.icon_exmark));
        } else if (severity_level == lvOther) {
            cv.setLabel(lvOther);
            cv.setImgAlert(null);
        }
        // Each category also swaps its center icon to match the severity, while PIDS and unknown
        // groups leave their icon untouched.
        switch (cateId) {
            case DBErrorGroup.CONTROL:
                setCvControlIcon(severity_level);
                break;
            case DBErrorGroup.POWERTRAIN:
                setCvPowerTrainIcon(severity_level);
                break;
            case DBErrorGroup.ELECTRONIC:
                setCvElectronicIcon(severity_level);
                break;
            case DBErrorGroup.EMISSION:
                setCvEmission(severity_level);
                break;
            case DBErrorGroup.PIDS:
                break;

        }

        return severity_level;
    }

    /**
     * Red outranks yellow, and values other than lv1 or lv2 count as neither. For example, {lv1,
     * lvOther, lv2, lvOther} gives one red and one yellow, so the red image is shown. Only
     * all-neutral input shows the plain outline.
     */
    private void setCenterCarColor(int[] severity_levels) {
        int num_red = 0, num_yellow = 0;
        for (int color : severity_levels) {
            if (color == lv2) {
                num_red++;
            } else if (color == lv1) {
                num_yellow++;
            }
        }

        if (num_yellow == 0 && num_red == 0) {
            imgCenter.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.car_outline));
        } else if (num_red > 0) {
            imgCenter.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_carsplashscreenred));
        } else {
            imgCenter.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_carsplashscreenyellow));
        }
    }

    /**
     * The icon setters share one rule: lv1 gives the yellow icon, lv2 the red icon, and any other
     * value the blue icon.
     */
    private void setCvControlIcon(int colorSeverity) {
        if (colorSeverity == lv1) {
            cvControl.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_controlyellow));
        } else if (colorSeverity == lv2) {
            cvControl.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_controlred));
        } else {
            cvControl.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_controlblue));
        }
    }

    private void setCvPowerTrainIcon(int colorSeverity) {
        if (colorSeverity == lv1) {
            cvPowerTrain.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_powertrainyellow));
        } else if (colorSeverity == lv2) {
            cvPowerTrain.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_powertrainred));
        } else {
            cvPowerTrain.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_powertrainblue));
        }
    }

    private void setCvElectronicIcon(int colorSeverity) {
        if (colorSeverity == lv1) {
            cvElectronic.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_batteryyellow));
        } else if (colorSeverity == lv2) {
            cvElectronic.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_batteryred));
        } else {
            cvElectronic.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_batteryblue));
        }
    }

    private void setCvEmission(int colorSeverity) {
        if (colorSeverity == lv1) {
            cvEmission.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_emissionyellow));
        } else if (colorSeverity == lv2) {
            cvEmission.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_emissionred));
        } else {
            cvEmission.setCenterImage(getActivity().getResources().getDrawable(R.drawable.icon_emissionblue));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop limits the @Subscribe handlers below to the
        // time the fragment is started.
        DBMainBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        DBMainBus.getInstance().unregister(this);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView, so a saved array replaces the one initData has just built.
        if (savedInstanceState != null) {
            alert_list = savedInstanceState.getStringArray(ALERT_LIST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving alert_list keeps the colour names available after the fragment is recreated.
        outState.putStringArray(ALERT_LIST, alert_list);
    }

    /**
     * page selects which category the details activity opens, and alert_list gives it every
     * category's colour.
     */
    private void GotoCarStatusActivity(int page) {
        Intent intent = new Intent(getActivity(), DBCarStatusDetailsActivity.class);
        intent.putExtra(PAGE, page);
        intent.putExtra(ALERT_LIST, alert_list);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The page numbers 0 to 4 follow the same order as the entries in alert_list.
        switch (view.getId()) {
            case R.id.cvControl:
                GotoCarStatusActivity(0);
                break;
            case R.id.cvPowerTrain:
                GotoCarStatusActivity(1);
                break;
            case R.id.cvElectronic:
                GotoCarStatusActivity(2);
                break;
            case R.id.cvEmission:
                GotoCarStatusActivity(3);
                break;
            case R.id.cvPIDs:
                GotoCarStatusActivity(4);
                break;
        }
    }


    /**
     * Any change of car profile rebuilds the whole dashboard for the newly selected profile.
     */
    @Subscribe
    public void CarProfileChangedLisntener(DBCarProfileChanged event) {

        initData();
    }

    @Subscribe
    public void onZaltelorDeviceConnectionChanged(DBZaltelorDeviceConnectionChanged deviceConnectionChanged){
        // Only the RECEIVING_REALTIME_DATA status triggers a refresh; all other connection
        // statuses are ignored.
        switch (deviceConnectionChanged.getConnectionStatus()) {
            case DBConnectionStatus.RECEIVING_REALTIME_DATA:
                initData();
                break;

            default:
                break;
        }


    }
    @Subscribe
    public void onRefreshUIRequest(DBRefreshUIRequest event) {
        // The request is handled only when it targets this fragment. The >= test also accepts any
        // status numbered above RECEIVING_REALTIME_DATA.
        if (event.getUINumber() == DBRefreshUIRequest.CAR_STATUS_FRAGMENT) {
            if (DBDataManager.getInstance().getZaltelorDeviceConnectionStatus() >= DBConnectionStatus.RECEIVING_REALTIME_DATA) {
                initData();
            }
        }


    }
    @Subscribe
    public void onRefreshDtcStateChanged(DBRefreshDTCStateChanged event) {
        // Only state value 5 triggers a refresh; every other state is ignored.
        switch (event.getState()) {
            case 5:
                initData();
                break;
        }
    }
}
