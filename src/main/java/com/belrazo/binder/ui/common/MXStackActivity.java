package com.belrazo.binder.ui.common;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a stack of screen fragments under a bar. The first one is the fragment class named by the
 * extra "primary_fragment_clazz", made with the arguments in "primary_fragment_args" and tagged
 * "primary_fragment_tag" (else its class name); more are pushed on top and Back pops them. Each
 * screen sets the bar up as its {@link SimpleBarConfigurationFactory} says, and hears the bar's
 * clicks as a {@link View.OnClickListener}. "force_fullscreen" hides the status bar.
 */
public class MXStackActivity extends MXActivity implements AlertDialogFragment.OnButtonClickListener {

    /** Sees the touches of the activity before its views do. */
    public interface MxTouchListener {
        boolean onTouchEvent(MotionEvent event);
    }

    private final List<MxTouchListener> mTouchListeners = new ArrayList<>();
    private ViewGroup mBarContainer;
    /** The screen the bar is set up for. */
    private Fragment mBarOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen() || getIntent().getBooleanExtra("force_fullscreen", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!isAutoRotate() && !AndroidUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.mx_stack_activity);
        mBarContainer = (ViewGroup) findViewById(R.id.mx_stack_bar);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f.getId() == R.id.content_frame) {
                    setUpBar(f);
                }
            }
        }, false);
        // A screen shown again when the one pushed over it (kept hidden) is popped sets the bar up again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (top != null && top != mBarOwner && top.getView() != null) {
                    setUpBar(top);
                }
            }
        });
        addPrimaryFragmentToStack(savedInstanceState);
    }

    /**
     * Puts the first screen in. After a recreation the restored stack is kept.
     */
    protected void addPrimaryFragmentToStack(Bundle savedInstanceState) {
        String clazz = getIntent().getStringExtra("primary_fragment_clazz");
        if (savedInstanceState == null && clazz != null) {
            String tag = getIntent().getStringExtra("primary_fragment_tag");
            push(Fragment.instantiate(this, clazz, getIntent().getBundleExtra("primary_fragment_args")),
                    tag != null ? tag : clazz);
        }
    }

    protected boolean isFullScreen() {
        return false;
    }

    /**
     * @return false to keep phones in portrait
     */
    protected boolean isAutoRotate() {
        return false;
    }

    /**
     * Shows the fragment on top of the stack; the first one is the stack's root.
     */
    public void push(Fragment fragment, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        manager.executePendingTransactions();
        boolean root = manager.findFragmentById(R.id.content_frame) == null;
        FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.content_frame, fragment, tag);
        if (!root) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void showDialog(AlertDialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    private void setUpBar(Fragment fragment) {
        mBarOwner = fragment;
        mBarContainer.removeAllViews();
        SimpleBarConfiguration config = fragment instanceof SimpleBarConfigurationFactory
                ? ((SimpleBarConfigurationFactory) fragment).getBarConfiguration(
                getSupportFragmentManager().getBackStackEntryCount() == 0)
                : null;
        if (config == null) {
            return;
        }
        if (config.hasActionsView()) {
            config.setupActionsView(fragment.getView());
            return;
        }
        ActionBarView bar = (ActionBarView) LayoutInflater.from(this).inflate(R.layout.mx_stack_action_bar, mBarContainer, false);
        mBarContainer.addView(bar);
        if (fragment instanceof View.OnClickListener) {
            bar.setOnClickListener((View.OnClickListener) fragment);
        }
        config.configure(bar);
    }

    public void registerMxTouchListener(MxTouchListener listener) {
        if (!mTouchListeners.contains(listener)) {
            mTouchListeners.add(listener);
        }
    }

    public void unRegisterMxTouchListener(MxTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MxTouchListener listener : new ArrayList<>(mTouchListeners)) {
            listener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {
    }
}
