/*
 * Shows a doctor's profile and lets the avatar be replaced. initData loads a Doctor through
 * DoctorLoader and fills the label views. Tapping the avatar opens the photo picker in avatar mode
 * with upload turned on. When the picker returns, onActivityResult shows the new image and saves
 * its location in the session store under "userAvatar".
 */
package com.zenvator.humanities.ui.center;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.model.Doctor;
import com.zenvator.humanities.doctor.DoctorLoader;
import com.zenvator.photopicker.PickMode;
import com.zenvator.photopicker.intent.PhotoPickerIntent;
import com.zenvator.widget.CircleImageView;
import com.zenvator.widget.LabelTextView;

import app.request.HttpRequestTask;
import app.util.BitmapUtils;

import java.util.ArrayList;

public class MyProfileActivity extends BaseActivity {

    private CircleImageView avatarImage;
    private LabelTextView nameView, genderView, birthdayView, cityView, hospitalView, departmentView, titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected void initViews() {
        setTitleResWithBack(R.string.my_profile, true);
        avatarImage = findViewById(R.id.avatar_image);
        nameView = findViewById(R.id.name_view);
        genderView = findViewById(R.id.gender_view);
        birthdayView = findViewById(R.id.birthday_view);
        cityView = findViewById(R.id.city_view);
        hospitalView = findViewById(R.id.hospital_view);
        departmentView = findViewById(R.id.department_view);
        titleView = findViewById(R.id.title_view);
    }

    @Override
    protected void initData() {
        HttpRequestTask<Doctor> profileRequest = new DoctorLoader(this);
        profileRequest.setResultListener(new HttpRequestTask.ResultListener<Doctor>() {
            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
            }

            @Override
            public void onSuccess(String sysTime, String msg, Doctor result) {
                // A null result leaves every view as it was and shows no message.
                if (result != null) {
                    // With no avatar URL, an empty path is loaded with ic_avatar_default. With a
                    // URL, ic_avatar_default2 is used as the fallback instead.
                    if (TextUtils.isEmpty(result.getAvatar())) {
                        BitmapUtils.loadImage(avatarImage, "", R.drawable.ic_avatar_default);
                    } else {
                        BitmapUtils.loadImage(avatarImage, result.getAvatar(), R.drawable.ic_avatar_default2);
                    }
                    nameView.setText(result.getDoctorName());
                    genderView.setText(result.getGender());
                    birthdayView.setText(result.getBirthday());
                    // The city is always set to this fixed literal; it is not read from the
                    // result.
                    cityView.setText("北京");
                    hospitalView.setText(result.getHospitalName());
                    departmentView.setText(result.getDepartName());
                    titleView.setText(result.getDoctorTitleName());
                }
            }
        });
        profileRequest.executeWithDialog(true);
    }

    @Override
    protected void setListeners() {
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPickerIntent intent = new PhotoPickerIntent(v.getContext());
                intent.setPickMode(PickMode.AVATAR);
                // The picker uploads the chosen photo to this relative path itself, and returns
                // the result in the intent read by onActivityResult.
                intent.setUploadUrl("doctor/upload/doctorPortraitPicture");
                intent.setNeedUpload(true);
                // onActivityResult does not compare the request code, so any RESULT_OK result that
                // carries data is read as a picker result.
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && data != null) {
            // Entry 1 of the "select_result" list is read as the uploaded URL and entry 2 as the
            // local path, so the list must hold at least three entries.
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            String url = photos.get(1);
            String localPath = photos.get(2);
            BitmapUtils.loadImageWithDefault(avatarImage, url, localPath);
            // The session keeps the URL when there is one, and the local path otherwise. For
            // example, an empty URL with "/sdcard/a.jpg" stores "/sdcard/a.jpg".
            getSessionStore().putString("userAvatar", TextUtils.isEmpty(url) ? localPath : url);
        }
    }
}
