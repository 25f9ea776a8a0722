/*
 * Walkthrough step with two buttons, each forwarding its tap to the hosting walkthrough activity.
 * Confirm moves on to the car-profile creation page, and the other button leaves the page sequence
 * for the profile list page.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.zaltelor.zaltelor.R;

public class DBWalkthroughProfileExistFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    private Button mConfirmButton;
    private Button mExceptionButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.walkthrough_profile_exist_fragment, container, false);

        mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                confirmClicked();
            }
        });
        mExceptionButton = (Button) rootView.findViewById(R.id.db_wt_button_exception);
        mExceptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                exceptionClicked();
            }
        });

        return rootView;
    }

    @Override
    public int stepNum()
    {
        // Zero-based step number handed to the base class; the speed unit step returns the same 2.
        return 2;
    }

    void confirmClicked()
    {
        getWalkthroughActivity().goToPage(DBWalkthroughActivity.DBWalkthroughPageName.CREATE_CAR_PROFILE);
    }

    void exceptionClicked()
    {
        // Shows the profile list through the activity rather than going to a named walkthrough
        // page.
        getWalkthroughActivity().showProfileListPage();
    }
}
