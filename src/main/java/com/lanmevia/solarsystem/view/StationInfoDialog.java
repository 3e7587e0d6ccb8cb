/*
 * Shows a summary of one station in an untitled dialog at the bottom of the screen, and opens the
 * station's detail screen when its station view is tapped. onCreate styles the window and inflates
 * the layout. setupData then fills the text fields from the Station given to the constructor. When
 * the station is null, the fields keep their layout text and the tap does nothing. Total energy
 * switches from kWh to MWh above 1000.
 */
package com.lanmevia.solarsystem.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.activity.PlantActivity;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.ViewHolder;

import java.util.Locale;

public class StationInfoDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mLayoutPointInfo;

    private Station station;

    private Context mContext;

    public StationInfoDialog(Context context, Station station) {
        super(context);
        this.station = station;
        this.mContext = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setWindowAnimations(R.style.bottom_dialog);
            // Setting the dim amount to zero leaves the content behind the dialog undimmed.
            getWindow().setDimAmount(0.0f);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // mLayoutPointInfo is still null here, so the layout is inflated with no parent.
            mLayoutPointInfo = (LinearLayout) inflater.inflate(R.layout.dialog_station_info, mLayoutPointInfo, false);
            setContentView(mLayoutPointInfo);

            // This runs after setContentView so the window spans the full width and wraps its
            // content height.
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        }
        setupData();

    }

    private void setupData() {

        // Taps on the station view go to onClick, which opens the detail screen.
        mLayoutPointInfo.findViewById(R.id.station).setOnClickListener(this);

        TextView mName, mTodayPower, mTotalEnergy, mAddress, mUpdateTime;

        mName = (TextView) ViewHolder.get(mLayoutPointInfo, R.id.name);
        mTodayPower = (TextView) ViewHolder.get(mLayoutPointInfo, R.id.today_energy);
        mTotalEnergy = (TextView) ViewHolder.get(mLayoutPointInfo, R.id.total_energy);
        mAddress = (TextView) ViewHolder.get(mLayoutPointInfo, R.id.address);
        mUpdateTime = (TextView) ViewHolder.get(mLayoutPointInfo, R.id.updatetime);


        if (station != null) {

            mName.setText(station.stationName);


            // Locale.CHINA makes the decimal separator a dot. For example, 12.3 becomes
            // "12.30kWh".
            mTodayPower.setText(mContext.getString(R.string.get_today_energy) + String.format(Locale.CHINA, "%.2f", station.dayEnergy) + "kWh");

            // For example, 2500 shows as "2.50MWh". Exactly 1000 stays "1000.00kWh", because the
            // test is strictly greater.
            if (station.totalEnergy > 1000) {
                mTotalEnergy.setText(mContext.getString(R.string.get_total_energy) + String.format(Locale.CHINA, "%.2f", (station.totalEnergy / 1000)) + "MWh");
            } else {
                mTotalEnergy.setText(mContext.getString(R.string.get_total_energy) + String.format(Locale.CHINA, "%.2f", station.totalEnergy) + "kWh");
            }

            // Province, city and address are joined with no separators.
            mAddress.setText(mContext.getString(R.string.get_address) + station.provinceName + station.cityName + station.address);

            String time = mContext.getString(R.string.latest_update_time) + station.lastUpdateTime;
            mUpdateTime.setText(time);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.station:
                // When the station is null, the tap does nothing and the dialog stays open.
                if (station != null) {
                    // Closes the dialog before PlantActivity opens. PlantActivity gets the id, name
                    // and shared flag under the "station_id", "station_name" and "share_station"
                    // keys.
                    dismiss();
                    Intent intent = new Intent(mContext, PlantActivity.class);
                    intent.putExtra("station_id", station.id);
                    intent.putExtra("station_name", station.stationName);
                    intent.putExtra("share_station", station.isCollect);
                    // The activity is started from the dialog's own context.
                    getContext().startActivity(intent);
                }
            default:

                break;
        }
    }
}
