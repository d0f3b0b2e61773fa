/*
 * Gives every screen a shared look and shared UI helpers. onCreate requests an overlaying action
 * bar, replaces its title with a custom view, makes the status bar translucent on KitKat and
 * later, and tints the system bars. Subclasses call setActionBarTitle after setContentView,
 * showStatusMessage to flash a coloured status line for three seconds, and showModalView to lay a
 * full-window dialog over their content. Each modal button calls one of three
 * onModal...ButtonClick hooks, passing the modal's image resource id so that a subclass can tell
 * which dialog was answered. The hooks do nothing here.
 */
package com.valderix.dictacorder;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valderix.memomailer.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, so this call comes
        // ahead of super.onCreate and any setContentView. Overlay mode lets the layout extend
        // underneath the action bar.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        // With a theme that has no action bar this is null; setup is skipped, and
        // setActionBarTitle also does nothing later.
        if (supportActionBar != null) {
            setupActionBar(supportActionBar);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Paints the areas behind the status and navigation bars with the same statusBarColor,
        // which matters once the status bar is translucent.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.statusBarColor));
        tintManager.setNavigationBarTintColor(getResources().getColor(R.color.statusBarColor));
    }

    private void setupActionBar(ActionBar actionBar) {
        // On KitKat and later the status bar is translucent and actionBarColor is used; older
        // versions get actionBarWithBackgroundColor instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarColor)));
        } else  {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionBarWithBackgroundColor)));
        }
        // The custom layout supplies the tv_title view that setActionBarTitle writes. The default
        // title is hidden so that only this view shows.
        actionBar.setCustomView(R.layout.action_bar_title);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.btn_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }


    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags as
     * they were; setAttributes applies the change to the window.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            // Depends on the custom view that setupActionBar installed; the action_bar_title
            // layout must contain a view with id tv_title.
            TextView tv_title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_title);
            tv_title.setText(title);
        }
    }

    protected void showStatusMessage(boolean success, String message) {
        // Looked up in the current layout each time; on a screen whose layout has no tv_status,
        // the whole call does nothing.
        final TextView tv_status = (TextView) findViewById(R.id.tv_status);
        if (tv_status != null) {
            tv_status.setText(message);
            // success picks blue text and the blue icon, otherwise red text and the red icon,
            // shown at the start of the line.
            if (success) {
                tv_status.setTextColor(getResources().getColor(R.color.blue));
                tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_blue, 0, 0, 0);
            } else {
                tv_status.setTextColor(getResources().getColor(R.color.red));
                tv_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_red, 0, 0, 0);
            }
            setViewShown(true, tv_status);
            // Runs for 3000 ms with ticks every 1000 ms that do nothing; only onFinish matters,
            // and it fades the status line out three seconds after it appeared.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    setViewShown(false, tv_status);
                }
            }.start();
        }
    }

    /**
     * Starts the fade animation and then sets the final visibility. GONE also removes the view
     * from the layout, so the space it took closes up.
     */
    private void setViewShown(boolean shown, View view) {
        if (shown) {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
            view.setVisibility(View.VISIBLE);
        } else {
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Inflated with no parent, so addContentView supplies its layout params. Passing null for the
     * third label hides that button, and the other two are always shown.
     */
    protected void showModalView(final int drawableResId, String text, String buttonOneText, String buttonTwoText, String buttonThreeText) {
        final View modalView = getLayoutInflater().inflate(R.layout.view_modal, null);
        ImageView iv_image = (ImageView) modalView.findViewById(R.id.iv_image);
        TextView tv_text = (TextView) modalView.findViewById(R.id.tv_text);
        Button btn_one = (Button) modalView.findViewById(R.id.btn_one);
        Button btn_two = (Button) modalView.findViewById(R.id.btn_two);
        Button btn_three = (Button) modalView.findViewById(R.id.btn_three);
        iv_image.setImageResource(drawableResId);
        tv_text.setText(text);
        btn_one.setText(buttonOneText);
        btn_two.setText(buttonTwoText);
        if (buttonThreeText != null) {
            btn_three.setText(buttonThreeText);
        } else {
            btn_three.setVisibility(View.GONE);
        }

        btn_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs first, while the modal is still attached; the modal is
                // then removed from whatever parent addContentView gave it.
                onModalOneButtonClick(drawableResId);
                ViewGroup parent = (ViewGroup) modalView.getParent();
                parent.removeView(modalView);
            }
        });
        btn_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModalTwoButtonClick(drawableResId);
                ViewGroup parent = (ViewGroup) modalView.getParent();
                parent.removeView(modalView);
            }
        });
        btn_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModalThreeButtonClick(drawableResId);
                ViewGroup parent = (ViewGroup) modalView.getParent();
                parent.removeView(modalView);
            }
        });
        // addContentView adds the modal next to the existing content, and MATCH_PARENT in both
        // directions makes it cover the whole window on top of it.
        getWindow().addContentView(modalView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * An empty default, so a subclass overrides only the buttons it needs and switches on
     * drawableResId to find the dialog that was shown.
     */
    protected void onModalOneButtonClick(int drawableResId) {
    }

    protected void onModalTwoButtonClick(int drawableResId) {
    }

    protected void onModalThreeButtonClick(int drawableResId) {
    }
}
