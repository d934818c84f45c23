// Stand-in for the Android Wear support library's confirmation screen, for local runs and tests: not the real library.
// It shows a mark for the animation type with the message under it, and finishes after a second.
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

public class ConfirmationActivity extends Activity {
    public static final String EXTRA_MESSAGE = "android.support.wearable.activity.extra.MESSAGE";
    public static final String EXTRA_ANIMATION_TYPE = "android.support.wearable.activity.extra.ANIMATION_TYPE";
    public static final int SUCCESS_ANIMATION = 1;
    public static final int OPEN_ON_PHONE_ANIMATION = 2;
    public static final int FAILURE_ANIMATION = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_ANIMATION_TYPE, SUCCESS_ANIMATION);
        // A text mark replaces the library's animation for each type.
        String mark = type == FAILURE_ANIMATION ? "\u2717" : type == OPEN_ON_PHONE_ANIMATION ? "\u2197" : "\u2713";
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(message == null || message.isEmpty() ? mark : mark + "\n" + message);
        setContentView(view);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }
}
