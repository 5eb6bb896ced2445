/*
 * Supplies a three-page pager of badge fragments and creates a fresh fragment for a page each time
 * the pager asks for one.
 */
package pritedor.herzberg.com.pedometer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

class BadgesPagerAdapter extends FragmentStatePagerAdapter {


    BadgesPagerAdapter(FragmentManager fragMan){
        super(fragMan);
    }


    @Override
    public Fragment getItem(int position) {
        // Positions 0, 1 and 2 map to willpower, consistency and elite badges; any other position
        // leaves this null.
        Fragment fragment = null;
        switch(position) {
            case 0:
                fragment = new WillpowerBadgesFragment();
                break;
            case 1:
                fragment = new ConsistencyBadgesFragment();
                break;
            case 2:
                fragment = new EliteBadgesFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // pages are always recreated
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; a higher count would hand the pager a null fragment.
        return 3;
    }

}
