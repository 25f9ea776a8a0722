/*
 * Walkthrough step with a single confirm button that sends the hosting walkthrough activity on to
 * the plug-in page; it reports itself as step 0.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.zaltelor.zaltelor.R;

public class DBWalkthroughStartEngineFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    private static final String LOG_TAG = DBWalkthroughStartEngineFragment.class.getSimpleName();

	private Button mConfirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.walkthrough_start_engine_fragment, container, false);
		mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
		mConfirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				confirmClicked();
			}
		});

		return rootView;
	}

	@Override
	public int stepNum()
	{
		// Zero-based step number; 0 is the lowest of the values returned by the step fragments
		// here.
		return 0;
	}

    /**
     * Casts getActivity() directly, so the fragment must be hosted by a DBWalkthroughActivity, or
     * the tap throws a ClassCastException.
     */
    void confirmClicked()
    {
        ((DBWalkthroughActivity) getActivity()).goToPage(DBWalkthroughActivity.DBWalkthroughPageName.PLUG_IN);
    }
}
