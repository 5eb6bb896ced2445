/*
 * Wraps a single fragment, given at construction, in a one-page pager.
 */
package pritedor.herzberg.com.pedometer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class SingleFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment fragment = null;

    SingleFragmentPagerAdapter(FragmentManager fragMan,Fragment fragmentToShowInPager){
        super(fragMan);
        this.fragment = fragmentToShowInPager;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            // Returns the same stored instance each time instead of building a new one; any other
            // position yields null.
            case 0: return fragment;
            default:return null;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // pages are always recreated
    }

    @Override
    public int getCount() {
        // Pairs with getItem, where only position 0 holds a fragment.
        return 1;
    }


}
