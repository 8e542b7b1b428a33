/*
 * Provides a slide-in drawing toolbar that sets the DrawingView's stroke color and width, toggles
 * erase mode on the activity, and triggers undo and redo on the Memento. The constructor inflates
 * the layout and builds the pen, size and color popups; init then supplies the collaborators and
 * syncs the color and size icons with the view's current stroke. Choices from the size and color
 * popups come back through onButtonClick as drawable ids and are converted by ResourceUtils.
 * Unlike TextBar, stroke changes are applied straight to the view and add no undo items.
 */
package com.miletor.diagrafo;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.miletor.diagrafo.memento.Memento;
import com.miletor.diagrafo.util.ResourceUtils;

/**
 * Acts as the listener for all three popups it creates.
 */
public class ToolBar extends LinearLayout implements ToolbarPopup.OnButtonClickListener {
    //============================================================================
    // members
    //============================================================================
	private DrawingActivity parentActivity;
    /**
     * The view that receives the stroke color and width.
     */
    private DrawingView mDrawingView;

    // memento
    private Memento mMemento;

    // guide
    private Guide mGuide;

    // size
    private ImageButton mSizeBtn;

    // eraser
    private ImageButton mEraserBtn;

    // color
    private ImageButton mColorBtn;

    // undo
    private ImageButton mUndoBtn;

    // redo
    private ImageButton mRedoBtn;

    // popups
    private ToolbarPopup mPopupPen;
    /**
     * The size and color popups share the drawable ids used by TextBar, but here the ids map to
     * stroke width and stroke color.
     */
    private ToolbarPopup mPopupSize;
    private ToolbarPopup mPopupColor;

    //============================================================================
    // constructor
    //============================================================================

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // layout inflater
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before the findViewById calls, which look up children of this
        // layout.
        inflater.inflate(R.layout.bar_tool, this);

        // size
        mSizeBtn = (ImageButton) findViewById(R.id.sizeBtn);
        mSizeBtn.setOnClickListener(mSizeBtnClickListener);

        // eraser
        mEraserBtn = (ImageButton) findViewById(R.id.eraserBtn);
        mEraserBtn.setOnClickListener(mEraserBtnClickListener);

        // color
        mColorBtn = (ImageButton) findViewById(R.id.colorBtn);
        mColorBtn.setOnClickListener(mColorBtnClickListener);

        // undo
        mUndoBtn = (ImageButton) findViewById(R.id.undoBtn);
        // Both buttons start enabled. update(Memento) later sets their enabled state from canUndo
        // and canRedo.
        mUndoBtn.setEnabled(true);
        mUndoBtn.setOnClickListener(mUndoBtnClickListener);

        // redo
        mRedoBtn = (ImageButton) findViewById(R.id.redoBtn);
        mRedoBtn.setEnabled(true);
        mRedoBtn.setOnClickListener(mRedoBtnClickListener);

        // pen toolbar
        mPopupPen = new ToolbarPopup(context, true);
        // The pen popup reports to this bar like the others, but onButtonClick reacts only to the
        // size and color popups.
        mPopupPen.setOnClickListener(this);
        mPopupPen.addButtons(new int[] {
                R.drawable.tb_icon_pen,
                R.drawable.tb_icon_pencil,
                R.drawable.tb_icon_brush,
                R.drawable.tb_icon_calligraphy,
                R.drawable.tb_icon_highlighter,
                R.drawable.tb_icon_correction });

        // size toolbar
        mPopupSize = new ToolbarPopup(context, true);
        mPopupSize.setOnClickListener(this);
        mPopupSize.addButtons(new int[] {
                R.drawable.tb_icon_size1,
                R.drawable.tb_icon_size2,
                R.drawable.tb_icon_size3,
                R.drawable.tb_icon_size4,
                R.drawable.tb_icon_size5,
                R.drawable.tb_icon_size6  });

        // color toolbar
        mPopupColor = new ToolbarPopup(context, true);
        mPopupColor.setOnClickListener(this);
        mPopupColor.addButtons(new int[] {
                R.drawable.tb_icon_color_yellow,
                R.drawable.tb_icon_color_red,
                R.drawable.tb_icon_color_orange,
                R.drawable.tb_icon_color_blue,
                R.drawable.tb_icon_color_purple,
                R.drawable.tb_icon_color_black  });
    }

    //============================================================================
    // interface
    //============================================================================

    public void init(Memento memento, Guide guide, DrawingView drawingView, DrawingActivity parentActivity) {
        // Must run before any click, since the listeners use these fields. The color and size
        // icons are derived from drawingView's current stroke through ResourceUtils, so the bar
        // starts out matching the view.
        mDrawingView = drawingView;
        mMemento = memento;
        mGuide = guide;
        this.parentActivity = parentActivity;

        // color
        mColorBtn.setImageResource(ResourceUtils.buttonIdFromColor(drawingView.getStrokeColor()));

        // stroke width
        mSizeBtn.setImageResource(ResourceUtils.buttonIdFromStrokeWidth(drawingView.getStrokeWidth()));
    }

    /**
     * Does nothing if already visible. Only the animated path advances the guide.
     */
    public void show(boolean animated) {
        // show
        if( getVisibility() != VISIBLE ) {
            // static
            if( animated == false ) {
                setVisibility(VISIBLE);
            }
            // animated
            else {
                // load top down show animation
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // tips
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after the slide-in ends. It confirms STEP_01 and
                                // shows STEP_02 with no anchor view.
                                mGuide.confirmStep(Guide.STEP_01);
                                mGuide.show(Guide.STEP_02, null, false);
                            }
                        }, 500);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        setVisibility(VISIBLE);
                    }
                });
                startAnimation(anim);
            }
        }
    }

    /**
     * The bar stays visible until the slide-out animation ends and is then set to GONE.
     */
    public void hide(boolean animated) {
        // hide
        if( getVisibility() == VISIBLE ) {
            // static
            if( animated == false ) {
                setVisibility(GONE);
            }
            // animated
            else {
                // load top up hide animation
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) { }

                    @Override
                    public void onAnimationRepeat(Animation arg0) { }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        setVisibility(GONE);
                    }
                });
                startAnimation(anim);
            }
        }
    }

    /**
     * Callers pass the history after it changes, so the undo and redo buttons are enabled only
     * when there is something to undo or redo.
     */
    public void update(Memento memento) {
        mUndoBtn.setEnabled(memento.canUndo());
        mRedoBtn.setEnabled(memento.canRedo());
    }

    /**
     * The selected state and icon both follow the activity's erase mode, not the button's own
     * previous state.
     */
    private void updateEraseButton(View v) {
        mEraserBtn.setSelected(parentActivity.isEraseMode());
        mEraserBtn.setImageResource(parentActivity.isEraseMode()
        		? R.drawable.tb_icon_eraser_selected
                : R.drawable.tb_icon_eraser);
    }

    //============================================================================
    // BUTTONS LISTENER
    //============================================================================

    @Override
    public void onButtonClick(ToolbarPopup toolbar, int res) {

        // The checks compare popup instances. A click from the pen popup matches neither and has
        // no effect here.
        if( toolbar.equals(mPopupSize) )
            handleSize(res);

        if( toolbar.equals(mPopupColor) )
            handleColor(res);
    }

    /**
     * Public, so the stroke color can also be set from outside with a color drawable id. The id is
     * converted to a color value and also becomes the button icon.
     */
    public void handleColor(int res) {
        // get color
        int color = ResourceUtils.colorFromButtonId(res);

        // set color
        mDrawingView.setStrokeColor(color);

        // update button icon
        mColorBtn.setImageResource(res);
    }

    /**
     * For example, tapping a size icon sets the view's stroke width to strokeWidthFromButtonId of
     * that id, and the same icon then shows on the size button.
     */
    private void handleSize(int res) {
        float strokeSize = ResourceUtils.strokeWidthFromButtonId(res);

        // change stroke size
        mDrawingView.setStrokeWidth(strokeSize);

        // update button icon
        mSizeBtn.setImageResource(res);
    }

    //============================================================================
    // BUTTONS LISTENER
    //============================================================================

    private final View.OnClickListener mSizeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * SIZE TOOLBAR
             */
            mPopupSize.show(v);
        }
    };

    private final View.OnClickListener mColorBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * COLOR TOOLBAR
             */
            mPopupColor.show(v);
        }
    };

    private final View.OnClickListener mEraserBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Flips the erase mode held by the activity, then redraws the eraser button from the
        	// new mode.
        	parentActivity.setEraseMode(!parentActivity.isEraseMode());
            updateEraseButton(mEraserBtn);
        }
    };

    private final View.OnClickListener mUndoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button can be enabled before update has run, since the constructor enables it,
            // so canUndo is checked again here to guard the call.
            if( mMemento.canUndo() )
                mMemento.undo();
        }
    };

    private final View.OnClickListener mRedoBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mirrors the undo guard: redo runs only when the history reports something to redo.
            if( mMemento.canRedo() )
                mMemento.redo();
        }
    };
}
