/*
 * Inflates the home layout, gives its pager two fixed pages, and wires four tab views. The first
 * two tabs switch pages inside the pager, and the other two start their own activities. The pager
 * is held in a public field set in onCreateView, so it is null before the view exists.
 */
package dictionary.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dictionaryenglishindonesian.translateindonesiantoenglish.R;
import com.eltefen.indonesiantoenglishdictionary.activity.PronunciationActivity;
import com.eltefen.indonesiantoenglishdictionary.activity.SpellCheckActivity;

/**
 * The home pager: the translator on page 0 and the learn page on page 1, with tabs for them and
 * for the spell checker and pronunciation screens.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    public ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.home_pager);
        // This adapter calls setUserVisibleHint on the page that shows.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for a position that has no fragment yet.
                // It keeps created pages in the child fragment manager, so each new instance is
                // reused after that.
                return position == 0 ? TranslatorFragment.newInstance() : LearnFragment.newInstance();
            }
        });
        // Each id must exist in fragment_home_pager, or findViewById returns null and
        // setOnClickListener throws.
        for (int tab : new int[]{R.id.tab_translator, R.id.tab_learn, R.id.tab_spell_check, R.id.tab_pronunciation}) {
            rootView.findViewById(tab).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View tab) {
        switch (tab.getId()) {
            case R.id.tab_translator:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab_learn:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab_spell_check:
                // getContext is null once the fragment is detached. Both activity tabs rely on the
                // fragment still being attached when clicked.
                startActivity(new Intent(getContext(), SpellCheckActivity.class));
                break;
            case R.id.tab_pronunciation:
                startActivity(new Intent(getContext(), PronunciationActivity.class));
                break;
        }
    }
}
