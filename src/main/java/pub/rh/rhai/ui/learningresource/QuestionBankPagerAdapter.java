/*
 * Supplies the three ViewPager2 pages, each a QuestionBankListFragment for one bank type: position
 * 0 is chapters, 1 is real exams and 2 is AI practice.
 */
package pub.rh.rhai.ui.learningresource;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class QuestionBankPagerAdapter extends FragmentStateAdapter {

    public QuestionBankPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return QuestionBankListFragment.newInstance("CHAPTER");
            case 1:
                return QuestionBankListFragment.newInstance("REAL_EXAM");
            case 2:
                return QuestionBankListFragment.newInstance("AI_PRACTICE");
            // Any position outside 0 to 2 falls back to the chapter list.
            default:
                return QuestionBankListFragment.newInstance("CHAPTER");
        }
    }

    @Override
    public int getItemCount() {
        // Must match the cases above; a larger count would repeat the chapter page.
        return 3;
    }
}
