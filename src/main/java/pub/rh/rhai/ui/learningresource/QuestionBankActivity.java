/*
 * Hosts the question-bank screen: a toolbar whose up arrow closes the activity, and a ViewPager2
 * whose pages come from QuestionBankPagerAdapter, with TabLayoutMediator naming each tab from
 * TAB_TITLES by page position. The adapter must be set before attach(), because the mediator
 * builds its tabs from the adapter's pages and fails when there is no adapter.
 */
package pub.rh.rhai.ui.learningresource;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import pub.rh.rhai.R;

/**
 * 题库练习主页面
 * Three tabs over QuestionBankPagerAdapter: chapter practice, real exams and AI practice.
 */
public class QuestionBankActivity extends AppCompatActivity {

    /** In the page order of QuestionBankPagerAdapter: CHAPTER, REAL_EXAM, AI_PRACTICE. */
    private static final String[] TAB_TITLES = {"章节练习", "真题模考", "AI刷题"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("题库练习");
        }
        toolbar.setNavigationOnClickListener(v -> finish());

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager2 viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new QuestionBankPagerAdapter(this));
        // The position indexes TAB_TITLES directly, so the adapter may not have more pages than
        // there are titles.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setText(TAB_TITLES[position])).attach();
    }
}
