/*
 * Collects make, model, year and nickname for a new car profile as walkthrough step 2. The confirm
 * button is enabled only while make and model are both non-empty; this is rechecked on resume and
 * after every edit of those two fields. Confirming copies all four fields into the activity's
 * shared profile info and moves on to the engine page.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import io.zaltelor.zaltelor.R;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity.DBWalkthroughPageName;
import io.zaltelor.zaltelor.features.walkthrough.DBWalkthroughActivity.DBWalkthroughStepFragment;
import io.zaltelor.zaltelor.model.DBWalkthroughProfileInfo;

public class DBWalkthroughCreateProfileFragment extends DBWalkthroughStepFragment {

    private Button mConfirmButton;
    private EditText mMakeEditText;
    private EditText mModelEditText;
    private EditText mYearEditText;
    private EditText mNicknameEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
                inflater.inflate(R.layout.walkthrough_create_profile_fragment, container, false);

        // Comparing against the cached field first means a watcher is attached only when the view
        // differs from the one already held, so the same EditText never gets two watchers.
        if (mMakeEditText != rootView.findViewById(R.id.profile_make_edittext)) {
            mMakeEditText = (EditText)rootView.findViewById(R.id.profile_make_edittext);
            mMakeEditText.addTextChangedListener(new CreateProfileTextWatcher());
        }

        if (mModelEditText != rootView.findViewById(R.id.profile_model_edittext)) {
            mModelEditText = (EditText)rootView.findViewById(R.id.profile_model_edittext);
            mModelEditText.addTextChangedListener(new CreateProfileTextWatcher());
        }

        // Year and nickname get no watcher because they do not affect the confirm button and may
        // be left empty.
        if (mYearEditText != rootView.findViewById(R.id.profile_year_edittext)) {
            mYearEditText = (EditText)rootView.findViewById(R.id.profile_year_edittext);
        }

        if (mNicknameEditText != rootView.findViewById(R.id.profile_nickname_edittext)) {
            mNicknameEditText = (EditText)rootView.findViewById(R.id.profile_nickname_edittext);
        }

        mConfirmButton = (Button) rootView.findViewById(R.id.db_wt_button_confirm);
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmClicked();
            }
        });

        return rootView;
    }

    @Override
    public int stepNum() {
        return 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the button state for whatever text the fields hold when the page becomes visible,
        // including a freshly inflated empty form.
        checkToEnableConfirmButton();
    }

    /**
     * Attached to the make and model fields; only afterTextChanged acts, re-evaluating the button
     * after each edit.
     */
    class CreateProfileTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkToEnableConfirmButton();
        }
    }

    /**
     * Example: make "A" with an empty model gives a non-clickable button at 0.3 alpha; typing one
     * character into model makes it clickable at full alpha. Year and nickname play no part.
     */
    private void checkToEnableConfirmButton() {

        if (mMakeEditText.getText().length() > 0
                && mModelEditText.getText().length() > 0) {

            mConfirmButton.setClickable(true);
            mConfirmButton.setAlpha(1.0f);

        } else {
            mConfirmButton.setClickable(false);
            mConfirmButton.setAlpha(0.3f);
        }
    }

    /**
     * Year is stored as raw text, possibly empty. All four values go into the shared profileInfo
     * before navigating, so later pages and profile creation can read them.
     */
    void confirmClicked() {
        DBWalkthroughProfileInfo profileInfo = getWalkthroughProfileInfo();
        profileInfo.setMake(mMakeEditText.getText().toString());
        profileInfo.setModel(mModelEditText.getText().toString());
        profileInfo.setYear(mYearEditText.getText().toString());
        profileInfo.setNickName(mNicknameEditText.getText().toString());

        getWalkthroughActivity().goToPage(DBWalkthroughPageName.ENGINE);
    }
}
