/*
 * Displays a question and its answer, both supplied through two setters.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

/**
 * Shows a single FAQ question with its answer.
 */
public class DBFaqDetailFragment extends Fragment {

    /**
     * Title and detail live in these fields, not in the arguments Bundle. They are kept in the
     * saved state, so a fragment the system recreates shows them again.
     */
    private String mFaqTitle = "";
    private String mFaqDetail = "";

    /**
     * The system recreates fragments through this public no-argument constructor, after which
     * onCreate restores the texts from the saved state.
     */
    public DBFaqDetailFragment() {
    }

    /**
     * Call this before the view is created, because onCreateView reads the fields only once and a
     * later call does not change the shown text.
     */
    public void setFaqTitle(String title) {
        mFaqTitle = title;
    }

    public void setFaqDetail(String detail) {
        mFaqDetail = detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key falls back to an empty string, matching the field defaults.
            mFaqTitle = savedInstanceState.getString("faq_title", "");
            mFaqDetail = savedInstanceState.getString("faq_detail", "");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("faq_title", mFaqTitle);
        outState.putString("faq_detail", mFaqDetail);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here, because the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.faq_detail_fragment, container, false);
        mFaqQuestionTextView = (TextView) rootView.findViewById(R.id.faq_question_textview);
        mFaqQuestionTextView.setText(mFaqTitle);
        mFaqAnswerTextView = (TextView) rootView.findViewById(R.id.faq_answer_textview);
        mFaqAnswerTextView.setText(mFaqDetail);
        return rootView;
    }

    private TextView mFaqQuestionTextView;

    private TextView mFaqAnswerTextView;

}
