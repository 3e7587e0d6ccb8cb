/*
 * Opens the GF500-3000W remote-control screen: onCreate sets the layout, then setupView adds the
 * toolbar and fills the list with a GF500_3000WRemoteAdapter whose rows send remote commands.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf500_3000w.adapter.GF500_3000WRemoteAdapter;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 远程努力端口
 */
public class GF500_3000WRemoteActivity extends EBaseActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before setupView runs, because the adapter uses it to load row labels and to
        // show its confirmation dialogs.
        mContext = this;
        setContentView(R.layout.activity_gf500_3000w_remote);
        setupView();
    }

    /**
     * 初始化信息
     */
    private void setupView() {
        setupToolBar();

        GF500_3000WRemoteAdapter mAdapter = new GF500_3000WRemoteAdapter(mContext);
        ListView mListview = (ListView) findViewById(R.id.fragment_listview);
        if (null != mListview)
            mListview.setAdapter(mAdapter);

    }
}
