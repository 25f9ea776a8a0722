/*
 * Animated three-step progress header with a shared title, where each step has an oval, a number
 * label and a tick. mStep remembers the drawn step across calls. setStepImmediately snaps every
 * view to a step, and onCreateView uses it to redraw that step when the view is rebuilt.
 * setInitialState resets to a "no step" value of -1, and updateToStep then animates from the old
 * step to the new one.
 */
package io.zaltelor.zaltelor.features.walkthrough;

import android.animation.Animator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import io.zaltelor.zaltelor.R;

public class DBWalkthroughStepIndicatorFragment extends Fragment
{
    private static final String LOG_TAG = DBWalkthroughStepIndicatorFragment.class.getSimpleName();

    private String[] mTitles;
    private TextView mTitleTextView;
    private ImageView[] mOvalImageViews = new ImageView[3];
    private ImageView[] mRingImageViews = new ImageView[3];
    private TextView[] mStepTextViews = new TextView[3];
    private ImageView[] mTickImageViews = new ImageView[3];

    /**
     * Last step drawn; -1 after setInitialState means no step has been reached yet.
     */
    private int mStep = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mTitles = new String[]{getString(R.string.db_wt_step_title_0), getString(R.string.db_wt_step_title_1), getString(R.string.db_wt_step_title_2)};

        View rootView = inflater.inflate(R.layout.walkthrough_step_indicator_fragment, container, false);
        mTitleTextView = (TextView) rootView.findViewById(R.id.wt_step_title_textview);

        mOvalImageViews[0] = (ImageView) rootView.findViewById(R.id.wt_step_oval_0);
        mOvalImageViews[1] = (ImageView) rootView.findViewById(R.id.wt_step_oval_1);
        mOvalImageViews[2] = (ImageView) rootView.findViewById(R.id.wt_step_oval_2);

        mRingImageViews[0] = (ImageView) rootView.findViewById(R.id.wt_step_ring_0);
        mRingImageViews[1] = (ImageView) rootView.findViewById(R.id.wt_step_ring_1);
        mRingImageViews[2] = (ImageView) rootView.findViewById(R.id.wt_step_ring_2);

        mStepTextViews[0] = (TextView) rootView.findViewById(R.id.wt_step_num_0);
        mStepTextViews[1] = (TextView) rootView.findViewById(R.id.wt_step_num_1);
        mStepTextViews[2] = (TextView) rootView.findViewById(R.id.wt_step_num_2);

        mTickImageViews[0] = (ImageView) rootView.findViewById(R.id.wt_step_tick_0);
        mTickImageViews[1] = (ImageView) rootView.findViewById(R.id.wt_step_tick_1);
        mTickImageViews[2] = (ImageView) rootView.findViewById(R.id.wt_step_tick_2);

        // Redraws the remembered step instantly, without animation, whenever the view is created
        // again.
        setStepImmediately(mStep);

        return rootView;
    }

    /**
     * Needs the view to exist, since it changes the views directly. Setting -1 makes the next
     * updateToStep(0) take the path that grows oval 0 and whitens its number.
     */
    public void setInitialState()
    {
        mStep = -1;
        mTitleTextView.setText("");
        for (int i = 0; i <= 2; i++) {
            mOvalImageViews[i].setScaleX(0f);
            mOvalImageViews[i].setScaleY(0f);
            mStepTextViews[i].setScaleX(1f);
            mStepTextViews[i].setScaleY(1f);
            mStepTextViews[i].setTextColor(getResources().getColor(R.color.db_wt_step_grey));
            mTickImageViews[i].setScaleX(0f);
            mTickImageViews[i].setScaleY(0f);
        }
    }

    /**
     * Steps before the given one show the oval and tick with the number shrunk away. The given
     * step shows its oval and a white number. Later steps show only a grey number. A step outside
     * 0..2 blanks the title: -1 draws every step as pending, and 3 draws all three as done.
     */
    public void setStepImmediately(int step)
    {
        mStep = step;

        if (step >= 0 && step < mTitles.length) {
            mTitleTextView.setText(mTitles[step]);
        } else {
            mTitleTextView.setText("");
        }

        for (int i = 0; i <= 2; i++) {
            if (i < step) {
                mOvalImageViews[i].setScaleX(1f);
                mOvalImageViews[i].setScaleY(1f);
                mStepTextViews[i].setScaleX(0f);
                mStepTextViews[i].setScaleY(0f);
                mTickImageViews[i].setScaleX(1f);
                mTickImageViews[i].setScaleY(1f);
            } else if (i == step) {
                mOvalImageViews[i].setScaleX(1f);
                mOvalImageViews[i].setScaleY(1f);
                mStepTextViews[i].setScaleX(1f);
                mStepTextViews[i].setScaleY(1f);
                mStepTextViews[i].setTextColor(getResources().getColor(R.color.white));
                mTickImageViews[i].setScaleX(0f);
                mTickImageViews[i].setScaleY(0f);
            } else {
                mOvalImageViews[i].setScaleX(0f);
                mOvalImageViews[i].setScaleY(0f);
                mStepTextViews[i].setScaleX(1f);
                mStepTextViews[i].setScaleY(1f);
                mStepTextViews[i].setTextColor(getResources().getColor(R.color.db_wt_step_grey));
                mTickImageViews[i].setScaleX(0f);
                mTickImageViews[i].setScaleY(0f);
            }
        }
    }

    /**
     * A changed step must lie in 0..2, because mTitles[step] is read right away. Each loop handles
     * one kind of change. Going from 0 to 1 ticks step 0, grows oval 1 and whitens its number.
     * Going back from 2 to 1 restores number 1, removes its tick and greys number 2. Going from -1
     * to 0 only grows oval 0 and whitens its number.
     */
    public void updateToStep(int step)
    {
        int oldStep = mStep;
        mStep = step;

        // Scale changes take 250 ms; fades take half of that to go out and half to come back, so a
        // fade-swap lasts the same total time.
        final int totalDuration = 250;

        if (step != oldStep) {
            // The title for this call's step is captured now in the listener's extra array, so the
            // fade-out ends by showing that title.
            mTitleTextView.animate().setDuration(totalDuration / 2).setInterpolator(new AccelerateInterpolator()).alpha(0f).setListener(new ViewAnimatorListener(mTitleTextView, new String[] {mTitles[step]})
            {
                @Override
                public void onAnimationEnd(Animator animator)
                {
                    ((TextView) view).setText(extra[0]);
                    // The listener must be cleared because a ViewPropertyAnimator keeps its
                    // listener for later animations; without this, the end of the fade-in would
                    // run this handler again.
                    view.animate().setDuration(totalDuration / 2).setInterpolator(new DecelerateInterpolator()).alpha(1f).setListener(null);
                }
            });
        }

        // Steps now before the current one that were not already done: the number shrinks and the
        // tick grows.
        for (int i = 0; i < step; i++) {
            if (i >= oldStep) {
                mStepTextViews[i].animate().setDuration(totalDuration).setInterpolator(new AccelerateInterpolator()).scaleX(0f).scaleY(0f);
                mTickImageViews[i].animate().setDuration(totalDuration).setInterpolator(new DecelerateInterpolator()).scaleX(1f).scaleY(1f);
            }
        }

        // When moving backwards, steps that were done but no longer are: the number comes back and
        // the tick shrinks.
        for (int i = step; i < oldStep; i++) {
            mStepTextViews[i].animate().setDuration(totalDuration).setInterpolator(new DecelerateInterpolator()).scaleX(1f).scaleY(1f);
            mTickImageViews[i].animate().setDuration(totalDuration).setInterpolator(new AccelerateInterpolator()).scaleX(0f).scaleY(0f);
        }

        // Newly reached steps up to and including the current one: the oval grows, and the number
        // fades out, turns white and fades back in.
        for (int i = oldStep + 1; i <= step; i++) {
            mOvalImageViews[i].animate().setDuration(totalDuration).setInterpolator(new DecelerateInterpolator()).scaleX(1f).scaleY(1f);
            mStepTextViews[i].animate().setDuration(totalDuration / 2).setInterpolator(new AccelerateInterpolator()).alpha(0f).setListener(new ViewAnimatorListener(mStepTextViews[i])
            {
                @Override
                public void onAnimationEnd(Animator animator)
                {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                    view.animate().setDuration(totalDuration / 2).setInterpolator(new DecelerateInterpolator()).alpha(1f).setListener(null);
                }
            });
        }

        // Ovals after the current step shrink even if they are already hidden; only steps the old
        // position had reached get their number greyed again.
        for (int i = step + 1; i < mOvalImageViews.length; i++) {
            mOvalImageViews[i].animate().setDuration(totalDuration).setInterpolator(new AccelerateInterpolator()).scaleX(0f).scaleY(0f);
            if (oldStep >= i) {
                mStepTextViews[i].animate().setDuration(totalDuration / 2).setInterpolator(new AccelerateInterpolator()).alpha(0f).setListener(new ViewAnimatorListener(mStepTextViews[i])
                {
                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        ((TextView) view).setTextColor(getResources().getColor(R.color.db_wt_step_grey));
                        view.animate().setDuration(totalDuration / 2).setInterpolator(new DecelerateInterpolator()).alpha(1f).setListener(null);
                    }
                });
            }
        }
    }

    /**
     * Animator listener with empty callbacks that holds a view and optional strings, so the
     * anonymous subclasses above override only onAnimationEnd and read those fields there.
     */
    class ViewAnimatorListener implements Animator.AnimatorListener
    {
        protected View view;
        protected String[] extra;
        public ViewAnimatorListener(View view) {
            this.view = view;
        }
        public ViewAnimatorListener(View view, String[] extra) {
            this.view = view;
            this.extra = extra;
        }
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {

        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };
}
