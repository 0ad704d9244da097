/*
 * Action bar widget (markupartist style), written from its callers: a right-to-left bar with the
 * home/menu button, a title, the current screen's title and one labelled support action.
 */
package com.markupartist.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.actionbar.R;

/**
 * Inflates one bar layout into itself and keeps references to its parts. Clickable items carry
 * their Action as the view tag, and onClick reads that tag back.
 */
public class ActionBar extends RelativeLayout implements View.OnClickListener {

    private LayoutInflater mInflater;
    private View mBarView;
    private ImageButton mHomeBtn;
    private View mHomeLayout;
    private View mBackIndicator;
    private ImageView mIndicator;
    private TextView mTitleView;
    private TextView mStateTitleView;
    private LinearLayout mActionsView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        // Inflated without attaching, then added with MATCH_PARENT so the bar fills this layout.
        mBarView = mInflater.inflate(R.layout.actionbar_pure_rtl, this, false);
        addView(mBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mHomeBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_home_btn);
        mHomeLayout = mBarView.findViewById(R.id.actionbar_home_bg);
        mBackIndicator = mBarView.findViewById(R.id.actionbar_home_is_back);
        mIndicator = (ImageView) mBarView.findViewById(R.id.indicator);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
        mStateTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title_state);
        mActionsView = (LinearLayout) mBarView.findViewById(R.id.actionbar_actions);
    }

    public void setHomeAction(Action action) {
        mHomeBtn.setOnClickListener(this);
        // The tag is how onClick finds the action; without it, a click on the home button does
        // nothing.
        mHomeBtn.setTag(action);
        mHomeBtn.setImageResource(action.getDrawable());
        // The home area is made visible only here, so until a home action is set it keeps the
        // visibility the layout gives it.
        mHomeLayout.setVisibility(View.VISIBLE);
    }

    public ImageButton getmHomeBtn() {
        return mHomeBtn;
    }

    public void setDisplayHomeAsUpEnabled(boolean show) {
        mBackIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resid) {
        mTitleView.setText(resid);
    }

    public void setStateTitle(String title) {
        mStateTitleView.setText(title);
    }

    public void setIndicatorEnabled(boolean enabled) {
        mIndicator.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the support item (the action's image and the given label); a click runs the action.
     * A second call replaces the first item.
     */
    public void setPoshtibani(Action action, String label) {
        // Clearing first keeps at most one support item in the actions area.
        mActionsView.removeAllViews();
        View item = mInflater.inflate(R.layout.actionbar_text_item, mActionsView, false);
        ImageView icon = (ImageView) item.findViewById(R.id.actionbar_item);
        icon.setImageResource(action.getDrawable());
        TextView text = (TextView) item.findViewById(R.id.actionbar_text);
        text.setText(label);
        // As with the home button, the item's tag carries the action that onClick runs.
        item.setTag(action);
        item.setOnClickListener(this);
        mActionsView.addView(item);
    }

    @Override
    public void onClick(View view) {
        final Object tag = view.getTag();
        // Views whose tag is not an Action are ignored.
        if (tag instanceof Action) {
            ((Action) tag).performAction(view);
        }
    }

    public interface Action {
        int getDrawable();

        void performAction(View view);
    }

    public static abstract class AbstractAction implements Action {
        /**
         * A drawable resource id, passed to setImageResource by the bar.
         */
        private final int mDrawable;

        public AbstractAction(int drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getDrawable() {
            return mDrawable;
        }
    }

    public static class IntentAction extends AbstractAction {
        private Context mContext;
        private Intent mIntent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            mContext = context;
            mIntent = intent;
        }

        @Override
        public void performAction(View view) {
            try {
                // The stored context must be able to start activities. An intent that no activity
                // can handle shows a short toast, and any other exception propagates.
                mContext.startActivity(mIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, mContext.getText(R.string.actionbar_activity_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
