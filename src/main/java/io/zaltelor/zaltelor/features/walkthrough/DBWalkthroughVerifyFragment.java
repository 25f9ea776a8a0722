/*
 * Walkthrough verification step where the user types a five-character code, one character per box.
 * The confirm button stays dimmed and unclickable until DBDataManager accepts the joined code.
 * Each box's watcher moves focus forward once the box holds a character and back once it is
 * emptied, then re-validates the whole code. Confirming gets or creates the device profile for the
 * unverified device ID. On success it continues to the existing-car-profile page or the
 * car-profile creation page, setting canGoBack to false on the page returned.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.manager.DBCroutonManager;
import io.zaltelor.zaltelor.manager.DBDataManager;
import io.zaltelor.zaltelor.manager.DBFirebaseManager;
import io.zaltelor.zaltelor.orm.DeviceProfile;

public class DBWalkthroughVerifyFragment extends DBWalkthroughActivity.DBWalkthroughStepFragment
{
    private static final String LOG_TAG = DBWalkthroughVerifyFragment.class.getSimpleName();

    /**
     * Index i holds box i, and the watchers and focus helpers use the same index.
     */
    private EditText[] mEditTexts = new EditText[5];
	private Button mConfirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.walkthrough_verify_fragment, container, false);

        mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				confirmClicked();
			}
		});

        // Each box is bound and given a watcher only when the found view differs from the stored
        // one, so a box that is already bound does not get a second watcher.
        if (mEditTexts[0] != rootView.findViewById(R.id.db_wt_verify_input_0)) {
            mEditTexts[0] = (EditText) rootView.findViewById(R.id.db_wt_verify_input_0);
            mEditTexts[0].addTextChangedListener(new VerificationTextWatcher(0));
        }

        if (mEditTexts[1] != rootView.findViewById(R.id.db_wt_verify_input_1)) {
            mEditTexts[1] = (EditText) rootView.findViewById(R.id.db_wt_verify_input_1);
            mEditTexts[1].addTextChangedListener(new VerificationTextWatcher(1));
        }

        if (mEditTexts[2] != rootView.findViewById(R.id.db_wt_verify_input_2)) {
            mEditTexts[2] = (EditText) rootView.findViewById(R.id.db_wt_verify_input_2);
            mEditTexts[2].addTextChangedListener(new VerificationTextWatcher(2));
        }

        if (mEditTexts[3] != rootView.findViewById(R.id.db_wt_verify_input_3)) {
            mEditTexts[3] = (EditText) rootView.findViewById(R.id.db_wt_verify_input_3);
            mEditTexts[3].addTextChangedListener(new VerificationTextWatcher(3));
        }

        if (mEditTexts[4] != rootView.findViewById(R.id.db_wt_verify_input_4)) {
            mEditTexts[4] = (EditText) rootView.findViewById(R.id.db_wt_verify_input_4);
            mEditTexts[4].addTextChangedListener(new VerificationTextWatcher(4));
        }

        // Must come after setOnClickListener, which makes the button clickable; this call makes it
        // unclickable again when the restored text is not a valid code.
        toggleConfirmButton(isDeviceIDVerified());

		return rootView;
	}

	@Override
	public int stepNum()
	{
		return 1;
	}

    void confirmClicked()
    {
        Log.i("Verify Btn", "Clicked");

        if (isDeviceIDVerified()) {
            // The same unverified device ID is used to look up the profile and, on success, is
            // stored as the verification code in the profile info.
            DeviceProfile deviceProfile = DBDataManager.getInstance().getOrCreateDeviceProfile(DBDataManager.getInstance().getUnverifiedDeviceID());
            if (deviceProfile != null) {
                Log.d(LOG_TAG, "has device profile");
                getWalkthroughProfileInfo().setVerificationCode(DBDataManager.getInstance().getUnverifiedDeviceID());
                // If any car profile is saved, the user goes to the page for existing profiles; an
                // empty list goes straight to creating one.
                if (DBDataManager.getInstance().queryAllCarProfile().size() > 0) {
                    getWalkthroughActivity().goToPage(DBWalkthroughActivity.DBWalkthroughPageName.CAR_PROFILE_EXISTS).canGoBack = false;
                } else {
                    getWalkthroughActivity().goToPage(DBWalkthroughActivity.DBWalkthroughPageName.CREATE_CAR_PROFILE).canGoBack = false;
                }
            } else {
                Log.d(LOG_TAG, "cannot create device profile");
                DBCroutonManager.getInstance().showErrorCannotCreateDeviceProfileNoBTConnected();
            }
        }
    }

    private String getVerificationText()
    {
        String retVal = "";
        // Empty boxes add nothing: boxes "A", "B", "", "D", "E" give "ABDE", which
        // isDeviceIDVerified rejects without asking the data manager.
        for (int i = 0; i < mEditTexts.length; i++) {
            retVal += mEditTexts[i].getText();
        }
        return retVal;
    }

    private boolean isDeviceIDVerified()
    {
        boolean checkVerificationCode = false;
        String verificationCode = getVerificationText();
        // Any code that is not exactly five characters is rejected unchecked, so partly filled
        // boxes are never recorded as wrong codes.
        if (verificationCode.length() == 5) {
            Log.i("check for null etVerify", verificationCode);
            checkVerificationCode = DBDataManager.getInstance().checkVerificationCode(verificationCode);
            if (!checkVerificationCode && isResumed()) {
                // A wrong five-character code is recorded when the user enters it. Checks while
                // the view is created or its text restored (e.g. after rotation) record nothing.
                DBFirebaseManager.getInstance().saveIncorrectIDInput(DBDataManager.getInstance().getUnverifiedDeviceID(), verificationCode);
            }
        }
        return checkVerificationCode;
    }

    /**
     * Dims the button to 30% alpha as well as blocking clicks, so the disabled state is visible.
     */
    private void toggleConfirmButton(boolean on)
    {
        if (on) {
            mConfirmButton.setAlpha(1f);
        } else {
            mConfirmButton.setAlpha(0.3f);
        }
        mConfirmButton.setClickable(on);
    }

    class VerificationTextWatcher implements TextWatcher
    {
        int index;

        public VerificationTextWatcher(int index)
        {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            // The last box never moves focus forward and the first never moves back, which keeps i
            // + 1 and i - 1 inside the array. Typing into box 2 moves focus to box 3, and clearing
            // box 2 moves it to box 1.
            if (index < mEditTexts.length - 1) {
                checkTextFillAndFocusNext(index);
            }
            if (index > 0) {
                checkTextEmptyAndFocusPrevious(index);
            }
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Runs after the focus move and revalidates the whole code on every edit in any box.
            toggleConfirmButton(isDeviceIDVerified());
        }
    }

    private void checkTextFillAndFocusNext(int i)
    {
        if (mEditTexts[i].getText().toString().length() == 1) {
            mEditTexts[i + 1].requestFocus();
        }
    }

    private void checkTextEmptyAndFocusPrevious(int i)
    {
        if (mEditTexts[i].getText().toString().length() == 0) {
            mEditTexts[i - 1].requestFocus();
        }
    }
}
