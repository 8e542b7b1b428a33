/*
 * Drives a bottom toolbar that edits whichever diagram shape is currently selected. update(shape)
 * stores the shape and sets each button's icon and visibility from its stroke color, style and
 * width, and, for connectors, from its line endings. Each button opens a ToolbarPopup, and every
 * popup reports back through onButtonClick. That method dispatches to a handler, which adds a
 * Memento entry and then changes the shape. init must run before any click or show, because the
 * listeners read diagram, memento and guide. An embedded TextBar edits the text of the shape or of
 * its end labels, and Guide hints are shown or confirmed along the way.
 */
package com.miletor.diagrafo;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.miletor.diagrafo.memento.Memento;
import com.miletor.diagrafo.util.ResourceUtils;
import com.miletor.diagram.Diagram;
import com.miletor.diagram.Shape;
import com.miletor.diagram.ShapeConnector;
import com.miletor.diagram.ShapeHandwritten;
import com.miletor.diagram.ShapeSnapped;
import com.miletor.diagram.TextBox;
import com.miletor.diagram.memento.ColorChanged;
import com.miletor.diagram.memento.LineEndingEndChanged;
import com.miletor.diagram.memento.LineEndingStartChanged;
import com.miletor.diagram.memento.StrokeChanged;
import com.miletor.diagram.memento.StrokeWidthChanged;

import java.util.UUID;

public class ShapeBar extends FrameLayout implements ToolbarPopup.OnButtonClickListener {

    /**
     * Set in init; each property handler adds a change entry here before altering the shape.
     */
    private Memento memento;
    private Diagram diagram;
    /**
     * The shape the bar currently reflects; null means nothing is selected, and the click paths
     * then do nothing.
     */
    private Shape mShape;
    private Guide guide;
    private TextBar mTextBar;

    private ImageButton mTextBtn;
    private ImageButton mColorBtn;
    private ImageButton mSizeBtn;
    private ImageButton mLineStyleBtn;
    private ImageButton mEndingStartBtn;
    private ImageButton mEndingStartTextBtn;
    private ImageButton mEndingEndBtn;
    private ImageButton mEndingEndTextBtn;
    private ImageButton mOrderBtn;

    private ToolbarPopup mPopupColor;
    private ToolbarPopup mPopupOrder;
    private ToolbarPopup mPopupSize;
    private ToolbarPopup mPopupLineEndingStart;
    private ToolbarPopup mPopupLineEndingEnd;
    private ToolbarPopup mPopupLineStyle;

    /**
     * Re-reads the current shape after any Memento change, so the button icons match the shape's
     * restored values; it is skipped while nothing is selected.
     */
    private final Memento.Listener mMementoListener = new Memento.Listener() {
        @Override
        public void changed(final Memento sender) {
            if (mShape != null) {
                update(mShape);
            }
        }
    };

    private final View.OnClickListener mColorBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mPopupColor.show(v);
        }
    };

    private final View.OnClickListener mLineStyleBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mPopupLineStyle.show(v);
        }
    };

    private final View.OnClickListener mTextBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // For a ShapeSnapped, its center text box is selected in the display first. The
            // TextBar is then loaded with the shape's own text info, guide step 4 is confirmed,
            // and the bar slides in.
            if (mShape != null) {
                if (mShape instanceof ShapeSnapped) {
                    ShapeSnapped shapeSnapped = (ShapeSnapped) mShape;
                    UUID textBoxId = shapeSnapped.getCenterTextBoxId();
                    Shape textBox = diagram.find(textBoxId);
                    diagram.getDisplayService().selectShape(textBox);
                }
                mTextBar.update(mShape.getTextInfo());
                guide.confirmStep(Guide.STEP_04);
                mTextBar.show(true);
            }
        }
    };

    private final View.OnClickListener mEndingStartTextBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Acts only for a ShapeSnapped; for any other shape the click does nothing. The
            // TextBar is loaded with the start label's text info, and the start text box becomes
            // the display selection.
            if (mShape instanceof ShapeSnapped) {
                ShapeSnapped shapeSnapped = (ShapeSnapped) mShape;
                mTextBar.update(shapeSnapped.getStartTextInfo());
                mTextBar.show(true);
                UUID textBoxId = shapeSnapped.getStartTextBoxId();
                Shape textBox = diagram.find(textBoxId);
                diagram.getDisplayService().selectShape(textBox);
            }
        }
    };

    private final View.OnClickListener mEndingEndTextBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Same as the start-label button, but uses the end label's text info and text box.
            if (mShape instanceof ShapeSnapped) {
                ShapeSnapped shapeSnapped = (ShapeSnapped) mShape;
                mTextBar.update(shapeSnapped.getEndTextInfo());
                mTextBar.show(true);
                UUID textBoxId = shapeSnapped.getEndTextBoxId();
                Shape textBox = diagram.find(textBoxId);
                diagram.getDisplayService().selectShape(textBox);
            }
        }
    };

    private final View.OnClickListener mEndingStartBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mPopupLineEndingStart.show(v);
        }
    };

    private final View.OnClickListener mEndingEndBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Rotation is cleared while the popup is anchored to the button and then set to 180,
            // so after the first click the end button is drawn turned half a turn.
            v.setRotation(0);
            mPopupLineEndingEnd.show(v);
            v.setRotation(180);
        }
    };

    private final View.OnClickListener mOrderBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mPopupOrder.show(v);
        }
    };

    private final View.OnClickListener mSizeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            mPopupSize.show(v);
        }
    };


    /**
     * Inflates bar_shape into this frame, wires each button to its listener and builds the six
     * popups with this bar as their click listener. The drawable ids given to addButtons come back
     * as buttonId in onButtonClick. The handlers turn them into values through ResourceUtils and
     * also reuse them directly as the toolbar button's new icon.
     */
    public ShapeBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bar_shape, this);

        mTextBar = (TextBar) findViewById(R.id.textBar);
        // The TextBar starts hidden, without animation.
        mTextBar.hide(false);

        mColorBtn = (ImageButton) findViewById(R.id.colorBtn);
        mColorBtn.setOnClickListener(mColorBtnClickListener);
        mLineStyleBtn = (ImageButton) findViewById(R.id.lineStyleBtn);
        mLineStyleBtn.setOnClickListener(mLineStyleBtnClickListener);
        mEndingStartTextBtn = (ImageButton) findViewById(R.id.endingStartTextBtn);
        mEndingStartTextBtn.setOnClickListener(mEndingStartTextBtnClickListener);
        mEndingStartBtn = (ImageButton) findViewById(R.id.endingStartBtn);
        mEndingStartBtn.setOnClickListener(mEndingStartBtnClickListener);
        mTextBtn = (ImageButton) findViewById(R.id.textBtn);
        mTextBtn.setOnClickListener(mTextBtnClickListener);
        mEndingEndBtn = (ImageButton) findViewById(R.id.endingEndBtn);
        mEndingEndBtn.setOnClickListener(mEndingEndBtnClickListener);
        mEndingEndTextBtn = (ImageButton) findViewById(R.id.endingEndTextBtn);
        mEndingEndTextBtn.setOnClickListener(mEndingEndTextBtnClickListener);
        mOrderBtn = (ImageButton) findViewById(R.id.orderBtn);
        mOrderBtn.setOnClickListener(mOrderBtnClickListener);
        mSizeBtn = (ImageButton) findViewById(R.id.thicknessBtn);
        mSizeBtn.setOnClickListener(mSizeBtnClickListener);

        mPopupColor = new ToolbarPopup(context, false);
        mPopupColor.setOnClickListener(this);
        mPopupColor.addButtons(new int[] {
                R.drawable.tb_icon_color_yellow,
                R.drawable.tb_icon_color_red,
                R.drawable.tb_icon_color_orange,
                R.drawable.tb_icon_color_blue,
                R.drawable.tb_icon_color_purple,
                R.drawable.tb_icon_color_black});

        mPopupLineStyle = new ToolbarPopup(context, false);
        mPopupLineStyle.setOnClickListener(this);
        mPopupLineStyle.addButtons(new int[]{
                R.drawable.tb_icon_line,
                R.drawable.tb_icon_line_dotted,
                R.drawable.tb_icon_line_dashed
        });

        mPopupLineEndingStart = new ToolbarPopup(context, false);
        mPopupLineEndingStart.setOnClickListener(this);
        mPopupLineEndingStart.addButtons(new int[]{
                R.drawable.tb_icon_le_empty,
                R.drawable.tb_icon_le_arrow,
                R.drawable.tb_icon_le_triangle,
                R.drawable.tb_icon_le_diamond,
                R.drawable.tb_icon_le_circle});

        mPopupLineEndingEnd = new ToolbarPopup(context, false);
        mPopupLineEndingEnd.setOnClickListener(this);
        mPopupLineEndingEnd.addButtons(new int[]{
                R.drawable.tb_icon_le_empty,
                R.drawable.tb_icon_le_arrow,
                R.drawable.tb_icon_le_triangle,
                R.drawable.tb_icon_le_diamond,
                R.drawable.tb_icon_le_circle});

        mPopupOrder = new ToolbarPopup(context, false);
        mPopupOrder.setOnClickListener(this);
        // Icons and labels are paired by index, so both arrays must keep the same order and
        // length.
        mPopupOrder.addButtons(
                new int[] {
                        R.drawable.tb_icon_bring_to_front,
                        R.drawable.tb_icon_bring_to_back,
                        R.drawable.tb_icon_backward,
                        R.drawable.tb_icon_forward},
                new int[] {
                        R.string.tbb_order_bring_to_front,
                        R.string.tbb_order_send_to_back,
                        R.string.tbb_order_backward,
                        R.string.tbb_order_forward});

        mPopupSize = new ToolbarPopup(context, false);
        mPopupSize.setOnClickListener(this);
        mPopupSize.addButtons(new int[] {
                R.drawable.tb_icon_size1,
                R.drawable.tb_icon_size2,
                R.drawable.tb_icon_size3,
                R.drawable.tb_icon_size4,
                R.drawable.tb_icon_size5,
                R.drawable.tb_icon_size6});

    }

    /**
     * Must be called once before the bar is used; it registers the Memento listener and passes the
     * same collaborators on to the TextBar.
     */
    public void init(final Diagram diagram, final Memento memento, final Guide guide, final DrawingActivity activity) {
        this.memento = memento;
        this.diagram = diagram;
        this.memento.addListener(mMementoListener);
        this.guide = guide;
        mTextBar.init(diagram, memento, guide, activity);
    }

    public void guideStep10() {
        // Shows step 10 on the start-ending button only once step 4 is done and step 10 is not.
        if (guide.isStepDone(Guide.STEP_04) && !guide.isStepDone(Guide.STEP_10)) {
            guide.show(Guide.STEP_10, mEndingStartBtn, false);
        }
    }

    /**
     * The TextBar is kept open only for a TextBox. If the bar is already visible, or show is not
     * animated, this only makes sure a TextBox has its TextBar; neither path shows guide hints.
     */
    public void show(final boolean animated) {
        if (mTextBar.getVisibility() == VISIBLE && (!(mShape instanceof TextBox))) {
            mTextBar.hide(true);
        }

        if (getVisibility() == VISIBLE) {
            if (mTextBar.getVisibility() != VISIBLE && mShape instanceof TextBox) {
                mTextBar.show(false);
            }
            return;
        }
        if (!animated) {
            setVisibility(VISIBLE);
            if (mTextBar.getVisibility() != VISIBLE && mShape instanceof TextBox) {
                mTextBar.show(false);
            }
            return;
        }

        // The bar becomes visible when the slide-in starts. Half a second after it ends, the step
        // 4 hint appears on the text button unless that step is already done.
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!guide.isStepDone(Guide.STEP_04)) {
                            guide.show(Guide.STEP_04, mTextBtn, false);
                        }
                    }
                }, 500);
            }
        });

        startAnimation(a);
    }

    public void hide(final boolean animate) {
        // The TextBar is hidden first, even when the bar itself is already gone.
        mTextBar.hide(animate);

        if (getVisibility() != View.VISIBLE) {
            return;
        }

        if (!animate) {
            setVisibility(View.GONE);
            return;
        }

        // With animation, the view stays VISIBLE until the slide-out ends and only then becomes
        // GONE.
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                setVisibility(View.GONE);
            }
        });

        startAnimation(a);
    }

    /**
     * A null shape hides the bar with animation; otherwise the icons are refreshed, but the bar is
     * not shown here.
     */
    public void update(final Shape shape) {
        mShape = shape;
        if (mShape == null) {
            hide(true);
        } else {
            mTextBar.update(shape.getTextInfo());

            int strokeColor = shape.getStrokeColor();
            mColorBtn.setImageResource(ResourceUtils.buttonIdFromColor(strokeColor));

            Shape.StrokeStyle strokeStyle = shape.getStrokeStyle();
            mLineStyleBtn.setImageResource(ResourceUtils.buttonIdFromStyle(strokeStyle));

            float strokeWidth = shape.getStrokeWidth();
            mSizeBtn.setImageResource(ResourceUtils.buttonIdFromStrokeWidth(strokeWidth));

            // Ending buttons appear only for connectors; the label buttons appear for connectors
            // and handwritten shapes.
            boolean isConnector = shape instanceof ShapeConnector;
            boolean isHandwritten = shape instanceof ShapeHandwritten;
            mEndingStartBtn.setVisibility(isConnector ? VISIBLE : GONE);
            mEndingStartTextBtn.setVisibility(isConnector || isHandwritten ? VISIBLE : GONE);
            mEndingEndBtn.setVisibility(isConnector ? VISIBLE : GONE);
            mEndingEndTextBtn.setVisibility(isConnector || isHandwritten ? VISIBLE : GONE);

            if (isConnector) {
                ShapeConnector shapeConnector = (ShapeConnector) shape;

                ShapeConnector.LineEnding startLineEnding = shapeConnector.getStartLineEnding();
                mEndingStartBtn.setImageResource(ResourceUtils.buttonIdFromLineEnding(startLineEnding));

                ShapeConnector.LineEnding endLineEnding = shapeConnector.getEndLineEnding();
                mEndingEndBtn.setImageResource(ResourceUtils.buttonIdFromLineEnding(endLineEnding));
            }
        }
    }

    /**
     * With edit true, the TextBar also starts text editing right after it is shown.
     */
    public void showTextBar(final boolean edit) {
        mTextBar.show(true);
        if (edit) {
            mTextBar.performTextEdit();
        }
    }

    public void hideTextBar() {
        mTextBar.hide(false);
    }

    // OnButtonClickListener

    @Override
    public void onButtonClick(final ToolbarPopup toolbar, final int buttonId) {
        // Captures the selection once, so every handler below works on the same shape.
        Shape shape = mShape;
        if (shape == null) {
            return;
        }

        // Each popup has exactly one handler, chosen by comparing the sending toolbar with each
        // stored popup.
        if (toolbar.equals(mPopupLineStyle)) {
            handleLineStyle(shape, buttonId);
        }
        if (toolbar.equals(mPopupLineEndingStart)) {
            handleLineEndingStart(shape, buttonId);
        }
        if (toolbar.equals(mPopupLineEndingEnd)) {
            handleLineEndingEnd(shape, buttonId);
        }
        if (toolbar.equals(mPopupColor)) {
            handleStrokeColor(shape, buttonId);
        }
        if (toolbar.equals(mPopupOrder)) {
            handleOrder(shape, buttonId);
        }
        if (toolbar.equals(mPopupSize)) {
            handleStrokeWidth(shape, buttonId);
        }
    }

    /**
     * Does nothing when the chosen style already matches. Otherwise the StrokeChanged entry is
     * built from the shape before its style is set, then shape.changed() is called and the button
     * takes the picked icon.
     */
    private void handleLineStyle(final Shape shape, final int buttonId) {
        Shape.StrokeStyle styleNew = ResourceUtils.lineStyleFromButtonId(buttonId);
        Shape.StrokeStyle styleOld = shape.getStrokeStyle();
        if (styleNew != styleOld) {
            memento.add(new StrokeChanged(diagram, shape));
            shape.setStrokeStyle(styleNew);
            shape.changed();
            mLineStyleBtn.setImageResource(buttonId);
        }
    }

    /**
     * Only connectors are affected. A real change records both the old and the new ending, updates
     * the icon, confirms step 10 and shows step 11 once.
     */
    private void handleLineEndingStart(final Shape shape, final int buttonId) {
        if (shape instanceof ShapeConnector) {
            ShapeConnector shapeConnector = (ShapeConnector) shape;
            ShapeConnector.LineEnding lineEndingNew = ResourceUtils.lineEndingFromButtonId(buttonId);
            ShapeConnector.LineEnding lineEndingOld = shapeConnector.getStartLineEnding();
            if (lineEndingNew != lineEndingOld) {
                memento.add(new LineEndingStartChanged(shapeConnector, lineEndingOld, lineEndingNew));
                shapeConnector.setStartLineEnding(lineEndingNew);
                mEndingStartBtn.setImageResource(buttonId);
                guide.confirmStep(Guide.STEP_10);
                if (!guide.isStepDone(Guide.STEP_11)) {
                    guide.show(Guide.STEP_11, null, true);
                }
            }
        }
    }

    /**
     * Same as handleLineEndingStart, but for the end of the connector.
     */
    private void handleLineEndingEnd(final Shape shape, final  int buttonId) {
        if (shape instanceof ShapeConnector) {
            ShapeConnector shapeConnector = (ShapeConnector) shape;
            ShapeConnector.LineEnding lineEndingNew = ResourceUtils.lineEndingFromButtonId(buttonId);
            ShapeConnector.LineEnding lineEndingOld = shapeConnector.getEndLineEnding();
            if (lineEndingNew != lineEndingOld) {
                memento.add(new LineEndingEndChanged(shapeConnector, lineEndingOld, lineEndingNew));
                shapeConnector.setEndLineEnding(lineEndingNew);
                mEndingEndBtn.setImageResource(buttonId);
                guide.confirmStep(Guide.STEP_10);
                if (!guide.isStepDone(Guide.STEP_11)) {
                    guide.show(Guide.STEP_11, null, true);
                }
            }
        }
    }

    /**
     * Does nothing when the color is unchanged; ColorChanged receives the old color first and then
     * the new one.
     */
    private void handleStrokeColor(final Shape shape, final int buttonId) {
        int colorNew = ResourceUtils.colorFromButtonId(buttonId);
        int colorOld = shape.getStrokeColor();
        if (colorNew != colorOld) {
            memento.add(new ColorChanged(shape, colorOld, colorNew));
            shape.setStrokeColor(colorNew);
            mColorBtn.setImageResource(buttonId);
        }
    }

    /**
     * buttonId is the drawable of the picked entry; any id not listed falls through without
     * effect.
     */
    private void handleOrder(final Shape shape, final int buttonId) {
        switch (buttonId) {
            case R.drawable.tb_icon_backward: {
                diagram.backward(shape);
                break;
            }
            case R.drawable.tb_icon_bring_to_back: {
                diagram.bringToBack(shape);
                break;
            }
            case R.drawable.tb_icon_bring_to_front: {
                diagram.bringToFront(shape);
                break;
            }
            case R.drawable.tb_icon_forward: {
                diagram.forward(shape);
                break;
            }
        }
    }

    /**
     * Floats are compared exactly, so a width equal to the current one adds no Memento entry.
     */
    private void handleStrokeWidth(final Shape shape, final int buttonId) {
        float strokeWidthNew = ResourceUtils.strokeWidthFromButtonId(buttonId);
        float strokeWidthOld = shape.getStrokeWidth();
        if (strokeWidthNew != strokeWidthOld) {
            memento.add(new StrokeWidthChanged(shape, strokeWidthNew, shape.getStrokeWidth()));
            shape.setStrokeWidth(strokeWidthNew);
            shape.changed();
            mSizeBtn.setImageResource(buttonId);
        }
    }
}
