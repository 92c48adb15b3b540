/*
 * Shows three documents (work rules, notice, manual) that each open in an external browser, in one
 * of two modes. In agreement mode, OK starts disabled. Opening a document marks it viewed and
 * checks its box, and checking or unchecking a box by hand writes the same value into isViewed.
 * After each change checkAgreementStatus enables OK only when all three are both viewed and
 * checked. In view mode the check glyphs, cancel button and sub_view are hidden, and OK is enabled
 * from the start. OK and cancel only forward to the caller's listeners, and back is ignored.
 */
package ddriver.qtec.com.ddiver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ddriver.qtec.com.ddiver.R;

/**
 * 근무 & 공지 & 매뉴얼 약관 동의
 */
public class DialogAgreeRegulation extends Dialog {

    /**
     * Entries 0, 1 and 2 belong to the work, notice and manual documents, matching the indices
     * passed to openLink and the boxes cb_terms_1 to cb_terms_3.
     */
    private boolean[] isViewed = {false, false, false};
    private CheckBox cb_terms_1;
    private CheckBox cb_terms_2;
    private CheckBox cb_terms_3;
    private Button btn_view_terms_1;
    private Button btn_view_terms_2;
    private Button btn_view_terms_3;
    private Button btn_ok;
    private Button btn_cancel;
    /**
     * Fixed by the constructor. onCreate reads it to choose listeners and button states, and
     * openLink reads it to decide whether to re-check the OK state.
     */
    private boolean isAgreementMode = false;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    public DialogAgreeRegulation(Context context, boolean isAgreementMode, View.OnClickListener singleListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.isAgreementMode = isAgreementMode;
        mLeftClickListener = singleListener;
        mRightClickListener = rightListener;
    }


    /**
     * super is not called, so the back key cannot cancel the dialog and closing rests on the
     * caller's listeners.
     */
    @Override
    public void onBackPressed() {
        // 뒤로가기로 닫히지 않도록 무시
    }

     @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_agree_regulation);

         btn_ok = (Button) findViewById(R.id.btn_dlg_ok);
         btn_cancel = (Button) findViewById(R.id.btn_dlg_cancel);
         btn_view_terms_1 = (Button) findViewById(R.id.btn_view_terms_1);
         btn_view_terms_2 = (Button) findViewById(R.id.btn_view_terms_2);
         btn_view_terms_3 = (Button) findViewById(R.id.btn_view_terms_3);
         cb_terms_1 = (CheckBox) findViewById(R.id.cb_terms_1);
         cb_terms_2 = (CheckBox) findViewById(R.id.cb_terms_2);
         cb_terms_3 = (CheckBox) findViewById(R.id.cb_terms_3);

         // Each view button routes through its own open method, which passes a fixed index and
         // address to openLink.
         btn_view_terms_1.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 openWorkTerms(v);
             }
         });

         btn_view_terms_2.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 openNoticeTerms(v);
             }
         });

         btn_view_terms_3.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
                 openManualTerms(v);
             }
         });

         // Check-change listeners exist only in this mode. In view mode the setChecked calls in
         // openLink therefore update nothing else.
         if (isAgreementMode) {
             // 동의 모드에서는 체크 상태를 열람 여부에 반영
             cb_terms_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     setTerms1Viewed(buttonView, isChecked);
                 }
             });

             cb_terms_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     setTerms2Viewed(buttonView, isChecked);
                 }
             });

             cb_terms_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                 @Override
                 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                     setTerms3Viewed(buttonView, isChecked);
                 }
             });

         } else {
             // A transparent button drawable hides the check glyph but keeps the box's label text.
             cb_terms_1.setButtonDrawable(android.R.color.transparent);
             cb_terms_2.setButtonDrawable(android.R.color.transparent);
             cb_terms_3.setButtonDrawable(android.R.color.transparent);
         }

         // OK is disabled here but its text color is not set. It keeps the layout's color until
         // checkAgreementStatus first runs.
         if (isAgreementMode) {
             btn_ok.setText("동의");
             btn_ok.setEnabled(false);
             btn_cancel.setVisibility(View.VISIBLE);
         } else {
             btn_ok.setText("확인");
             btn_ok.setEnabled(true);
             btn_ok.setTextColor(getContext().getResources().getColor(R.color.white));
             btn_cancel.setVisibility(View.GONE);
             // In view mode the sub_view area is hidden along with cancel.
             findViewById(R.id.sub_view).setVisibility(View.GONE);
         }

         // Neither button dismisses the dialog by itself; the caller's listeners decide.
         btn_ok.setOnClickListener(mLeftClickListener);
         btn_cancel.setOnClickListener(mRightClickListener);
    }

    /**
     * Example: all three boxes checked but isViewed {true, true, false} gives isRead false, so OK
     * stays disabled and gray. Checking the third box sets isViewed[2] through its listener, and
     * OK becomes enabled and white.
     */
    private void checkAgreementStatus() {
        boolean isRead = isViewed[0] && isViewed[1] && isViewed[2];
        boolean isOk = cb_terms_1.isChecked() && cb_terms_2.isChecked() && cb_terms_3.isChecked();

        // 약관을 모두 열람하고 모두 체크해야 동의 버튼 활성화
        if ((isRead && isOk)) {
            btn_ok.setEnabled(true);
            btn_ok.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            btn_ok.setEnabled(false);
            btn_ok.setTextColor(getContext().getResources().getColor(R.color.gray));
        }
    }

    // 첫번째 약관(근무) 보기
    private void openWorkTerms(View button) {
        // Index 0 ties this document to isViewed[0] and cb_terms_1.
        openLink(0, "http://rider-service.example/help/work.htm");
    }

    // 두번째 약관(공지) 보기
    private void openNoticeTerms(View button) {
        // Index 1 ties this document to isViewed[1] and cb_terms_2.
        openLink(1, "http://rider-service.example/help/notice.htm");
    }

    // 매뉴얼 보기
    private void openManualTerms(View button) {
        // Index 2 ties this document to isViewed[2] and cb_terms_3.
        openLink(2, "http://rider-service.example/rider/manual.htm");
    }

    // 위의 3가지 약관 공통 처리부분
    private void openLink(int index, String url) {
        // 외부 브라우저로 열기
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // isViewed is set only after startActivity returns, so if launching the browser throws,
        // the document stays unviewed.
        getContext().startActivity(intent);

        isViewed[index] = true;
        // A box that is already enabled and checked is left alone. Otherwise it is enabled and
        // checked, which in agreement mode fires its listener and re-runs the status check.
        // Example: index 1 with cb_terms_2 unchecked gives enabled, checked, isViewed[1] true.
        if ( (index == 0) && !(cb_terms_1.isEnabled() && cb_terms_1.isChecked()) ) {
            cb_terms_1.setEnabled(true);
            cb_terms_1.setChecked(true);
        } else if ( (index == 1) && !(cb_terms_2.isEnabled() && cb_terms_2.isChecked()) ) {
            cb_terms_2.setEnabled(true);
            cb_terms_2.setChecked(true);
        } else if ( (index == 2) && !(cb_terms_3.isEnabled() && cb_terms_3.isChecked()) ) {
            cb_terms_3.setEnabled(true);
            cb_terms_3.setChecked(true);
        }
        // This also covers the case where the box was already checked and no listener fired.
        if (isAgreementMode) {
            checkAgreementStatus();
        }
    }

    // 첫번째 약관 체크 상태를 열람 여부로 저장하기
    private void setTerms1Viewed(final CompoundButton buttonView, boolean isChecked) {
        // Unchecking writes false, so OK turns off again until this box is checked or its document
        // is reopened.
        isViewed[0] = isChecked;
        checkAgreementStatus();
    }

    // 두번째 약관 체크 상태를 열람 여부로 저장하기
    private void setTerms2Viewed(final CompoundButton buttonView, boolean isChecked) {
        // Same rule as the first box: the checked state becomes the viewed state for index 1.
        isViewed[1] = isChecked;
        checkAgreementStatus();
    }

    // 세번째 약관 체크 상태를 열람 여부로 저장하기
    private void setTerms3Viewed(final CompoundButton buttonView, boolean isChecked) {
        // Same rule for index 2; every toggle re-evaluates OK.
        isViewed[2] = isChecked;
        checkAgreementStatus();
    }
}
