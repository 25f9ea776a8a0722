/*
 * First page of the walkthrough, reported as step 0: it inflates the plug-in layout and, when
 * confirm is tapped, asks the hosting DBWalkthroughActivity to switch to the DOUBLE_BEEP countdown
 * page.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.zaltelor.zaltelor.R;

public class DBWalkthroughPluginFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment {

    private Button mConfirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.walkthrough_plug_fragment,
                                         container, false);
        mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) { confirmClicked(); }
        });

        return rootView;
    }

    /**
     * The host activity is reached by casting getActivity(), so this fragment assumes it is shown
     * inside DBWalkthroughActivity.
     */
    void    confirmClicked()
    {
        ((DBWalkthroughActivity)getActivity()).goToPage(DBWalkthroughActivity.DBWalkthroughPageName.DOUBLE_BEEP);
    }

    @Override
    public int stepNum() { return 0; }
}
