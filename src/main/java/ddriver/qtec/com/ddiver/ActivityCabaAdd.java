/*
 * Gives a screen with two memo fields that sends both texts through mSend.sendCaba and then
 * closes. The send button stays disabled until the first memo holds at least two characters, which
 * a TextWatcher on that field checks as the text changes. Button and text colours follow
 * mConfig.nTheme and are set again on every resume.
 */
package ddriver.qtec.com.ddiver;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ActivityCabaAdd extends BaseActivity implements
        View.OnClickListener
{
    Button    m_BtnCabaAdd;
    Button    m_BtnCabaDetail;
    Button    m_BtnCabaClose;

    EditText  m_EditSMemo;
    EditText  m_EditDMemo;

    TextView  m_tv_smemo_title;
    TextView  m_tv_dmemo_title;

    /**
     * Watches only the first memo field; the second memo has no effect on whether the send button
     * is enabled.
     */
    public class CabaFieldWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable arg0) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Enabled only when the text is longer than one character: "a" keeps the button
            // disabled and "ab" enables it.
            m_BtnCabaAdd.setEnabled((s.length() > 1));
        }
    }


    /**
     * Theme 0 gives the a2 button drawable and black memo text, and any other theme value gives b2
     * and white; each call sets all these views again.
     */
    private void UpdateTheme()
    {
        m_BtnCabaAdd.setBackground(getResources().getDrawable((mConfig.nTheme == 0) ? R.drawable.vari_btn_type_a2 : R.drawable.vari_btn_type_b2));
        m_BtnCabaAdd.setTextColor(getResources().getColor(R.color.white));

        m_BtnCabaDetail.setBackground(getResources().getDrawable((mConfig.nTheme == 0) ? R.drawable.vari_btn_type_a2 : R.drawable.vari_btn_type_b2));
        m_BtnCabaDetail.setTextColor(getResources().getColor(R.color.white));

        m_BtnCabaClose.setBackground(getResources().getDrawable((mConfig.nTheme == 0) ? R.drawable.vari_btn_type_a2 : R.drawable.vari_btn_type_b2));
        m_BtnCabaClose.setTextColor(getResources().getColor(R.color.white));

        m_EditSMemo.setTextColor(getResources().getColor((mConfig.nTheme == 0) ? R.color.black : R.color.white));
        m_EditSMemo.setHintTextColor(getResources().getColor((mConfig.nTheme == 0) ? R.color.black : R.color.white));

        m_EditDMemo.setTextColor(getResources().getColor((mConfig.nTheme == 0) ? R.color.black : R.color.white));
        m_EditDMemo.setHintTextColor(getResources().getColor((mConfig.nTheme == 0) ? R.color.black : R.color.white));

        m_tv_smemo_title.setTextColor(getResources().getColor((mConfig.nTheme == 0) ? R.color.order_blue : R.color.white));
        m_tv_dmemo_title.setTextColor(getResources().getColor((mConfig.nTheme == 0) ? R.color.black : R.color.white));
    }

    /**
     * Sends both memos as typed, shows the sent message through mApp and closes the screen without
     * waiting for a reply.
     */
    private void onCabaAdd()
    {
        mSend.sendCaba(m_EditSMemo.getText().toString(), m_EditDMemo.getText().toString());
        mApp.setToast(getString(R.string.label_caba_send_msg));
        finish();
    }

    public void init()
    {
        setContentView(R.layout.screen_cabaadd);
        onSetTitle("지원요청");

        m_EditSMemo = (EditText)findViewById(R.id.et_caba_smemo);
        m_EditSMemo.addTextChangedListener(new CabaFieldWatcher());

        m_EditDMemo = (EditText)findViewById(R.id.et_caba_dmemo);

        m_BtnCabaAdd = (Button)findViewById(R.id.btn_caba_add);
        m_BtnCabaAdd.setOnClickListener(this);
        // Starts disabled because the first memo is empty at first, and only the watcher turns it
        // on.
        m_BtnCabaAdd.setEnabled(false);

        m_BtnCabaDetail = (Button)findViewById(R.id.btn_caba_detail);
        m_BtnCabaDetail.setOnClickListener(this);

        m_BtnCabaClose = (Button)findViewById(R.id.btn_caba_close);
        m_BtnCabaClose.setOnClickListener(this);

        m_tv_smemo_title = (TextView) findViewById(R.id.tv_smemo_title);
        m_tv_dmemo_title = (TextView) findViewById(R.id.tv_dmemo_title);
    }

    @Override
    public void onClick(View v)
    {
        // The detail button only calls mApp.setCabaMsg and leaves the screen open, while close
        // goes through onBackPressed.
        if ( v.getId() == R.id.btn_caba_add )
            onCabaAdd();
        else if( v.getId() == R.id.btn_caba_detail )
            mApp.setCabaMsg();
        else if( v.getId() == R.id.btn_caba_close )
            onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Applies the theme here, not in onCreate, so a theme change made while this screen was in the
     * background shows when it comes back.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        UpdateTheme();
    }

}
