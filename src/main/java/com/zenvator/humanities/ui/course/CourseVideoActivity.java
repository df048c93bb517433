/*
 * Reads the course id from the intent and asks CourseRequest for the course, showing a dialog
 * while it waits. On success it sets the title and plays the file URL in a VideoView with standard
 * media controls. Playback is stopped when the activity is destroyed.
 */
package com.zenvator.humanities.ui.course;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import app.request.HttpRequestTask;

import com.zenvator.base.BaseActivity;
import com.zenvator.humanities.R;
import com.zenvator.humanities.classroom.CourseRequest;
import com.zenvator.humanities.model.CourseFile;

/**
 * Plays one video course, loaded by the "id" extra, from its file URL.
 */
public class CourseVideoActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_video;
    }

    @Override
    protected void initViews() {
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
    }

    @Override
    protected void initData() {
        // The title stays empty, with a back button, until the course arrives.
        setTitleWithBack("", true);
        CourseRequest request = new CourseRequest(this);
        request.setCourseId(getIntent().getStringExtra("id"));
        request.setResultListener(new HttpRequestTask.ResultListener<CourseFile>() {
            @Override
            public void onSuccess(String sysTime, String msg, CourseFile course) {
                setTitleWithBack(course.getTitle(), true);
                videoView.setVideoURI(Uri.parse(course.getFileUrl()));
                videoView.start();
            }

            @Override
            public void onFailure(String sysTime, String msg, int failureCode) {
                showShortToast(msg);
                // Only failure code 2002 closes the screen; any other failure leaves it open after
                // the toast.
                if (failureCode == 2002) {
                    finish();
                }
            }
        });
        request.executeWithDialog(true);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the player when the screen goes away.
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
