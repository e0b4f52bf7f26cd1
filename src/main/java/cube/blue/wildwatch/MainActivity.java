/*
 * Hosts three tabbed pages in a ViewPager, with the TabLayout taking its labels from the adapter's
 * page titles.
 */
package cube.blue.wildwatch;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import cube.blue.wildwatch.fragment.AddFragment;
import cube.blue.wildwatch.fragment.AlertFragment;
import cube.blue.wildwatch.fragment.AnaliticsFragment;

/**
 * The main screen: report a sighting, the alerts around and their statistics, as three tabs.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The array's length sets the page count, and each entry labels the page at the same index.
     * Its order must therefore match the cases in getItem.
     */
    private static final String[] TITLES = {"Add", "Alerts", "Analytics"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 and 1 have explicit cases, and every other position falls to the
                // default. Adding a title without adding a case gives another analytics page.
                switch (position) {
                    case 0:
                        return new AddFragment();
                    case 1:
                        return new AlertFragment();
                    default:
                        return new AnaliticsFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Builds one tab per page from the adapter's titles and keeps tab selection and page
        // swipes in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
