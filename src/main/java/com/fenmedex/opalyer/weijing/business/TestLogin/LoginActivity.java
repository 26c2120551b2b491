/*
 * Builds its layout in code, with two text fields and a button in a vertical LinearLayout. A click
 * hands the fields' current text to login, which calls loginRealName on a new thread and passes
 * only its boolean back to the UI thread, where the toast and the cache update happen.
 */
package com.fenmedex.opalyer.weijing.business.TestLogin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenmedex.opalyer.weijing.Data.Login.DLogin;
import com.fenmedex.opalyer.weijing.MyApplication;
import com.fenmedex.opalyer.weijing.Root.ToastUtil;

/**
 * Sign-in with user name and password through DLogin.loginRealName; a success is kept in the
 * login cache and closes the screen.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText userNameEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        userNameEdit = new EditText(this);
        userNameEdit.setHint("用户名");
        passwordEdit = new EditText(this);
        passwordEdit.setHint("密码");
        // The password variation masks the typed characters and needs TYPE_CLASS_TEXT as its
        // class.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time, so an empty field is sent as an empty string.
                login(userNameEdit.getText().toString(), passwordEdit.getText().toString());
            }
        });
        root.addView(userNameEdit);
        root.addView(passwordEdit);
        root.addView(loginButton);
        setContentView(root);
    }

    private void login(final String userName, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // MyApplication.appUtility must already be set here, and the same DLogin is both
                // the receiver and the first argument of loginRealName.
                final DLogin login = MyApplication.appUtility.login;
                final boolean ok = login.loginRealName(login, userName, password, null, "", "");
                // Toasts and finish touch the screen, so they go through runOnUiThread instead of
                // running on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            // isLogin is set before writeCache, so the written cache holds the
                            // logged-in state.
                            login.isLogin = true;
                            login.writeCache();
                            ToastUtil.showToast(LoginActivity.this, "登录成功");
                            finish();
                        } else {
                            ToastUtil.showToast(LoginActivity.this, "登录失败");
                        }
                    }
                });
            }
        }).start();
    }
}
