/*
 * Wires three tab captions to a three-page ViewPager and publishes the pager and the captions in
 * static fields, which the pages and the tests use to read or switch the current page.
 */
package talnelor.passmax;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

// The launcher activity: the tab captions above a pager of the List, Record and Settings pages
public class MainActivity extends AppCompatActivity {

    /**
     * Reassigned on every onCreate, so they refer to the newest activity's views, as after a lock
     * starts the activity again.
     */
    public static ViewPager viewPager;
    public static TextView listTab;
    public static TextView recordTab;
    public static TextView settingsTab;
    public static TextView otherTab;
    public static TextView infoTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listTab = findViewById(R.id.tvTabList);
        recordTab = findViewById(R.id.tvTabRecord);
        settingsTab = findViewById(R.id.tvTabSettings);
        otherTab = findViewById(R.id.tvTabOther);
        infoTab = findViewById(R.id.tvTabInfo);
        viewPager = findViewById(R.id.viewPager);
        //The pages reach into each other's views, so all three are created at start, in order.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the List page, 1 the Record page, and every other position the
                // Settings page; getCount limits positions to 0 through 2.
                switch (position) {
                    case 0:
                        return new VaultFragment();
                    case 1:
                        return new AddEntryFragment();
                    default:
                        return new SettingsFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        showPageOnClick(listTab, 0);
        showPageOnClick(recordTab, 1);
        showPageOnClick(settingsTab, 2);
    }

    /**
     * page is final so the anonymous listener can capture it, letting each caption jump straight
     * to its page index.
     */
    private void showPageOnClick(TextView tab, final int page) {
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(page);
            }
        });
    }
}
