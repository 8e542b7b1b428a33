/*
 * Shows a numbered tutorial in a popup window. Each step puts formatted text, and for some steps
 * an image, into a view flipper, and the popup is anchored above or below a given view. The step
 * on screen lives in a field, while the highest confirmed step is stored in Settings. show moves
 * forward through setStep, confirmStep stores the step, and isStepDone and isEnabled read the
 * stored value. build must finish before any step is set, since setStep drives the flipper and the
 * text and image views it creates.
 */
package com.miletor.diagrafo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.miletor.diagrafo.util.Dimensions;
import com.miletor.diagrafo.util.StringUtils;
import com.miletor.diagrafo.util.ViewUtils;

public class Guide {

	public static final int STEP_NONE = 0;
	public static final int STEP_01 = 1;
	public static final int STEP_02 = 2;
	public static final int STEP_03 = 3;
	public static final int STEP_04 = 4;
	public static final int STEP_05 = 5;
	public static final int STEP_06 = 6;
	public static final int STEP_07 = 7;
	public static final int STEP_08 = 8;
	public static final int STEP_09 = 9;
	public static final int STEP_10 = 10;
	public static final int STEP_11 = 11;
	public static final int STEP_12 = 12;
	/**
	 * Once Settings records this step, isEnabled reports false until the guide is reset.
	 */
	private static final int STEP_LAST = STEP_12;

	/**
	 * ARGB: mostly opaque white behind the popup content.
	 */
	private static final int BACKGROUND_COLOR = 0xE6FFFFFF;
	private static final int BUTTON_SIZE = 32;

	private final Context context;
	private final Settings settings;
	private final LinearLayout layout;
	private final PopupWindow popup;
	private final View defaultView;
	/**
	 * Popup height in pixels; show also subtracts it from the anchor's top to place the popup
	 * above a view.
	 */
	private final int HEIGHT = 400;

	private TextView textView;
	private ViewFlipper viewFlipper;
	private ImageView imageView;
	/**
	 * Holds a step's pending start of flipping, so that another step or a confirmation cancels it.
	 */
	private final Handler flipHandler = new Handler();
	
	/**
	 * Cleared by stop or by a suspended start; show does nothing while false.
	 */
	private boolean enabled = true;
	/**
	 * The step on screen, loaded from Settings at start; it can be ahead of the stored confirmed
	 * step.
	 */
	private int step = STEP_NONE;

	/**
	 * anyView is the anchor used to centre the popup when show gets no view.
	 */
	public Guide(Context context, View anyView, boolean suspended) {
		this.context = context;
		defaultView = anyView;
		// create main layout
		layout = new LinearLayout(context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(1, 1, 1, 1);
		
		// create popup window
		popup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, HEIGHT, true);
		popup.setAnimationStyle(R.style.PopupAnimation);
		popup.setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
		popup.setWidth(560);
		popup.setHeight(HEIGHT);
		popup.setContentView(layout);

		// get saved guide properties
		settings = new Settings(context);
		step  = settings.getGuideStep();
		// suspended keeps the guide off for this instance without changing the stored setting.
		enabled = !suspended && settings.isGuideEnabled();
		
		build();
	}

	public boolean isEnabled() {
		// False once the last step is confirmed, even while enabled is still true.
		return enabled && !isStepDone(STEP_LAST);
	}
	
	public void stop() {
		enabled = false;
	}
	
	public int getStep() {
		return step;
	}
	
	private boolean setStep(int step) {
		// Going backwards is refused except to STEP_NONE; the same step or a later one is
		// accepted, e.g. from 5 to 5 or 7, but not to 4.
		if (step < this.step && step != STEP_NONE) {
			return false;
		}
		
		// Stored before the switch, so STEP_NONE or any number outside 1 to 12 is still recorded,
		// although false is returned and nothing changes on screen.
		this.step  = step;
		int format = -1;
		int[] args = null;
		int resource = -1;

		switch (step) {
		case STEP_01:
			format = R.string.guide_01;
			// args holds drawable ids passed with the format to StringUtils.span; step 3 leaves it
			// null.
			args = new int[] { R.drawable.titlebar_ico_tb_off, R.drawable.titlebar_ico_tb_on };
			resource = R.drawable.guide01;		
			break;

		case STEP_02:
			format = R.string.guide_02;
			args = new int[] {};
			resource = R.drawable.guide02;		
			break;

		case STEP_03:
			format = R.string.guide_03;
			resource = R.drawable.guide03;		
			break;

		case STEP_04:
			format = R.string.guide_04;
			args = new int[] { R.drawable.tb_icon_text };
			break;

		case STEP_05:
			format = R.string.guide_05;
			args = new int[] { R.drawable.tb_icon_cursor };
			break;

		case STEP_06:
			format = R.string.guide_06;
			args = new int[] { R.drawable.tb_close};
			resource = R.drawable.guide06;		
			break;

		case STEP_07:
			format = R.string.guide_07;
			args = new int[] {};
			resource = R.drawable.guide07;		
			break;

		case STEP_08:
			format = R.string.guide_08;
			args = new int[] {};
			break;

		case STEP_09:
			format = R.string.guide_09;
			args = new int[] {};
			resource = R.drawable.guide09;		
			break;

		case STEP_10:
			format = R.string.guide_10;
			args = new int[] { R.drawable.tb_icon_le_empty };
			break;

		case STEP_11:
			format = R.string.guide_11;
			args = new int[] {};
			resource = R.drawable.guide11;		
			break;

		case STEP_12:
			format = R.string.guide_12;
			args = new int[] {};
			resource = R.drawable.guide12;		
			break;

		default:
			return false;
		}

		if (format != -1) {
			// The last step's flipping, running or pending, ends here.
			flipHandler.removeCallbacksAndMessages(null);
			viewFlipper.stopFlipping();
			textView.setText(StringUtils.span(context, format, args), TextView.BufferType.SPANNABLE);
			// Animations are cleared so the switches below happen without sliding.
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			// setDisplayedChild takes an index, so textView's id 1 selects index 1, the image.
			// With no image, the showNext below wraps past the end to index 0, and the step ends
			// on its text.
			viewFlipper.setDisplayedChild(textView.getId());
			if (resource != -1) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(resource);
				// imageView's id 2 is past the last index, so ViewFlipper wraps it to 0, the text.
				// showNext below then moves to the image; after 3000 ms the runnable shows the
				// text again and starts animated flipping every 2000 ms.
				viewFlipper.setDisplayedChild(imageView.getId());
				flipHandler.postDelayed(new Runnable() {
					public void run() {
					    viewFlipper.showNext();
						// Animations are set after showNext, so only the timed flips slide.
						viewFlipper.setInAnimation(context, R.anim.slide_in_right);
						viewFlipper.setOutAnimation(context, R.anim.slide_out_left);
						viewFlipper.startFlipping();
					}
				}, 3000);
			}
			viewFlipper.showNext();
		}
		
		return true;
	}
	
	public void confirmStep(int step) {
		
		// Only the step currently shown is stored, and confirming any other step is ignored.
		// Storing does not close the popup.
		if (this.step == step) {
			settings.setGuideStep(step);
			flipHandler.removeCallbacksAndMessages(null);
			viewFlipper.stopFlipping();
		}
	}
	
	public boolean isStepDone(int step) {
		
		// Reads the stored confirmed step, not the step on screen, so a step that is shown but
		// unconfirmed is not done.
		int maxStep = settings.getGuideStep();
		return (step <= maxStep);
	}

	/**
	 * Only Settings changes; a Guide already built keeps its step and enabled values.
	 */
	public static void reset(Context context) {
		Settings settings = new Settings(context);
		settings.setGuideStep(STEP_NONE);
		Toast.makeText(context, R.string.guide_has_been_reset, Toast.LENGTH_SHORT).show();
	}
	
	public void show(int step, final View v, final boolean bottomSide) {
		
		// A step is rerun only when it differs from the current one or the popup is hidden, so
		// repeated calls while it is open do nothing.
		if (enabled && (this.step != step || !popup.isShowing())) {
			if (setStep(step)) {
				// A fresh Handler rather than flipHandler, so later steps don't cancel this
				// pending display; the popup appears 500 ms later.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (v != null) {
							Rect rect = ViewUtils.locateView(v);
							int x = rect.left;
							// Below the anchor or directly above it: with rect.top at 900, y is
							// 900 - 400 = 500, so the 400-pixel popup ends at the anchor's top.
							int y = (bottomSide ? rect.bottom : rect.top - HEIGHT);
							popup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, x, y);
						}
						else {
							popup.showAtLocation(defaultView, Gravity.CENTER, 0, 0);
						}
					}
				}, 500);
			}
		}
	}

	private void buildTitleBar() {

		// title bar layout
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundColor(0xFF171615);
		
		// title text
		TextView titleText = new TextView(context);
		titleText.setText("Diagrafo guide");
		titleText.setTextColor(0xFFF3E5DB);
		titleText.setPadding(20, 5, 20, 5);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relativeLayout.addView(titleText, layoutParams);
		
		// close button
		ImageButton closeButton = new ImageButton(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageResource(R.drawable.tb_close);

		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// BUTTON_SIZE goes through Dimensions.dp2px for both width and height.
		closeButtonParams.width = Dimensions.dp2px(context.getResources(), BUTTON_SIZE);
		closeButtonParams.height = Dimensions.dp2px(context.getResources(), BUTTON_SIZE);
		closeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		relativeLayout.addView(closeButton, closeButtonParams);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing only hides the popup; the step is neither confirmed nor stopped.
				popup.dismiss();
			}
		});
		
		// finally add title bar
		layout.addView(relativeLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void build() {

		// add title bar
		buildTitleBar();

		// create animator
		viewFlipper = new ViewFlipper(context);
		viewFlipper.setAnimateFirstView(false);
		viewFlipper.setAutoStart(false);
		// Interval between flips once setStep calls startFlipping.
		viewFlipper.setFlipInterval(2000);
		
		// text view
		textView = new TextView(context);
		// setStep also uses these ids as flipper indexes.
		textView.setId(1);
		textView.setPadding(20, 20, 20, 20);
		viewFlipper.addView(textView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// image view
		imageView = new ImageView(context);
		imageView.setId(2);
		imageView.setPadding(20, 20, 20, 20);
		viewFlipper.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		// add animator
		layout.addView(viewFlipper, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

}
