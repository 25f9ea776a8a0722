package io.zaltelor.zaltelor.features.walkthrough;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.zaltelor.zaltelor.R;

/**
 * Lists the FAQ questions. Tapping one shows its answer in a DBFaqDetailFragment, in the same
 * container and on the back stack.
 */
public class DBFaqListFragment extends Fragment {

    private String[] mQuestions;
    private String[] mAnswers;

    public DBFaqListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.faq_list_fragment, container, false);

        // The two arrays pair up by index.
        mQuestions = getResources().getStringArray(R.array.db_faq_questions);
        mAnswers = getResources().getStringArray(R.array.db_faq_answers);

        ListView listView = (ListView) rootView.findViewById(R.id.faq_listview);
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, mQuestions));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFaqDetail(position);
            }
        });

        return rootView;
    }

    private void showFaqDetail(int position) {
        DBFaqDetailFragment detailFragment = new DBFaqDetailFragment();
        // Must be set before the commit builds the detail view.
        detailFragment.setFaqTitle(mQuestions[position]);
        detailFragment.setFaqDetail(mAnswers[position]);

        // getId() is the container this list was placed in.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_right)
                .replace(getId(), detailFragment)
                .addToBackStack(null)
                .commit();
    }
}
