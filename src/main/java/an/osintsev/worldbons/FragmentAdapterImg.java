/*
 * Shows two images of one item, the reverse first and then the obverse, as swipeable pages with
 * tabs. Their URLs come from intent extras. The inner adapter creates a FragmentImg for each page,
 * and TabLayoutMediator labels the tabs in the same order. An img_number extra of 1 opens the
 * second page.
 */
package an.osintsev.worldbons;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class FragmentAdapterImg extends AppCompatActivity {
    ViewPager2 pager;
    FragmentStateAdapter pagerAdapter;
    String str_revers ="";
    String str_avers ="";
    /**
     * Page to open first, where only the value 1 changes anything. A missing extra or any other
     * value leaves the pager on page 0.
     */
    Integer pageNumber =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_img);
        str_revers = getIntent().getStringExtra("an.osintsev.worldbons.img_revers");
        str_avers = getIntent().getStringExtra("an.osintsev.worldbons.img_avers");
        pageNumber = getIntent().getIntExtra("an.osintsev.worldbons.img_number", 0);
        pager = findViewById (R.id.pager);
        // open the avers page once the pager is laid out
        if (pageNumber == 1){
            // Posting also delays the call until after setAdapter below, because at this point the
            // pager has no adapter and no items.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.setCurrentItem(1);
                }
            });
        }
        pagerAdapter = new FragmentAdapterImg.MyFragmentPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Position 0 is labelled revers and every other position avers, which matches the
                // URL order chosen in createFragment.
                tab.setText(position==0?getResources().getString(R.string.revers):getResources().getString(R.string.avers));
            }
        }).attach();
    }

    private class MyFragmentPagerAdapter extends FragmentStateAdapter {
        public MyFragmentPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment (int position){
            // A missing extra passes a null URL, which FragmentImg shows as its error image.
            return FragmentImg.newInstance(position == 0?str_revers: str_avers);
        }
        @Override
        public int getItemCount () {
            // The count is fixed at two pages, one per side.
            return 2;
        }
    }
}
