/*
 * Shows the hospitals of one area and returns the one the user taps. initData creates and attaches
 * the adapter, then starts HospitalListLoader with the areaId extra; the success callback replaces
 * the adapter's contents. A tap returns that Hospital under HospitalBean with RESULT_OK and closes
 * the screen.
 */
package com.zenvator.humanities.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.adapter.HospitalAdapter;
import com.zenvator.humanities.model.Hospital;
import com.zenvator.humanities.binding.HospitalListLoader;
import app.request.HttpRequestTask;

import java.util.List;

/**
 * 医院列表
 */
public class HospitalListActivity extends BaseActivity {

    private ListView listView;
    private HospitalAdapter adapter;

    private String areaId;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // areaId is null when the extra is missing, and it is passed to the loader unchanged.
        areaId = intent.getStringExtra("areaId");
        adapter = new HospitalAdapter(this);
        listView.setAdapter(adapter);

        // Loading starts only here, once. A failed request leaves the list empty and shows a
        // toast.
        loadHospitals();
    }

    private void loadHospitals() {
        HospitalListLoader loader = new HospitalListLoader(this);
        loader.setAreaId(areaId);
        loader.setResultListener(new HttpRequestTask.ResultListener<List<Hospital>>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, List<Hospital> result) {
                // Clearing before adding makes the list exactly the latest result instead of
                // appending to earlier rows.
                adapter.clear();
                adapter.addAll(result);
            }
        });

        loader.executeWithDialog(false);
    }

    @Override
    protected void initViews() {
        // Reuses the confirm-info title string.
        setTitleResWithBack(R.string.title_confirm_info, true);

        listView = findViewById(R.id.listView);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // getItemAtPosition reads from the attached adapter, so the tapped position maps
                // to the loaded Hospital.
                Hospital hospital = (Hospital)parent.getItemAtPosition(position);
                intent.putExtra("HospitalBean", hospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_layout;
    }
}
