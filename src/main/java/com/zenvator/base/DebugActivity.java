/*
 * Debug screen for choosing server endpoints, which are stored as strings in UserConfig. initData
 * fills three text fields from the stored values and puts a built-in default in any field whose
 * stored value is empty. The OK button saves the edited fields, the two preset buttons write a
 * fixed set of URLs, and every click closes the screen. resetToDefaultEnvironment lets other code
 * apply the release preset without opening the activity.
 */
package com.zenvator.base;

import android.view.View;
import android.widget.EditText;

import app.userconfig.UserConfig;

import com.zenvator.library.R;

public class DebugActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The preset applied by resetToDefaultEnvironment.
     */
    public static final ServerEnvironment DEFAULT_ENVIRONMENT = ServerEnvironment.RELEASE;

    private EditText imIpEdit;
    private EditText imFtpEdit;
    private EditText ipPortEdit;
    private View outTestButton;
    private View releaseButton;
    private View okButton;

    @Override
    protected boolean isLoginRequired() {
        // Opens without a stored userId, so it can be used before login.
        return false;
    }

    @Override
    protected void setListeners() {
        outTestButton.setOnClickListener(this);
        releaseButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_debug;
    }

    @Override
    protected void initData() {
        String im_ip = getSessionStore().getString("im_ip");
        // Each of the three keys falls back to its own default when the stored value is empty. The
        // default only fills the field and is not saved until OK is pressed.
        if (im_ip.equals("")) {
            im_ip = "192.168.1.120";
        }
        imIpEdit.setText(im_ip);
        String php_ip = getSessionStore().getString("im_ftp");
        if (php_ip.equals("")) {
            php_ip = "192.168.1.35";
        }
        imFtpEdit.setText(php_ip);
        String ip_port = getSessionStore().getString("ip_port");
        if (ip_port.equals("")) {
            ip_port = "api-bak.service.example";
        }
        ipPortEdit.setText(ip_port);
    }

    @Override
    protected void initViews() {
        setTitleWithBack("Debug", true);
        imIpEdit = findViewById(R.id.debug_et_im_ip);
        imFtpEdit = findViewById(R.id.debug_et_im_php_ip);
        ipPortEdit = findViewById(R.id.debug_et_ip_port);
        outTestButton = findViewById(R.id.btn_out_test);
        releaseButton = findViewById(R.id.btn_release);
        okButton = findViewById(R.id.bt_ok);
    }

    public static void resetToDefaultEnvironment() {
        applyEnvironment(DEFAULT_ENVIRONMENT);
    }

    @Override
    public void onClick(View v) {
        if (v == outTestButton) {
            applyEnvironment(ServerEnvironment.OUT_TEST);
        } else if (v == releaseButton) {
            applyEnvironment(ServerEnvironment.RELEASE);
        } else if (v == okButton) {
            // Text is trimmed before saving. An empty field is saved as an empty string, so its
            // default appears again the next time the screen opens.
            String im = imIpEdit.getText().toString().trim();
            String ftp = imFtpEdit.getText().toString().trim();
            String port = ipPortEdit.getText().toString().trim();
            UserConfig config = getSessionStore();

            config.putString("im_ip", im);
            config.putString("im_ftp", ftp);
            config.putString("ip_port", port);
        }
        // Runs after any button, whichever branch was taken.
        DebugActivity.this.finish();
    }

    private static void applyEnvironment(ServerEnvironment env) {
        // Uses UserConfig.getInstance directly instead of the activity's store, so it works from
        // the static path with no activity.
        UserConfig config = UserConfig.getInstance();
        switch (env) {
            // Each preset writes ip_port, user_port and user_security_port, and leaves im_ip and
            // im_ftp as they were.
            case OUT_TEST:
                config.putString("ip_port", "https://test-api.service.example/");
                config.putString("user_port", "https://test-passport.service.example/");
                config.putString("user_security_port", "https://test-security.service.example/");
                break;
            case RELEASE:
                config.putString("ip_port", "https://api.service.example/");
                config.putString("user_port", "https://passport.service.example/passport/");
                config.putString("user_security_port", "https://security.service.example/security/");
                break;
        }
    }

    private enum ServerEnvironment {
        OUT_TEST, RELEASE
    }
}
