/*
 * Provides a slide-in bar for editing the text properties of one TextInfo object: color, content,
 * bold, italic, underline, horizontal and vertical alignment, and font size. The constructor
 * inflates the layout, wires the buttons and builds four popups. init then supplies the diagram,
 * undo history, guide and activity, and update binds the TextInfo whose values the buttons
 * display. Edits add undo items to the Memento, change the TextInfo, adjust the matching button
 * icon and ask the diagram's display service to refresh. Showing the bar, confirming a text edit
 * and closing the bar move the guide through STEP_05, STEP_06 and STEP_07 in that order.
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
import com.miletor.diagram.Diagram;
import com.miletor.diagram.TextInfo;
import com.miletor.diagram.TextInfo.HAlign;
import com.miletor.diagram.TextInfo.VAlign;
import com.miletor.diagram.memento.HorzAlignChanged;
import com.miletor.diagram.memento.TextChanged;
import com.miletor.diagram.memento.TextColorChanged;
import com.miletor.diagram.memento.TextSetBold;
import com.miletor.diagram.memento.TextSetItalic;
import com.miletor.diagram.memento.TextSetUnderline;
import com.miletor.diagram.memento.TextSizeChanged;
import com.miletor.diagram.memento.VertAlignChanged;

public class TextBar extends LinearLayout implements ToolbarPopup.OnButtonClickListener {
    //============================================================================
    // types
    //============================================================================

    // flags
    public static final int   ALLOW_HORZ = 1 << 7;    // 0000 1000 0000
    /**
     * ALLOW_VERT and ALLOW_HORZ hold single bits (64 and 128), as do START, END and TEXT_INFO
     * below, so these values combine with | and are tested with &. For example, ALLOW_HORZ | START
     * = 128 + 256 = 384.
     */
    public static final int   ALLOW_VERT = 1 << 6;    // 0000 0100 0000
    public static final int   START      = 1 << 8;    // 0000 0001 0000 0000
    public static final int   END        = 1 << 9;    // 0000 0010 0000 0000
    public static final int   TEXT_INFO  = 1 << 10;   // 0000 0100 0000 0000

    public static final int CONNECTOR_EDITING = 1 << 5;  // 0000 0010 0000
    public static final int CONNECTOR_ENDING = 1 << 4; // 0000 0001 0000
    public static final int CONNECTOR_POINT = 1 << 3; // 0000 0000 1000

    public static final int	UNDEFINED = 0;

    /**
     * These three values are distinct single bits (1, 2, 4), so any mix of them fits in one int.
     */
    public static final int DEFAULT_OBJECT		= 0x01;
    public static final int RECOGNIZED_OBJECT   = 0x02;
    public static final int SELECTION_DECOR		= 0x04;

    /**
     * The KEY_ constants are the consecutive integers 0 to 3.
     */
    public static final int KEY_RENDER_OBJECT		    = 0;
    public static final int KEY_SELECTED_OBJECT		    = 1;
    public static final int KEY_SELECTED_NAVI_POINTS	= 2;
    public static final int KEY_TEXT_INFO_LIST			= 3;

    //============================================================================
    // members
    //============================================================================

    // diagram
    private Diagram mDiagram;

    // memento
    private Memento mMemento;

    // guide
    private Guide mGuide;

    // context
    private DrawingActivity mActivity;

    // text
    private TextInfo mTextInfo;
    /**
     * Each button's icon mirrors the matching TextInfo property. update sets all of them at once,
     * and the handle methods change one icon after each edit.
     */
    private ImageButton mColorBtn;
    private ImageButton mEditBtn;
    private ImageButton mBoldBtn;
    private ImageButton mItalicBtn;
    private ImageButton mUnderlineBtn;
    private ImageButton mHorizontalAlignBtn;
    private ImageButton mVerticalAlignBtn;
    private ImageButton mFontSizeBtn;

    // close
    private ImageButton mCloseBtn;

    // popups
    private ToolbarPopup mPopupColor;
    /**
     * All four popups report to this bar through onButtonClick, which tells them apart by
     * comparing the popup instance.
     */
    private ToolbarPopup mPopupSize;
    private ToolbarPopup mPopupHalign;
    private ToolbarPopup mPopupValign;

    //============================================================================
    // constructor
    //============================================================================

    public TextBar(Context context, AttributeSet attrs) {
        // The listener fields used below are declared further down the class. Instance field
        // initializers run as soon as super returns, so those fields are already non-null when
        // setOnClickListener is called.
        super(context, attrs);

        // layout inflater
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view must come first, because every findViewById lookup below
        // searches the children that this layout adds.
        inflater.inflate(R.layout.bar_text, this);

        // text properties
        mColorBtn = (ImageButton) findViewById(R.id.colorBtn);
        mColorBtn.setOnClickListener(mColorBtnClickListener);
        mEditBtn = (ImageButton) findViewById(R.id.editBtn);
        mEditBtn.setOnClickListener(mEditBtnClickListener);
        mBoldBtn = (ImageButton) findViewById(R.id.boldBtn);
        // Bold, italic and underline share one listener, which decides which flag to toggle from
        // the clicked view's id.
        mBoldBtn.setOnClickListener(mFontStyleBtnClickListener);
        mItalicBtn = (ImageButton) findViewById(R.id.italicBtn);
        mItalicBtn.setOnClickListener(mFontStyleBtnClickListener);
        mUnderlineBtn = (ImageButton) findViewById(R.id.underlineBtn);
        mUnderlineBtn.setOnClickListener(mFontStyleBtnClickListener);
        mHorizontalAlignBtn = (ImageButton) findViewById(R.id.halignBtn);
        mHorizontalAlignBtn.setOnClickListener(mTextAlignBtnClickListener);
        mVerticalAlignBtn = (ImageButton) findViewById(R.id.valignBtn);
        mVerticalAlignBtn.setOnClickListener(mTextAlignBtnClickListener);
        mFontSizeBtn = (ImageButton) findViewById(R.id.sizeBtn);
        mFontSizeBtn.setOnClickListener(mFontSizeBtnClickListener);

        // close
        mCloseBtn = (ImageButton) findViewById(R.id.closeBtn);
        mCloseBtn.setOnClickListener(mCloseClickListener);

        // text color toolbar
        mPopupColor = new ToolbarPopup(context, false);
        mPopupColor.setOnClickListener(this);
        // The drawable ids listed here come back as the res argument of onButtonClick. They double
        // as selection keys, which ResourceUtils turns into a color or size and the alignment
        // handlers switch on.
        mPopupColor.addButtons(new int[] {
                R.drawable.tb_icon_color_yellow,
                R.drawable.tb_icon_color_red,
                R.drawable.tb_icon_color_orange,
                R.drawable.tb_icon_color_blue,
                R.drawable.tb_icon_color_purple,
                R.drawable.tb_icon_color_black  });

        // text size toolbar
        mPopupSize = new ToolbarPopup(context, false);
        mPopupSize.setOnClickListener(this);
        mPopupSize.addButtons(new int[] {
                R.drawable.tb_icon_size1,
                R.drawable.tb_icon_size2,
                R.drawable.tb_icon_size3,
                R.drawable.tb_icon_size4,
                R.drawable.tb_icon_size5,
                R.drawable.tb_icon_size6  });

        // text horizontal alignment toolbar
        mPopupHalign = new ToolbarPopup(context, false);
        mPopupHalign.setOnClickListener(this);
        mPopupHalign.addButtons(new int[] {
                R.drawable.tb_icon_halign_left,
                R.drawable.tb_icon_halign_center,
                R.drawable.tb_icon_halign_right  });

        // text vertical alignment toolbar
        mPopupValign = new ToolbarPopup(context, false);
        mPopupValign.setOnClickListener(this);
        mPopupValign.addButtons(new int[] {
                R.drawable.tb_icon_valign_top,
                R.drawable.tb_icon_valign_middle,
                R.drawable.tb_icon_valign_bottom  });
    }

    //============================================================================
    // interface
    //============================================================================

    public void init(Diagram diagram, Memento memento, Guide guide, DrawingActivity activity) {
        // Must run before any button is clicked or the bar is shown animated, since the listeners
        // and animation callbacks dereference these four fields.
        mDiagram = diagram;
        mMemento = memento;
        mGuide = guide;
        mActivity = activity;
    }

    /**
     * Does nothing if the bar is already visible. Only the animated path leads to the guide tip.
     */
    public void show(boolean animated) {
        // show
        if( getVisibility() != VISIBLE ) {
            // static
            if( animated == false ) {
                // The static path shows the bar at once and does not trigger the STEP_05 guide
                // tip.
                setVisibility(VISIBLE);
            }
            // animated
            else {
                // load bottom up show animation
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
                // The bar becomes visible when the slide-in starts, so it is drawn while moving.
                // The guide tip waits until the animation has finished.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // tips
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 500 ms after the slide-in ends and anchors the STEP_05 tip
                                // to the edit button.
                                mGuide.show(Guide.STEP_05, mEditBtn, false);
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
     * Does nothing unless the bar is visible. The animated path keeps the bar visible until the
     * slide-out ends.
     */
    public void hide(boolean animated) {
        // hide
        if( getVisibility() == VISIBLE ) {
            // static
            if( animated == false) {
                setVisibility(GONE);
            }
            // animated
            else {
                // load bottom down hide animation
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {  }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {  }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // Hiding only at the end lets the slide-out animation play on a visible
                        // view. GONE also frees the bar's layout space.
                        setVisibility(GONE);
                    }
                });
                startAnimation(anim);
            }
        }
    }

    /**
     * Stores textInfo as the target of all later edits and syncs every button icon to its current
     * values. The color and size icons come from ResourceUtils lookups on the stored value.
     */
    public void update(TextInfo textInfo) {
        mTextInfo = textInfo;

        // get texts properties
        int color = mTextInfo.getColor();
        int res = ResourceUtils.buttonIdFromColor(color);
        mColorBtn.setImageResource(res);

        // style
        updateStylesButtons(mTextInfo);


        /*
         * TEXT SIZE
         */
        float fontSize = mTextInfo.getFontSize();
        // The reverse of the popup mapping: a stored font size is turned back into the size
        // drawable the user would have picked.
        res = ResourceUtils.buttonIdFromTextSize(fontSize);
        mFontSizeBtn.setImageResource(res);

        // The three checks are independent. An alignment other than the three listed leaves the
        // previous icon in place; the vertical checks below work the same way.
        HAlign horzAlign = mTextInfo.getHalign();
        if( horzAlign == HAlign.Left )
            mHorizontalAlignBtn.setImageResource(R.drawable.tb_icon_halign_left);
        if( horzAlign == HAlign.Center )
            mHorizontalAlignBtn.setImageResource(R.drawable.tb_icon_halign_center);
        if( horzAlign == HAlign.Right )
            mHorizontalAlignBtn.setImageResource(R.drawable.tb_icon_halign_right);

        VAlign vertAlign = mTextInfo.getValign();
        if( vertAlign == VAlign.Top )
            mVerticalAlignBtn.setImageResource(R.drawable.tb_icon_valign_top);
        if( vertAlign == VAlign.Middle )
            mVerticalAlignBtn.setImageResource(R.drawable.tb_icon_valign_middle);
        if( vertAlign == VAlign.Bottom )
            mVerticalAlignBtn.setImageResource(R.drawable.tb_icon_valign_bottom);
    }

    /**
     * For each style, the button's selected state is set from the model first and then read back
     * to choose the normal or _selected icon. This keeps state and icon consistent even after a
     * toggle in the click listener.
     */
    public void updateStylesButtons(TextInfo textInfo) {
        // bold
        mBoldBtn.setSelected(textInfo.isBold());
        mBoldBtn.setImageResource(mBoldBtn.isSelected()
                ? R.drawable.tb_icon_text_bold_selected
                : R.drawable.tb_icon_text_bold);

        // italic
        mItalicBtn.setSelected(textInfo.isItalic());
        mItalicBtn.setImageResource(mItalicBtn.isSelected()
                ? R.drawable.tb_icon_text_italic_selected
                : R.drawable.tb_icon_text_italic);

        // underline
        mUnderlineBtn.setSelected(textInfo.isUnderline());
        mUnderlineBtn.setImageResource(mUnderlineBtn.isSelected()
                ? R.drawable.tb_icon_text_underline_selected
                : R.drawable.tb_icon_text_underline);
    }

    //============================================================================
    // action
    //============================================================================

    public void performTextEdit() {
        // show prompt
        Dialog.prompt(mActivity, mTextInfo.getText(),
                new Dialog.Prompt() {
                    @Override
                    public void onDismiss() { }

                    // The undo item receives the TextInfo and the new text while the old text is
                    // still set. The change is then applied and the diagram redrawn. Cancelling
                    // the prompt reaches only onDismiss, which leaves text, history and guide
                    // unchanged. Calling performTextEdit requires update to have set mTextInfo,
                    // because its text is read before the prompt opens.
                    @Override
                    public void onConfirmed(String text) {
                        // add to memento
                        mMemento.add(new TextChanged(mTextInfo, text));

                        // change text
                        mTextInfo.setText(text);

                        // refresh
                        mDiagram.getDisplayService().refresh();

                        // update guide
                        mGuide.confirmStep(Guide.STEP_05);
                        mGuide.show(Guide.STEP_06, mCloseBtn, false);
                    }
                }, true).show();
    }

    //============================================================================
    // listener
    //============================================================================

    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        // Closing confirms the STEP_06 tip that the text edit anchored to this button, then starts
        // STEP_07 without an anchor view, and slides the bar out.
        @Override
        public void onClick(View v) {
            // update guide
            mGuide.confirmStep(Guide.STEP_06);
            mGuide.show(Guide.STEP_07, null, true);

            hide(true);
        }
    };

    /**
     * Only opens the popup. The chosen color arrives later through onButtonClick.
     */
    private final View.OnClickListener mColorBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // show color popup
            mPopupColor.show(v);
        }
    };

    /**
     * The edit button and any caller of performTextEdit share the same prompt and guide flow.
     */
    private final View.OnClickListener mEditBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performTextEdit();
        }
    };

    /**
     * One listener serves bold, italic and underline. It flips the clicked button's selected
     * state, copies that state into the matching TextInfo flag, and then adds an undo item that is
     * given only the TextInfo after the change.
     */
    private final View.OnClickListener mFontStyleBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextInfo textInfo = mTextInfo;
            // With no TextInfo bound, the click leaves the button state untouched.
            if( textInfo != null ) {
                // toggle button state
                v.setSelected( !v.isSelected() );

                // text style
                if( v.getId() == R.id.boldBtn ) {
                    // For example, if bold is off, the click selects the button, setBold(true)
                    // turns bold on, and TextSetBold is recorded.
                    textInfo.setBold(v.isSelected());
                    mMemento.add(new TextSetBold(mTextInfo));
                }
                if( v.getId() == R.id.italicBtn ) {
                    textInfo.setItalic(v.isSelected());
                    mMemento.add(new TextSetItalic(mTextInfo));
                }
                if( v.getId() == R.id.underlineBtn ) {
                    textInfo.setUnderline(v.isSelected());
                    mMemento.add(new TextSetUnderline(mTextInfo));
                }

                // update
                updateStylesButtons(textInfo);
                // updateStylesButtons re-reads all three flags, so the clicked button's icon
                // switches between its normal and _selected form.
                mDiagram.getDisplayService().refresh();
            }
        }
    };

    /**
     * The alignment button only opens its popup. The choice is applied in handleHorzAlign or
     * handleVertAlign via onButtonClick.
     */
    private final View.OnClickListener mTextAlignBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // horizontal
            if( v.getId() == R.id.halignBtn )
                mPopupHalign.show(v);

            // vertical
            if( v.getId() == R.id.valignBtn )
                mPopupValign.show(v);
        }
    };

    /**
     * The chosen size arrives later through onButtonClick as a drawable id and is applied in
     * handleFontSize.
     */
    private final View.OnClickListener mFontSizeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            /*
             * SIZE TOOLBAR
             */
            mPopupSize.show(v);
        }
    };

    /**
     * The popup is identified by instance and res is the drawable id of the icon that was tapped.
     */
    @Override
    public void onButtonClick(ToolbarPopup toolbar, int res) {
        TextInfo textInfo = mTextInfo;
        // If no TextInfo has been bound through update, a popup choice changes nothing and no
        // refresh happens.
        if( textInfo != null ) {
            // At most one branch matches, since each popup is a separate instance. The display
            // refresh below runs after whichever handler was called.
            if( toolbar.equals(mPopupSize) )
                handleFontSize(textInfo, res);

            if( toolbar.equals(mPopupColor) )
                handleTextColor(textInfo, res);

            if( toolbar.equals(mPopupHalign) )
                handleHorzAlign(textInfo, res);

            if( toolbar.equals(mPopupValign) )
                handleVertAlign(textInfo, res);

            // refresh
            mDiagram.getDisplayService().refresh();
        }
    }

    /**
     * Maps the tapped color drawable back to a color value. The old color is read from textInfo
     * while building the undo item, before setColor overwrites it. Picking the color that is
     * already set records nothing and leaves the icon alone.
     */
    private void handleTextColor(TextInfo textInfo, int res) {
        // get color
        int color = ResourceUtils.colorFromButtonId(res);

        // store state
        if( color != textInfo.getColor() ) {
            // add memento item
            mMemento.add(new TextColorChanged(textInfo, color, textInfo.getColor()));

            // set color
            textInfo.setColor(color);

            // update button icon
            mColorBtn.setImageResource(res);
        }
    }

    /**
     * The size popup uses the same drawable ids as ToolBar's stroke-width popup, but here they map
     * through textSizeFromButtonId to a font size.
     */
    private void handleFontSize(TextInfo textInfo, int res) {
        float size = ResourceUtils.textSizeFromButtonId(res);

        // The float equality check skips the undo entry when the chosen size is already set. If
        // size 3 is current and size 3 is tapped again, nothing is recorded.
        if( size != textInfo.getFontSize() ) {
            // add memento item
            mMemento.add(new TextSizeChanged(textInfo, size, textInfo.getFontSize()));

            // change size
            textInfo.setFontSize(size);

            // update button icon
            mFontSizeBtn.setImageResource(res);
        }
    }

    /**
     * Unlike color and size, an alignment undo item is recorded even when the chosen value equals
     * the current one. The old value is captured before setHalign replaces it.
     */
    private void handleHorzAlign(TextInfo textInfo, int res) {
        switch(res) {
            case R.drawable.tb_icon_halign_left:
                mMemento.add(new HorzAlignChanged(textInfo, HAlign.Left, textInfo.getHalign()));
                textInfo.setHalign(HAlign.Left);
                break;
            case R.drawable.tb_icon_halign_center:
                mMemento.add(new HorzAlignChanged(textInfo, HAlign.Center, textInfo.getHalign()));
                textInfo.setHalign(HAlign.Center);
                break;
            case R.drawable.tb_icon_halign_right:
                mMemento.add(new HorzAlignChanged(textInfo, HAlign.Right, textInfo.getHalign()));
                textInfo.setHalign(HAlign.Right);
                break;
        }

        // The tapped drawable id is used directly as the button icon. These are the same ids that
        // update picks for each alignment.
        mHorizontalAlignBtn.setImageResource(res);
    }

    /**
     * Follows the same pattern as handleHorzAlign: the undo item takes the new value and the value
     * read just before setValign.
     */
    private void handleVertAlign(TextInfo textInfo, int res) {
        switch(res) {
            case R.drawable.tb_icon_valign_top:
                mMemento.add(new VertAlignChanged(textInfo, VAlign.Top, textInfo.getValign()));
                textInfo.setValign(VAlign.Top);
                break;
            case R.drawable.tb_icon_valign_middle:
                mMemento.add(new VertAlignChanged(textInfo, VAlign.Middle, textInfo.getValign()));
                textInfo.setValign(VAlign.Middle);
                break;
            case R.drawable.tb_icon_valign_bottom:
                mMemento.add(new VertAlignChanged(textInfo, VAlign.Bottom, textInfo.getValign()));
                textInfo.setValign(VAlign.Bottom);
                break;
        }

        // Keeps the vertical alignment button showing the tapped choice.
        mVerticalAlignBtn.setImageResource(res);
    }
}
