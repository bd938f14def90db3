/*
 * Two-button confirmation dialog: onCreate inflates alx_dialog_ok_cancel and binds the content,
 * title and button views. Button clicks go to a ConfirmListener along with whether the user
 * confirmed.
 */
package ad.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravavo.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String content;
    private Context context;
    private String okText;
    private String cancelText;
    private ConfirmListener listener;
    private TextView okView;
    private TextView cancelView;
    private TextView contentView;
    private String title;
    private TextView titleView;

    public interface ConfirmListener {

        void onChoice(Dialog dialog, boolean isConfirm);

    }

    public ConfirmDialog(Context context, int themeResId, String content, ConfirmListener listener) {
        super(context, themeResId);
        this.context = context;
        this.content = content;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alx_dialog_ok_cancel);
        // Touches outside the dialog do not close it, so the answer has to come from a button.
        setCanceledOnTouchOutside(false);
        bindViews();
    }


    @Override
    public void onClick(View v) {
        // Cancel always dismisses, even with no listener. OK returns early without dismissing when
        // no listener is set, so in that case it leaves the dialog open.
        int id = v.getId();
        if (id == R.id.alx_dialog_cancel) {
            dismiss();
            if (listener == null)
                return;
            listener.onChoice(this, false);
        } else if (id == R.id.alx_dialog_ok) {
            if (listener == null)
                return;
            dismiss();
            listener.onChoice(this, true);
        }
    }

    private void bindViews() {
        contentView = findViewById(R.id.alx_content);
        titleView = findViewById(R.id.alx_title);
        okView = findViewById(R.id.alx_dialog_ok);
        okView.setOnClickListener(this);
        cancelView = findViewById(R.id.alx_dialog_cancel);
        cancelView.setOnClickListener(this);

        contentView.setText(content);
        // Empty or null custom strings leave the layout's own button and title text in place.
        if (!TextUtils.isEmpty(okText))
            okView.setText(okText);
        if (!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
    }

    /**
     * Overloads Dialog's setTitle for String arguments and returns this for chaining. The title
     * reaches titleView only in bindViews, so it must be set before the dialog is first shown.
     */
    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }
}
