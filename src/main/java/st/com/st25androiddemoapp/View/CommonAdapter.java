/*
 * Supplies the pager's pages by position and their titles from TITLES. The page count is
 * TITLES.length, so the switch cases and TITLES must stay in the same order. Any position from 6
 * upward falls to the default case and gets the factory configuration page.
 */
package st.com.st25androiddemoapp.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import st.com.st25androiddemoapp.Activity.MainActivity;
import st.com.st25androiddemoapp.Fragment.CurrentDataFragment;
import st.com.st25androiddemoapp.Fragment.FactoryConfigurationFragment;
import st.com.st25androiddemoapp.Fragment.HistoryFragment;
import st.com.st25androiddemoapp.Fragment.ParaSetFragment;
import st.com.st25androiddemoapp.Fragment.PasswordFragment;
import st.com.st25androiddemoapp.Fragment.ProgramUploadFragment;
import st.com.st25androiddemoapp.Fragment.RapidConfigFragment;
import st.com.st25androiddemoapp.R;

/**
 * The main screen's seven pages, in tab order.
 */
public class CommonAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.Title_CurrentData, R.string.Title_Parameters,
            R.string.Title_Password, R.string.Title_History, R.string.Title_RapidConfig,
            R.string.Title_ProgramUpload, R.string.Title_FactoryConfig};

    public CommonAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CurrentDataFragment();
            case 1:
                return new ParaSetFragment();
            case 2:
                return new PasswordFragment();
            case 3:
                return new HistoryFragment();
            case 4:
                return new RapidConfigFragment();
            case 5:
                return new ProgramUploadFragment();
            default:
                return new FactoryConfigurationFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Depends on MainActivity.GetInstance() returning a live activity to resolve the string.
        return MainActivity.GetInstance().getString(TITLES[position]);
    }
}
