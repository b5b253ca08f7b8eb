/*
 * Stand-in for the PullToRefresh library's base view (only an apklib with resources is served, and
 * the app uses a fork). It wraps the real view made by createRefreshableView; there is no pull
 * gesture or header: a pull is what setRefreshing() does, and Mode.DISABLED turns pulling off.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public enum State {
        RESET, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** Children given in XML go into the wrapped view, as with the library. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** There is no elastic pull here, so there is nothing to turn off. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    private boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setRefreshing() {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return;
        }
        setState(State.REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    private void setState(State state) {
        mState = state;
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, state, mMode);
        }
    }
}
