/*
 * Backs the station list, reading count and items from the list given to the constructor. Each row
 * shows the station image through Picasso, a collect tag, the name, the address, and three energy
 * figures from the Station at that position. The three public constants are string keys offered to
 * other code; this class does not read them itself.
 */
package com.lanmevia.solarsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StationListAdapter extends BaseAdapter {

    /**
     * Shared key names, each marked by its trailing comment, for passing a station's id, share
     * flag or name between screens.
     */
    public final static String STATION_ID = "station_id";  //电站ID
    public final static String SHARE_STATION = "share_station";  //电站分享
    public final static String STATION_NAME = "station_name";  //电站名称

    private LayoutInflater mInflater;
    private List<Station> mStationList;
    private Context mContext;

    public StationListAdapter(Context mContext, List<Station> mStationList) {
        this.mContext = mContext;
        this.mStationList = mStationList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mStationList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // Only fresh rows are inflated; recycled ones keep item_station and are refilled below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_station, parent, false);
        }

        ImageView mImageView = ViewHolder.get(convertView, R.id.imageView);
        TextView mName = ViewHolder.get(convertView, R.id.name);
        TextView mCity = ViewHolder.get(convertView, R.id.address);
        TextView mTodayPower = ViewHolder.get(convertView, R.id.today_power);
        TextView mCurrentPower = ViewHolder.get(convertView, R.id.current_power);
        TextView mEnergy = ViewHolder.get(convertView, R.id.total_energy);
        ImageView mImgPlantTag = ViewHolder.get(convertView, R.id.plant_tag);

        Station station = mStationList.get(position);

        // With a URL, Picasso loads it into the view and shows station_default on failure. Without
        // one, any pending request on this reused ImageView is cancelled first, so a late load for
        // an earlier station cannot replace the default image.
        if (station.imagUrls != null) {
            Picasso.with(mContext)
                    .load(station.imagUrls)
                    .error(R.mipmap.station_default)
                    .into(mImageView);
        } else {
            Picasso.with(mContext).cancelRequest(mImageView);
            mImageView.setImageResource(R.mipmap.station_default);
        }

        // Both branches set visibility, so a recycled row never keeps the tag of a collected
        // station.
        if (station.isCollect)
            mImgPlantTag.setVisibility(View.VISIBLE);
        else
            mImgPlantTag.setVisibility(View.GONE);
        mName.setText(station.stationName);
        mCity.setText(station.address);
        // The energy and power text comes formatted from the Station through its context-taking
        // getters.
        mTodayPower.setText(station.getDayEnergy(mContext));
        mCurrentPower.setText(station.getCurrentPower(mContext));
        mEnergy.setText(station.getTotalEnergy(mContext));
        return convertView;
    }
}
