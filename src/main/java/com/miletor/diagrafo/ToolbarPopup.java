/*
 * Builds a vertical column of image buttons in a popup window that either drops below an anchor
 * view or rises from the bottom of the window, as fixed by fromTop at construction. Buttons are
 * added with addButtons, then show toggles the popup at the anchor. A tap on an action button
 * reports that button's drawable id to the registered listener and dismisses the popup, while the
 * faint close button only dismisses it.
 */
package com.miletor.diagrafo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.miletor.diagrafo.util.Dimensions;
import com.miletor.diagrafo.util.ViewUtils;

public class ToolbarPopup {
	public interface OnButtonClickListener {
		void onButtonClick(ToolbarPopup toolbar, int id);
	}

	/**
	 * Black with an alpha of 0xE6 out of 0xFF, so what lies behind the popup shows through
	 * faintly.
	 */
	private static final int BACKGROUND_COLOR = 0xE6000000;
    /**
     * Converted for each button by Dimensions.dp2px, e.g. 64 px at density 2.
     */
    private static final int BUTTON_SIZE = 32;  // DPs

	private final Context context;	
	private final Resources res;
	private final LinearLayout layout;
	private final PopupWindow popup;
	/**
	 * Spacing from the toolbar_button_margin dimension, used for the column's side padding, the
	 * gap between buttons and the offset from the anchor.
	 */
	private final int marginInPx;
	/**
	 * True places the popup below the anchor's bottom edge, false measures its position from the
	 * window's bottom edge.
	 */
	private final boolean fromTop;

	private OnButtonClickListener mOnClickListener;

	public ToolbarPopup(Context context, boolean fromTop) {
        this.context = context;
        this.res = context.getResources();

        this.fromTop = fromTop;
        this.marginInPx = res.getDimensionPixelOffset(R.dimen.toolbar_button_margin);
        this.layout = new LinearLayout(context);
        this.layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.layout.setOrientation(LinearLayout.VERTICAL);
        this.layout.setPadding(marginInPx, 0, marginInPx, 0);

        // The final true makes the popup focusable, so it takes input while open.
        this.popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        this.popup.setAnimationStyle(R.style.PopupAnimation);
        this.popup.setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
        this.popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        this.popup.setContentView(layout);
	}

	public void setOnClickListener(OnButtonClickListener listener) {
		mOnClickListener = listener;
	}

	public void show(View v) {
		// Calling show again while the popup is open closes it, so the same anchor button toggles
		// the toolbar.
		if(popup.isShowing()) {
			popup.dismiss();
		} else {
			Rect loc = ViewUtils.locateView(v);

			// The layout's left padding equals the margin, so shifting left by it puts the
			// buttons' left edge level with the anchor's.
			int x = loc.left - marginInPx;
			int y;

			if(fromTop) {
				y = loc.bottom + marginInPx;
			} else {
				// With bottom gravity y counts up from the window's bottom edge, so the popup's
				// base sits the anchor's height plus two margins above it.
				y = loc.height() + marginInPx * 2;
			}

			int gravity = fromTop ? (Gravity.TOP|Gravity.LEFT) :  (Gravity.BOTTOM|Gravity.LEFT);
			popup.showAtLocation(v, gravity, x, y);
		}
	}

	public void addButtons(int[] buttons) {
		addButtons(buttons, null);
	}

	/**
	 * buttons holds drawable ids, and each id is also the value handed to the listener. ids holds
	 * string ids for content descriptions. They are used only when the lengths match, and an entry
	 * of -1 leaves that button without one. The close button goes first here when opening from the bottom, so
	 * it sits at the far end.
	 */
	public void addButtons(int[] buttons, int[] ids) {
		if(!fromTop) {
			addCloseButton();
		}

		for(int i = 0; i < buttons.length; ++i) {
            ImageButton b = new ImageButton(context);
            if(ids != null && ids.length == buttons.length && ids[i] != -1) {
                b.setContentDescription(res.getString(ids[i]));
            }
            // The drawable id doubles as the id passed to the listener and is read back from this
            // tag on click.
            b.setTag(buttons[i]);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap neither reports anything nor dismisses the
                    // popup.
                    if(mOnClickListener != null) {
                        mOnClickListener.onButtonClick(ToolbarPopup.this, (Integer) v.getTag());
                        popup.dismiss();
                    }
                }
            });
            b.setBackgroundResource(R.drawable.tb_back_alt);
            b.setImageResource(buttons[i]);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = Dimensions.dp2px(res, BUTTON_SIZE);
            lp.height = Dimensions.dp2px(res, BUTTON_SIZE);
            // The gap goes on the side facing the anchor, so each button sits one margin further
            // from it.
            if(fromTop) {
            	lp.topMargin = marginInPx;
            } else {
            	lp.bottomMargin = marginInPx;
            }

            layout.addView(b, lp);
        }

		// When opening downward, the close button is appended last, so it too ends up farthest
		// from the anchor.
		if(fromTop) {
			addCloseButton();
		}
	}

	private void addCloseButton() {
		ImageButton b = new ImageButton(context);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setImageResource(R.drawable.tb_close);
        // Drawn at a tenth of full opacity, so it stays faint beside the action buttons.
        b.setAlpha(0.1f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.width = Dimensions.dp2px(res, BUTTON_SIZE);
        lp.height = Dimensions.dp2px(res, BUTTON_SIZE);
        layout.addView(b, lp);
	}
}
