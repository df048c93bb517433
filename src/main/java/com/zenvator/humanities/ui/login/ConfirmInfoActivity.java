/*
 * Lets the user confirm or complete their doctor, hospital and department details and send them to
 * the server before moving on. initViews binds the title button and text views, and initData fills
 * them from the launching intent, keeping hospitalId and departId for the request. Tapping the
 * department row opens SearchDepartActivity, and request 1 in onActivityResult replaces the shown
 * name and departId together. A successful submit uses needBindMobile to choose its next step: it
 * either opens MobilePasswordActivity (request 2, whose RESULT_OK closes this screen too) or
 * closes at once.
 */
package com.zenvator.humanities.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Department;
import com.zenvator.humanities.model.Doctor;
import com.zenvator.humanities.binding.DoctorCompleteLoader;
import app.request.HttpRequestTask;

import java.util.List;

/**
 * 确认／完善信息
 */
public class ConfirmInfoActivity extends BaseActivity {

    /**
     * Shows the doctor from the "doctorBean" extra. A department, the bean's or a picked one, must
     * show before submitting. On success it either goes on to bind a mobile number or returns
     * RESULT_OK to the caller.
     */
    private TextView confirmButton;
    private TextView userCodeText;
    private TextView doctorNameText;
    private TextView hospitalNameText;

    private LinearLayout departLayout;
    private TextView departNameText;

    /**
     * hospitalId and departId are the values DoctorCompleteLoader receives. Both can stay null
     * when no bean was passed and no department was picked.
     */
    private String hospitalId;
    private String departId;
    /**
     * Read once in initData from need_bind_mobile, defaulting to false. It decides what a
     * successful submit does.
     */
    private boolean needBindMobile;

    /**
     * These views are written here, so initViews must already have bound them. Without a bean,
     * hospitalId stays null and the texts keep their layout values. departId comes with the bean's
     * department name, so the shown department is the one sent.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        Doctor bean = (Doctor) intent.getSerializableExtra("doctorBean");
        needBindMobile = intent.getBooleanExtra("need_bind_mobile", false);
        // The user code comes from the session store under userCode, not from the bean, so it is
        // shown even when no bean was passed.
        userCodeText.setText(getSessionStore().getString("userCode"));

        if (bean != null) {
            doctorNameText.setText(bean.getDoctorName());
            hospitalNameText.setText(bean.getHospitalName());
            departNameText.setText(bean.getDepartName());
            hospitalId = bean.getHospitalId();
            departId = bean.getDepartId();
        }
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.title_confirm_info, true);

        // The shared title bar's right-hand button is reused as the submit button, so it is made
        // visible and relabelled here.
        confirmButton = findViewById(R.id.titleButton);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.btn_done);

        userCodeText = findViewById(R.id.userCodeText);

        doctorNameText = findViewById(R.id.doctorNameText);
        hospitalNameText = findViewById(R.id.hospitalNameText);

        // The whole department row is the click target, not only the name text.
        departLayout = findViewById(R.id.layout_depart);
        departNameText = findViewById(R.id.departNameText);
    }

    @Override
    protected void setListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the shown department name is checked. departId is the bean's or that of a
                // pick from SearchDepartActivity (request 1).
                String departName = departNameText.getText().toString();
                if (departName.trim().length() == 0) {
                    showShortToast(R.string.toast_depart_hint);
                    return;
                }

                // A new loader is built on each click, so each tap that passes the check sends its
                // own request.
                DoctorCompleteLoader loader = new DoctorCompleteLoader(ConfirmInfoActivity.this);
                String doctorName = doctorNameText.getText().toString();
                // The doctor name is read back from the text view, so it is the bean's name, or
                // the layout value when no bean came.
                loader.setDoctorInfo(doctorName, hospitalId, departId);
                loader.setResultListener(new HttpRequestTask.ResultListener<List<Department>>() {
                    @Override
                    public void onFailure(String sysTime, String msg, int failureCode) {
                        // A failure only shows the server message and leaves the screen open, so
                        // the user can submit again.
                        showShortToast(msg);
                    }

                    @Override
                    public void onSuccess(String sysTime, String msg, List<Department> result) {
                        if (needBindMobile) {
                            Intent intent = new Intent(ConfirmInfoActivity.this, MobilePasswordActivity.class);
                            intent.putExtra("type", "bind_mobile");
                            // Request code 2 routes the binding screen's result to
                            // onActivityResult, where RESULT_OK closes this screen.
                            startActivityForResult(intent, 2);
                        } else {
                            // The caller learns of success only through RESULT_OK; no data is
                            // attached.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });

                loader.executeWithDialog(true);
            }
        });

        departLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmInfoActivity.this, SearchDepartActivity.class);
                // The search screen receives the current hospitalId, which is null when no bean
                // was passed.
                intent.putExtra("hospitalId", hospitalId);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of either screen, leaves the fields
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The picked department arrives as a serialized Department under DepartBean. Its
                // id and name are updated together.
                Department departBean = (Department) data.getSerializableExtra("DepartBean");
                departId = departBean.getId();
                departNameText.setText(departBean.getDepartName());
            } else if (requestCode == 2) {
                // After a successful mobile binding, the success is passed on to this screen's
                // caller.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected boolean isLoginRequired() {
        // LoginActivity opens this screen during login, so the base class must not require a
        // logged-in user.
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_confirm_info;
    }
}
