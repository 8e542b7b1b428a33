/*
 * Builds the app's alert dialogs on top of AlertDialog.Builder, using one shared layout whose
 * content area receives each dialog's own views through setContentView. Static factories assemble
 * messages, yes/no questions, an about box, an image viewer, a quit confirmation, a progress view
 * and a text prompt. Some of them show the dialog themselves, while message, progress and prompt
 * return the builder for the caller to adjust and show. show keeps the AlertDialog it creates,
 * which getWindow and dismiss then use, and for prompts it raises the soft keyboard and focuses
 * the text field.
 */
package com.miletor.diagrafo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miletor.diagrafo.util.Dimensions;
import com.miletor.diagrafo.util.Fonts;

public class Dialog extends AlertDialog.Builder {

    /**
     * Text size for message, about and progress text; the message title uses 24 instead.
     */
    private static final float TEXT_SIZE = 18f;

    public interface Prompt {

        public void onConfirmed(String text);

        public void onDismiss();
    }

    public interface YesNo {

        public void onYes();

        public void onNo();
    }

    /**
     * Set only by show; getWindow and dismiss read it, so both must run after show.
     */
    private AlertDialog dialog;
    /**
     * Content area taken from the dialog layout; setContentView adds each factory's view here.
     */
    private RelativeLayout contentView;
    /**
     * Non-null only for prompts; show uses it to raise the keyboard and focus the field.
     */
    private EditText editText;

    public Dialog(Activity activity) {
        this(activity, R.string.close);
    }

    /**
     * Every dialog starts with a positive button that just dismisses it; factories that call
     * setPositiveButton again replace it, since the builder keeps one positive button.
     */
    public Dialog(Activity activity, int positiveButtonResourceId) {

        super(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog, null);

        this.setView(view);
        this.contentView = (RelativeLayout) view.findViewById(R.id.content);

        this.setPositiveButton(positiveButtonResourceId, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public Window getWindow() {
        return this.dialog.getWindow();
    }

    public static Dialog message(Activity activity, int messageResourceId) {
        return message(activity, 0, messageResourceId, null, null);
    }

    public static Dialog message(Activity activity, String message) {
        return message(activity, 0, 0, null, message);
    }

    /**
     * Builds a message dialog without showing it; a resource id wins over a string when both are
     * given, and 0 or null means that part is absent.
     */
    private static Dialog message(Activity activity, int titleResourceId, int messageResourceId, String title, String message) {

        Dialog dialog = new Dialog(activity);
        Resources res = activity.getResources();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = null;

        // A title row exists only when a title resource id or string is given; it is then placed
        // above the message with a bottom margin of content padding.
        if (titleResourceId != 0 || title != null) {

            titleView = new TextView(activity);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setTextSize(24f);
            titleView.setTypeface(Fonts.getHandWrittenTypeface(activity));

            if (titleResourceId != 0) {
                titleView.setText(titleResourceId);
            } else if (title != null) {
                titleView.setText(title);
            }
        }

        TextView messageView = new TextView(activity);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextSize(TEXT_SIZE);
        messageView.setTypeface(Fonts.getHandWrittenTypeface(activity));

        if (messageResourceId != 0) {
            messageView.setText(messageResourceId);
        } else if (message != null) {
            messageView.setText(message);
        }

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams titleParams = null;

        if (titleView != null) {

            float padding = res.getDimension(R.dimen.content_padding);
            int paddingInPx = Dimensions.dp2px(res, padding);

            titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            titleParams.setMargins(0, 0, 0, paddingInPx);
        }

        if (titleView != null) {
            layout.addView(titleView, titleParams);
        }

        layout.addView(messageView, messageParams);
        dialog.setContentView(layout);

        return dialog;
    }

    public static void question(Activity activity, int messageId, YesNo callback) {

        String message = activity.getResources().getString(messageId);
        question(activity, message, callback);
    }

    /**
     * Reuses the message dialog and swaps the default close button for yes; the callback may be
     * null, in which case either button only closes the dialog.
     */
    public static void question(Activity activity, String message, final YesNo callback) {

        Dialog dialog = message(activity, message);

        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (callback != null) {
                    callback.onNo();
                }
            }
        });

        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if (callback != null) {
                    callback.onYes();
                }
            }
        });

        dialog.show();
    }

    public static void about(final Activity activity) {

        Dialog dialog = new Dialog(activity);
        // The content padding is cleared so the coloured frame fills the content area.
        dialog.contentView.setPadding(0, 0, 0, 0);

        FrameLayout layout = new FrameLayout(activity);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.background));
        layout.setPadding(0, 0, 0, 0);

        TextView about = new TextView(activity);
        about.setTypeface(Fonts.getHandWrittenTypeface(activity));

        String text = "Think and draw diagrams and mindmaps with Diagrafo\n\n"
                + "http://app-site.example/";

        about.setText(text);
        about.setTextSize(TEXT_SIZE);
        about.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.CENTER_HORIZONTAL;

        float margin = activity.getResources().getDimension(R.dimen.content_padding);

        int m = Dimensions.dp2px(activity.getResources(), margin);
        lp.setMargins(m, m, m, m);

        layout.addView(about, lp);
        // Tapping anywhere on the frame opens the address in a browser through an ACTION_VIEW
        // intent.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-site.example/"));
                activity.startActivity(browserIntent);
            }
        });

        dialog.setContentView(layout);
        dialog.show();
    }

    public static void image(Activity activity, int drawableId) {

        Dialog dialog = new Dialog(activity);
        dialog.contentView.setPadding(0, 0, 0, 0);

        ScrollView scrollView = new ScrollView(activity);
        // A minimum height of 300 pixels keeps the scroll area visible even for a small image, and
        // taller images scroll.
        scrollView.setMinimumHeight(300);

        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(drawableId);

        scrollView.addView(image);

        dialog.setContentView(scrollView);
        dialog.show();
    }

    /**
     * Here the yes button takes the negative slot and finishes the activity, while no takes the
     * positive slot and only closes the dialog.
     */
    public static void quit(final Activity activity) {

        Dialog.message(activity, R.string.really_quit)
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setPositiveButton(R.string.no, null)
                .show();
    }

    /**
     * Returns a progress dialog without showing it; its only button, labelled cancel, just
     * dismisses it, and the caller receives no callback.
     */
    public static Dialog progress(Activity activity, int resourceId) {

        Resources res = activity.getResources();
        Dialog dialog = new Dialog(activity, R.string.cancel);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar progressBar = new ProgressBar(activity);

        TextView message = new TextView(activity);
        message.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        message.setText(resourceId);
        message.setTextSize(TEXT_SIZE);
        message.setTypeface(Fonts.getHandWrittenTypeface(activity));

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        float padding = res.getDimension(R.dimen.content_padding);
        int paddingInPx = Dimensions.dp2px(res, padding);

        // A right margin of content padding separates the spinner from the message beside it.
        progressParams.setMargins(0, 0, paddingInPx, 0);

        layout.addView(progressBar, progressParams);
        layout.addView(message, messageParams);
        dialog.setContentView(layout);

        return dialog;
    }

    /**
     * Builds, without showing, a dialog whose content is one EditText prefilled with value and
     * fully selected, so typing replaces it; multiLine false limits it to one line.
     */
    public static Dialog prompt(final Activity activity, String value, final Prompt callback, boolean multiLine) {

        Dialog dialog = new Dialog(activity);
        dialog.editText = new EditText(activity);
        dialog.editText.setText(value);

        if (!multiLine) {
            dialog.editText.setSingleLine();
        }

        dialog.editText.selectAll();

        // The final copy lets the positive-button listener read the text the user typed when it
        // fires.
        final EditText editText = dialog.editText;
        dialog.setContentView(dialog.editText);

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Both buttons toggle the soft keyboard once more to undo the toggle made in show,
                // then call the callback if one is given.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                if (callback != null) {
                    // The callback gets the raw text, which may be empty; validating it is left to
                    // the caller.
                    callback.onConfirmed(editText.getText().toString());
                }
            }
        });

        return dialog;
    }

    public static Dialog prompt(final Activity activity, String value, final Prompt callback) {
        return prompt(activity, value, callback, false);
    }

    /**
     * Views are added, not swapped: each call appends another child at full width to the content
     * area, and null is ignored.
     */
    public void setContentView(View view) {
        this.setContentView(view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentView(View view, int height) {

        if (view != null) {
            this.contentView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
    }

    @Override
    public AlertDialog show() {

        // super.show() builds the dialog that it shows; that one is kept for getWindow and dismiss.
        AlertDialog d = this.dialog = super.show();

        // Only prompts have an edit text; for them the keyboard is toggled open and the field
        // takes focus, and the prompt buttons toggle it back.
        if (this.editText != null) {

            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            this.editText.requestFocus();
        }

        return d;
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}
