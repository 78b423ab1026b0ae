/*
 * Hosts the guide animation and reveals a close button once the animation reports that it has
 * finished. The button starts visible only if the view already marks itself finished; otherwise it
 * waits for an AnimateFinishEvent on the EventBus. The animation is paused and resumed with the
 * activity, while the bus registration lasts from onCreate to onDestroy, so the finish event still
 * reaches a paused guide.
 */
package com.drabenix.wearminilauncher.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.core.bus.AnimateFinishEvent;
import com.drabenix.wearminilauncher.ui.view.UserGuideAnimationView;

import de.greenrobot.event.EventBus;

/**
 * First-launch guide: plays UserGuideAnimationView; once all slide groups have been shown the
 * "got it" button appears and closes the guide.
 */
public class UserGuideActivity extends BaseActionBarActivity {

    private UserGuideAnimationView mGuideView;
    private View mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        mGuideView = (UserGuideAnimationView) findViewById(R.id.user_guide_view);
        mDoneButton = findViewById(R.id.user_guide_done);
        mDoneButton.setVisibility(mGuideView.mIsAnimateFinish ? View.VISIBLE : View.INVISIBLE);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGuideView.setPaused(false);
    }

    @Override
    protected void onPause() {
        mGuideView.setPaused(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, which allows changing the button's visibility
     * directly.
     */
    public void onEventMainThread(AnimateFinishEvent event) {
        mDoneButton.setVisibility(View.VISIBLE);
    }
}
