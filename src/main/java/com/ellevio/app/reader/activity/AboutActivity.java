/*
 * Shows the about screen: the app version, an app name painted with a six-color gradient and
 * played through a loaded animation, and two tap targets. Five taps on the version row turn the
 * log-level menu flag off in GlobalData config, and five taps on the logo row turn it on. Each
 * counter goes back to zero when it fires, so another five taps repeat the action. Leaving through
 * the action-bar home button or back goes through exitActivity.
 */
package com.ellevio.app.reader.activity;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevio.app.reader.R;
import com.ellevio.app.reader.data.GlobalData;
import com.ellevio.lib.util.SysUtil;
import com.ellevio.lib.util.diagnotics.ATLog;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    //
    // Constants
    //
    private static final String TAG = AboutActivity.class.getSimpleName();

    public static final int ID = 0x110;

    /**
     * Log level passed to every ATLog.i call in this class.
     */
    private static final int INFO = 0x03;
    /**
     * The check is for equality, so the counter must be reset when it fires or later taps would
     * never match again.
     */
    private static final int MAX_TOUCH_VERSION_COUNT = 5;
    private static final int MAX_TOUCH_LOGO_COUNT = 5;

    //
    // Members
    //
    private volatile int mTouchVersion;
    /**
     * Tap counts since creation or since the last trigger; both are set to 0 in onCreate and
     * changed only in onClick.
     */
    private volatile int mTouchLogo;

    //
    // UIComponents
    //
    TextView txtAppName;




    //
    // Override Activity Events
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.actionbar_back_btn_selector));

        // Counts start over on each creation, so taps made before the activity was recreated are
        // lost.
        mTouchVersion = 0;
        mTouchLogo = 0;

        ((LinearLayout)findViewById(R.id.linear_version)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.linear_logo)).setOnClickListener(this);

        ((TextView)findViewById(R.id.app_version)).setText(SysUtil.getVersion(this));

        txtAppName = (TextView)findViewById(R.id.txt_app_name);
        // The gradient runs from x 0 to the measured width of the current name text and down to
        // the text size, so it spans the text once. CLAMP repeats the edge colors past that, and
        // the null positions spread the six colors evenly.
        Shader sky_gradient = new LinearGradient(0,0, txtAppName.getPaint().measureText(txtAppName.getText().toString()), txtAppName.getTextSize(),
                new int[] {
                        getResources().getColor(R.color.lightblue),
                        getResources().getColor(R.color.skyblue),
                        getResources().getColor(R.color.aquamarine),
                        getResources().getColor(R.color.cyan),
                        getResources().getColor(R.color.deepskyblue),
                        getResources().getColor(R.color.dodperblue),
                }, null,
                Shader.TileMode.CLAMP);
        // Setting the shader on the view's paint makes the name text draw with the gradient
        // instead of its text color.
        txtAppName.getPaint().setShader(sky_gradient);

        Animation anim = AnimationUtils.loadAnimation( getApplicationContext(),R.anim.about_text_animation );
        // The listener only logs start, repeat and end; nothing on the screen depends on it.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ATLog.i(TAG, INFO, "INFO. AnimationListener.$onAnimationStart()");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                ATLog.i(TAG, INFO, "INFO. AnimationListener.onAnimationRepeat()");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ATLog.i(TAG, INFO, "INFO. AnimationListener.onAnimationEnd()");
            }
        });

        txtAppName.startAnimation( anim );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                exitActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.linear_version:

                // For example, the fifth tap makes the count 5, which equals the maximum, so the
                // toast shows, false is stored and the count returns to 0; a sixth tap starts over
                // at 1.
                mTouchVersion++;
                if (mTouchVersion == MAX_TOUCH_VERSION_COUNT) {
                    Toast.makeText(this,"Disable Log Level Menu", Toast.LENGTH_SHORT).show();
                    // Both rows write the same config key, so whichever row reaches five taps last
                    // decides the stored value.
                    GlobalData.putConfig("KEY_DISPLAY_MENU_LOG_LEVEL", false);
                    mTouchVersion = 0;
                }

                break;

            case R.id.linear_logo:

                mTouchLogo++;
                if (mTouchLogo == MAX_TOUCH_LOGO_COUNT) {
                    Toast.makeText(this,"Enable Log Level Menu", Toast.LENGTH_SHORT).show();
                    GlobalData.putConfig("KEY_DISPLAY_MENU_LOG_LEVEL", true);
                    mTouchLogo = 0;
                }

                break;
        }
    }

    //
    // Privates
    //
    private void exitActivity() {
        // Cancels the name view's property animator, then finishes the activity.
        txtAppName.animate().cancel();
        finish();
    }

}
