/*
 * Shows this inverter's live values in four read-only lists: system, PV, inverter and alarm
 * history. onCreateView builds each list with one blank row per name from its string array and
 * loads fault names from the function02 element of the device XML document. Between onStart and
 * onStop, a Runnable posted on the root view rebuilds every list from the current device's
 * fSignal04 map, notifies each adapter and posts itself again. The Runnable reads mView and the
 * value lists, so it must run only after onCreateView has set them up.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KWarnAdapter;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.solar.SolarDeviceFactory;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.util.view.ListViewExpanded;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * EA1_5K实时数据：系统、PV、逆变器信息及历史告警
 *
 */
public class EA1_5KRealtimeFragment extends Fragment {
    private Context context;
    private View mView;

    private RealTimeDataAdapter mSystemAdapter;
    private List<String> mSystemValueList;

    private RealTimeDataAdapter mPvAdapter;
    private List<String> mPvValueList;

    private RealTimeDataAdapter mInverterAdapter;
    private List<String> mInverterValueList;

    private EA1_5KWarnAdapter mAlertAdapter;
    private List<String> mAlertValueList;
    /**
     * Fault names from function02, indexed by fault code.
     */
    private List<String> funtionList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea1_5k_realtime, container, false);
        // context is taken from the host activity before setupView because every init method
        // builds its adapter and header with it.
        context = getActivity();
        setupView();

        return mView;
    }

    private void setupView() {
        initSystemList();
        initPVList();
        initInverterList();
        initAlertList();

        String language = DeviceManager.getInstance().getLanguage();
        // The document is chosen by the language DeviceManager reports, so fault names follow that
        // language.
        Document function02Doc = SolarDeviceFactory.getDocument(context, "east", "ea1_5ktlsi", language);

        Element function02 = function02Doc.getRootElement().element("function02");
        Iterator iterator = function02.elementIterator();
        funtionList = new ArrayList<>();
        // This placeholder at index 0 makes child n of function02 map to code n; for example, code
        // 3 shows the third child's text.
        funtionList.add("0");
        // Children are read in document order, so their order in the XML sets each fault code.
        while (iterator.hasNext()) {
            Element data = (Element) iterator.next();
            String value = data.getText();
            funtionList.add(value);
        }

    }

    /**
     * pv 信息
     */
    private void initPVList() {
        ListView mPvListView = mView.findViewById(R.id.fragment_parameters_pv);


        String[] aPvNames = getResources().getStringArray(R.array
                .ea1_5ktlsi_realtime_pv);

        // One empty string per name gives the adapter a row for every label before the first
        // refresh.
        mPvValueList = new ArrayList<>(aPvNames.length);
        for (int i = 0; i < aPvNames.length; i++) {
            mPvValueList.add("");
        }
        mPvAdapter = new RealTimeDataAdapter(context, mPvValueList, aPvNames);

        mPvListView.addHeaderView(HeaderView.listHeaderView(context, mPvListView, context.getResources().getString(R
                .string.fragment_pv)));

        mPvListView.setAdapter(mPvAdapter);
        mPvListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mPvListView);

    }

    /**
     * 系统信息
     */
    private void initSystemList() {
        ListView mSystemListView = mView.findViewById(R.id.fragment_parameters_sy);

        String[] aSystemNames = getResources().getStringArray(R.array
                .ea1_5ktlsi_realtime_system);
        mSystemValueList = new ArrayList<>(aSystemNames.length);
        for (int i = 0; i < aSystemNames.length; i++) {
            mSystemValueList.add("");
        }

        mSystemAdapter = new RealTimeDataAdapter(context, mSystemValueList, aSystemNames);

        mSystemListView.addHeaderView(HeaderView.listHeaderView(context, mSystemListView, context.getResources().getString(R
                .string.fragment_system)));


        mSystemListView.setAdapter(mSystemAdapter);
        mSystemListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mSystemListView);
    }

    /**
     * 逆变器信息
     */
    private void initInverterList() {
        ListView mInverterListView = mView.findViewById(R.id.fragment_parameters_inv);

        String[] aInverterNames = getResources().getStringArray(R.array
                .ea1_5ktlsi_realtime_inverter);
        mInverterValueList = new ArrayList<>(aInverterNames.length);
        for (int i = 0; i < aInverterNames.length; i++) {
            mInverterValueList.add("");
        }

        mInverterAdapter = new RealTimeDataAdapter(context, mInverterValueList, aInverterNames);

        mInverterListView.addHeaderView(HeaderView.listHeaderView(context, mInverterListView,
                context.getResources().getString(R.string.fragment_inverter)));


        mInverterListView.setAdapter(mInverterAdapter);
        mInverterListView.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(mInverterListView);
    }

    /**
     * 历史告警
     */
    private void initAlertList() {
        ListViewExpanded mAlertListView = mView.findViewById(R.id.fragment_parameters_alert);

        String[] aAlertNames = getResources().getStringArray(R.array
                .ea1_5ktlsi_realtime_alert);
        mAlertValueList = new ArrayList<>(aAlertNames.length);
        for (int i = 0; i < aAlertNames.length; i++) {
            mAlertValueList.add("");
        }
        mAlertListView.addHeaderView(HeaderView.listHeaderView(context, mAlertListView,
                context.getResources().getString(R
                        .string.fragment_history_alarm)));

        mAlertAdapter = new EA1_5KWarnAdapter(context, mAlertValueList, aAlertNames);
        mAlertListView.setAdapter(mAlertAdapter);
        mAlertListView.setEnabled(false);
    }

    /**
     * Each run rebuilds all four lists from scratch, so row counts come only from what is added
     * here: twelve system rows, six PV rows, two inverter rows and twenty-four alarm rows.
     */
    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {

            SolarDevice solarInfo = DeviceManager.getInstance().getDevice();
            Map<Integer, SolarSignalAnalog> fSignal04 = solarInfo.fSignal04;
            mSystemValueList.clear();
            int i;
            // Signals 6 to 13 give the first eight system rows, each as value and unit separated
            // by a space.
            for (i = 6; i <= 13; i++) {
                mSystemValueList.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }

            mSystemValueList.add(fSignal04.get(16).val + " " + fSignal04.get(16).unit);
            mSystemValueList.add(fSignal04.get(17).val + " " + fSignal04.get(17).unit);
            // Signal 19 is shown without a unit.
            mSystemValueList.add(fSignal04.get(19).val);

            // Signal 26's val must be plain integer text for parseInt. Values below 0x100 are
            // shown as they are; larger ones keep only the low four bits, so 0x123 (291) shows as
            // 3.
            int code26 = Integer.parseInt(fSignal04.get(26).val);
            if (code26 < 0x100) {
                mSystemValueList.add(fSignal04.get(26).val);
            } else {
                code26 = code26 & 0xF;
                mSystemValueList.add(code26 + "");
            }

            mSystemAdapter.notifyDataSetChanged();

            mPvValueList.clear();
            // Signals 0 to 5 fill the PV rows in order.
            for (i = 0; i <= 5; i++) {
                mPvValueList.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }
            mPvAdapter.notifyDataSetChanged();

            mInverterValueList.clear();
            mInverterValueList.add(fSignal04.get(22).val + " " + fSignal04.get(22).unit);
            mInverterValueList.add(fSignal04.get(24).val + " " + fSignal04.get(24).unit);

            mInverterAdapter.notifyDataSetChanged();

            mAlertValueList.clear();
            // even signals hold a fault code, shown by its function02 name when known
            for (i = 0x60; i <= 0x77; i++) {
                if (i % 2 == 0) {
                    // The code must be integer text. Codes below funtionList's size show the XML
                    // name; with ten names the size is eleven, so a code of 12 falls back to the
                    // raw text.
                    int index = Integer.parseInt(fSignal04.get(i).val);
                    if (index < funtionList.size()) {
                        mAlertValueList.add(funtionList.get(index));
                    } else {
                        mAlertValueList.add(fSignal04.get(i).val);
                    }
                } else {
                    // Odd signals are shown as raw text.
                    mAlertValueList.add(fSignal04.get(i).val);
                }

            }

            mAlertAdapter.notifyDataSetChanged();
            // Reposting itself keeps the refresh going every four seconds until onStop removes the
            // callback.
            mView.postDelayed(this, 4000);
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs three seconds after the fragment starts; later ones follow every
        // four seconds.
        mView.postDelayed(SolarRefreshData, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the pending Runnable ends the self-reposting loop, so the lists get no updates
        // while the fragment is stopped.
        mView.removeCallbacks(SolarRefreshData);
    }

}
