/*
 * Asks the user to confirm a location. The dialog dims the screen and shows the caller's text
 * followed by two fixed lines: confirm if the location is right, otherwise retry after 10 seconds.
 * Both buttons only forward to the caller's listeners, and nothing here dismisses the dialog.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ddriver.qtec.com.ddiver.R;
import ddriver.qtec.com.ddiver.manager.DataManager;

public class DialogAuto extends Dialog {
	TextView m_tv_auto_txt;
	String str;
	View.OnClickListener mLeftClickListener;
	View.OnClickListener mRightClickListener;
	DataManager mData;

	/**
	 * This constructor stores no text or listeners and fetches the DataManager instance.
	 */
	public DialogAuto(Context context) {
		super(context);
		mData = DataManager.getInstance();
	}

    /**
     * Stores the text and listeners for onCreate to use. It does not set mData, and it uses a
     * translucent, title-less theme.
     */
    public DialogAuto(Context context, String str
                      , View.OnClickListener leftListener,
                      View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.str = str;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Dims the screen behind the dialog at 0.8, where 1 is fully black.
        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();

        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_auto);
		m_tv_auto_txt = (TextView)findViewById(R.id.tv_auto_txt);

		// The caller's text fills the first line and the two fixed instruction lines follow it.
		m_tv_auto_txt.setText(str+"\n" +
				"위 위치가 맞다면 확인을 눌러주세요.\n" +
				"해당위치가 아닐시 10초후 다시 시도해주세요.");

		// 확인 버튼은 오른쪽 리스너, 취소 버튼은 왼쪽 리스너에 연결
		findViewById(R.id.btn_dlg_ok).setOnClickListener(mRightClickListener);
        findViewById(R.id.btn_dlg_cancel).setOnClickListener(mLeftClickListener);
    }
}
