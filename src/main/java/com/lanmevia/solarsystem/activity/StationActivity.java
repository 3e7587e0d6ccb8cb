package com.lanmevia.solarsystem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.adapter.FragmentAdapter;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.fragment.StationListFragment;
import com.lanmevia.solarsystem.fragment.StationMapFragment;
import com.lanmevia.solarsystem.fragment.StationUserFragment;
import com.lanmevia.solarsystem.view.MultipleViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen of remote monitoring after login: the station list, the station map and the account
 * page in a pager, chosen by the tabs below it or by a swipe. The toolbar's add-station action
 * starts the new-station flow at MapActivity. Activity results are not overridden here: the support
 * FragmentActivity hands each result back to the fragment that asked for it, so the station list
 * reloads when PlantActivity returns 156.
 */
public class StationActivity extends BaseActivity implements View.OnClickListener {

    private static final int SELECT_TAB_LIST = 0;
    private static final int SELECT_TAB_MAP = 1;
    private static final int SELECT_TAB_USER = 2;
    /**
     * The list tab starts highlighted by the layout.
     */
    private int mLastChecked = SELECT_TAB_LIST;
    private TextView[] mTexts;
    private MultipleViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        setView();
    }

    private void setView() {
        initToolBar();
        // The first screen of the remote part: there is no screen above it to go up to.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        mTexts = new TextView[3];
        mTexts[SELECT_TAB_LIST] = (TextView) findViewById(R.id.tab_station_list);
        mTexts[SELECT_TAB_MAP] = (TextView) findViewById(R.id.tab_station_map);
        mTexts[SELECT_TAB_USER] = (TextView) findViewById(R.id.tab_station_user);
        for (TextView text : mTexts) {
            text.setOnClickListener(this);
        }

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new StationListFragment());
        fragmentList.add(new StationMapFragment());
        fragmentList.add(new StationUserFragment());
        mPager = (MultipleViewPager) findViewById(R.id.viewpager);
        mPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragmentList));
        // All three pages stay alive, so the map keeps its markers while another tab shows.
        mPager.setOffscreenPageLimit(2);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the page changes by swiping.
                clickChange(position);
            }
        });
    }

    /**
     * Moves the theme colour from the previously selected tab to the new one.
     */
    private void clickChange(int currentCheck) {
        if (currentCheck != mLastChecked) {
            mTexts[currentCheck].setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mTexts[mLastChecked].setTextColor(ContextCompat.getColor(this, R.color.station_button_item_normal));
            mLastChecked = currentCheck;
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.tab_station_list) {
            mPager.setCurrentItem(SELECT_TAB_LIST, true);
        } else if (i == R.id.tab_station_map) {
            mPager.setCurrentItem(SELECT_TAB_MAP, true);
        } else if (i == R.id.tab_station_user) {
            mPager.setCurrentItem(SELECT_TAB_USER, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_station, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_station) {
            // Not for a result: MapActivity then goes on to AddStationActivity with the picked
            // location.
            startActivity(new Intent(this, MapActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
