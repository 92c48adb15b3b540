/*
 * Shows board posts of one of two types in a list and runs the add, view, edit and delete dialogs
 * for them. m_nViewType picks the type: the two type buttons set it, SetBoardType restyles the
 * buttons and DrawList refills the adapter from the shared mData.ListBoard. Tapping a row sends an
 * HTTP detail request, and the reply picks the edit or the read-only dialog by mData.Board.m_Mode.
 * Server replies arrive as numbered messages in onEventMessage, which redraws the list and shows a
 * toast. The dialogs' confirm handlers read the EditText fields that the matching onShowDlg method
 * filled just before.
 */
package ddriver.qtec.com.ddiver;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.Iterator;

import ddriver.qtec.com.ddiver.adapter.AdapterBoardList;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.user.MyToast;

public class ActivityBoardList extends BaseActivity implements
        AdapterView.OnItemClickListener, IHttpEvent, View.OnClickListener
{
    /**
     * Created in init; DrawList clears and refills it, and onItemClick reads rows from it by
     * position.
     */
    private AdapterBoardList m_ListAdapter = null;

    private Button           m_BtnAdd = null;
    private Button           m_BtnClose = null;

    private Button           m_BtnBoardType1 = null;
    private Button           m_BtnBoardType2 = null;

    private EditText         m_EditAddTitle = null;
    private RadioGroup       m_RgAddExpiry = null;
    private EditText         m_EditAddBody = null;

    private EditText         m_EditUpdateTitle = null;
    private EditText         m_EditUpdateName = null;
    private EditText         m_EditUpdateBody = null;

    private EditText         m_EditViewTitle = null;
    private EditText         m_EditViewName = null;
    private EditText         m_EditViewBody = null;

    /**
     * Either 5 or 6, set by the type1 and type2 buttons; DrawList keeps only posts whose m_Type
     * equals it, and it is sent as the post type on add and update.
     */
    private int m_nViewType = 5;

    /**
     * Restyles the two type buttons so the selected one differs from the other, with fixed
     * drawable and colour resources.
     */
    private void SetBoardType()
    {
        int nRes1 = R.drawable.vari_btn_type_c2d;
        int nRes2 = R.drawable.vari_btn_type_c2;
        int nColor1 = R.color.gray2;
        int nColor2 = R.color.white;

        // The defaults above suit type 6 and any other value, while type 5 swaps the drawables and
        // text colours between the buttons.
        if ( m_nViewType == 5 )
        {
            nRes1 = R.drawable.vari_btn_type_c2;
            nRes2 = R.drawable.vari_btn_type_c2d;
            nColor1 = R.color.white;
            nColor2 = R.color.gray2;
        }

        m_BtnBoardType1.setBackgroundResource(nRes1);
        m_BtnBoardType2.setBackgroundResource(nRes2);

        m_BtnBoardType1.setTextColor(getResources().getColor(nColor1));
        m_BtnBoardType2.setTextColor(getResources().getColor(nColor2));
    }

    /**
     * Only redraws from the cached list and sends no request to the server.
     */
    private void UpdateList() { DrawList(); }

    /**
     * Must run after setContentView in onCreate, because every findViewById here looks in the
     * screen_board_list layout.
     */
    private void init()
    {
        ListView listView = (ListView) findViewById(R.id.lv_board);
        m_ListAdapter = new AdapterBoardList(this);
        listView.setAdapter(m_ListAdapter);
        listView.setTextFilterEnabled(false);
        listView.setOnItemClickListener(this);

        m_BtnAdd = (Button) findViewById(R.id.btn_board_add);
        m_BtnAdd.setOnClickListener(this);

        m_BtnClose = (Button) findViewById(R.id.btn_board_close);
        m_BtnClose.setOnClickListener(this);

        m_BtnBoardType1 = (Button) findViewById(R.id.btn_board_type1);
        m_BtnBoardType1.setOnClickListener(this);

        m_BtnBoardType2 = (Button) findViewById(R.id.btn_board_type2);
        m_BtnBoardType2.setOnClickListener(this);

        // Styles the buttons for the starting view type 5 before the user has tapped either one.
        SetBoardType();
    }

    /**
     * Relies on onShowDlgAdd having inflated the dialog and set m_EditAddTitle, m_RgAddExpiry and
     * m_EditAddBody first.
     */
    private void onAddClick()
    {
        int nType = m_nViewType;
        int nPeriod = 0;
        // Maps the checked radio button to a period: expiry1 gives 0, expiry2 gives 3, expiry3
        // gives 7, and no checked button leaves 0.
        int nId = m_RgAddExpiry.getCheckedRadioButtonId();
        if ( nId == R.id.rb_board_add_expiry1 ) {
            nPeriod = 0;
        } else if ( nId == R.id.rb_board_add_expiry2 ) {
            nPeriod = 3;
        } else if ( nId == R.id.rb_board_add_expiry3 ) {
            nPeriod = 7;
        }
        String strTitle = m_EditAddTitle.getText().toString();
        String strBody = m_EditAddBody.getText().toString();
        // Every single quote becomes a double quote, so a title typed as it's is sent as it"s.
        strTitle = strTitle.replace('\'','\"');
        strBody = strBody.replace('\'', '\"');
        // An id of 0 marks a new post, and onUpdateClick reuses this call with the current post's
        // id.
        mSend.sendBoardAdd(0, nType, nPeriod, strTitle, strBody);
    }

    /**
     * Asks for confirmation first, and only the confirm button sends command 5017 with
     * mData.Board.m_ID; the 5017 reply is handled in onEventMessage.
     */
    private void onDeleteClick()
    {
        mApp.onOpenAlert(this,"게시판 삭제",
                "정말 삭제하시겠습니까?","삭제취소","삭제하기", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shared dialog is dismissed and its reference cleared before the
                        // command is sent, so a later dialog starts from an empty slot.
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;
                        mSend.sendCmd(5017, new int[]{ mData.Board.m_ID });
                    }
                });
    }

    /**
     * Inflates a fresh form every time and points the add fields at it, so onAddClick reads this
     * dialog's input.
     */
    private void onShowDlgAdd()
    {
        View content = LayoutInflater.from(
                getBaseContext()).inflate(R.layout.popup_board_add, null);
        m_EditAddTitle = (EditText) content.findViewById(R.id.et_board_add_title);
        m_RgAddExpiry = (RadioGroup) content.findViewById(R.id.rg_board_add_expiry);
        m_EditAddBody = (EditText) content.findViewById(R.id.et_board_add_body);

        String strTitle = getString(R.string.label_board_add_title);
        if ( m_nViewType == 5 )
            strTitle = getString(R.string.label_board_add_title1);
        else if ( m_nViewType  == 6 )
            strTitle = getString(R.string.label_board_add_title2);

        // Clears the form and checks the first expiry option, which gives a period of 0 unless the
        // user changes it.
        m_EditAddTitle.setText("");
        m_RgAddExpiry.check(R.id.rb_board_add_expiry1);
        m_EditAddBody.setText("");

        mApp.onOpenAlert(this, strTitle, "",
                getString(R.string.label_board_add_cancel),
                getString(R.string.label_board_add_ok),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;
                        onAddClick();
                    }
                }, content);
    }

    /**
     * Fills an editable form from mData.Board, which the detail reply has just filled, and offers
     * cancel, delete and save buttons.
     */
    private void onShowDlgUpdate()
    {
        View content = LayoutInflater.from(
                getBaseContext()).inflate(R.layout.popup_board_update, null);
        m_EditUpdateTitle = (EditText) content.findViewById(R.id.et_board_update_title);
        m_EditUpdateName = (EditText) content.findViewById(R.id.et_board_update_name);
        m_EditUpdateBody = (EditText) content.findViewById(R.id.et_board_update_body);

        String strTitle = getString(R.string.label_board_update_title);
        if ( m_nViewType == 5 )
            strTitle = getString(R.string.label_board_update_title1);
        else if ( m_nViewType  == 6 )
            strTitle = getString(R.string.label_board_update_title2);

        String strCont = mData.Board.m_Title;
        m_EditUpdateTitle.setText(strCont);
        // Puts the cursor after the last character of the loaded title.
        m_EditUpdateTitle.setSelection(strCont.length());
        m_EditUpdateName.setText(mData.Board.m_Name);

        m_EditUpdateBody.setText(mData.Board.m_Body);

        // The first listener handles delete and opens a second confirm dialog; the second handles
        // save and calls onUpdateClick.
        mApp.onOpenAlert(this, strTitle, "",
                getString(R.string.label_board_update_cancel),
                getString(R.string.label_board_update_delete),
                getString(R.string.label_board_update_ok),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;
                        onDeleteClick();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mApp.m_dlg_def.dismiss();
                        mApp.m_dlg_def = null;
                        onUpdateClick();
                    }
                }, content);
    }

    /**
     * Reads the update form filled by onShowDlgUpdate and sends it through the same add call with
     * the post's id and a period of 0.
     */
    private void onUpdateClick()
    {
        int nId = mData.Board.m_ID;
        int nType = m_nViewType;
        String strTitle = m_EditUpdateTitle.getText().toString();
        String strBody = m_EditUpdateBody.getText().toString();
        strTitle = strTitle.replace('\'','\"');
        strBody = strBody.replace('\'', '\"');
        mSend.sendBoardAdd(nId, nType, 0, strTitle, strBody);
    }

    /**
     * Read-only counterpart of onShowDlgUpdate with a single close button, shown when
     * mData.Board.m_Mode is not 1.
     */
    private void onShowDlgShow()
    {
        View content = LayoutInflater.from(
                getBaseContext()).inflate(R.layout.popup_board_view, null);

        m_EditViewTitle = (EditText) content.findViewById(R.id.et_board_view_title);
        m_EditViewName = (EditText) content.findViewById(R.id.et_board_view_name);
        m_EditViewBody = (EditText) content.findViewById(R.id.et_board_view_body);

        String strTitle = getString(R.string.label_board_view_title);
        if ( m_nViewType == 5 )
            strTitle = getString(R.string.label_board_view_title1);
        else if ( m_nViewType  == 6 )
            strTitle = getString(R.string.label_board_view_title2);

        m_EditViewTitle.setText(mData.Board.m_Title);
        m_EditViewName.setText(mData.Board.m_Name);
        m_EditViewBody.setText(mData.Board.m_Body);

        mApp.onOpenAlert(this, strTitle, "",
                getString(R.string.label_board_view_ok),
                null, content);
    }

    /**
     * Rebuilds the adapter from the full cached list, keeping only posts of the selected type, so
     * it must be called again after every type change or server reply.
     */
    public void DrawList()
    {
        m_ListAdapter.clear();

        // Iterating while holding the list's monitor keeps code that also synchronizes on
        // mData.ListBoard from changing it during the loop.
        synchronized (mData.ListBoard)
        {
            Iterator<DataManager.ObjBoard> it = mData.ListBoard.iterator();
            while (it.hasNext())
            {
                DataManager.ObjBoard item = it.next();
                if ( item.m_Type == m_nViewType ) {
                    m_ListAdapter.add(item);
                }
            }
        }  // synchronized
    }

    @Override
    public void HideKeyBoard()
    {
        // Without a focused view there is no window token to pass, so the method returns and does
        // nothing.
        if( getCurrentFocus() == null ) {
            return;
        }
        InputMethodManager imm = ( InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
    }



    @Override
    public void onClick(View view)
    {
        if ( view.getId() == R.id.btn_board_add )
            onShowDlgAdd();
        else if ( view.getId() == R.id.btn_board_close )
            finish();
        else if ( view.getId() == R.id.btn_board_type1 )
        {
            // Selecting a type restyles the buttons and then filters the cached posts again
            // without asking the server.
            m_nViewType = 5;
            SetBoardType();
            UpdateList();
        }
        else if ( view.getId() == R.id.btn_board_type2 )
        {
            m_nViewType = 6;
            SetBoardType();
            UpdateList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_board_list);

        onSetTitle("게시판");
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each handled case ends with a redraw or a dialog; every message, handled or not, is also
     * passed on to super.onEventMessage.
     */
    @Override
    public void onEventMessage(Message msg)
    {
        switch( msg.what ) {
            case 5012 :
                DrawList();
                onHideProgress();
                break;
            case 5013 :
                if ( mData.Board.m_Mode == 1 )
                    onShowDlgUpdate();
                else
                    onShowDlgShow();
                break;
            case 5015 :
                DrawList();
                // arg1 of 0 gets the new-post toast, and any other value the edited-post toast,
                // after the list has been redrawn.
                if ( msg.arg1 == 0 )
                    MyToast.show(this, "등록되었습니다!");
                else
                    MyToast.show(this, "수정되었습니다!");
                break;
            case 5017 :
                // Only an arg1 of 0 counts as success and redraws; any other value leaves the list
                // unchanged and shows the failure toast.
                if ( msg.arg1 == 0 ) {
                    DrawList();
                    MyToast.show(this, "삭제 되었습니다!");
                }
                else
                    MyToast.show(this, "삭제 실패하였습니다!");
                break;
            case 5014 :
                DrawList();
                MyToast.show(this, "삭제된 게시판 입니다!");
                break;
        }
        super.onEventMessage(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the progress indicator, which onReceiveEvent hides when the aw_BoardDetail reply
        // comes in.
        onShowProgress();
        DataManager.ObjBoard item = m_ListAdapter.getItem(position);
        // The request carries the phone number, the phone model and the tapped post's id as
        // key=value pairs.
        mHttp.send(this, Procedure.aw_BoardDetail, "https://board.example/dgr/boarddetail/Default.aspx",
                new String[]{
                        "PDANUM=" + mApp.m_PhoneNumber,
                        "PDAMODEL=" + mApp.m_PhoneModel,
                        "MID=" + item.m_ID
                });
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure id) {
        switch( id ) {
            case aw_BoardDetail:
                onHideProgress();

                // An m_Mode of 1 opens the editable dialog and any other value opens the read-only
                // view.
                if ( mData.Board.m_Mode == 1 )
                    onShowDlgUpdate();
                else
                    onShowDlgShow();
                break;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The flag lives on mApp, so the full list is requested once, with progress shown; later
        // resumes only redraw from the cached list.
        if ( mApp.m_bBoardList == false )
        {
            mApp.m_bBoardList = true;
            onShowProgress();
            mSend.sendCmd(5012);
        }
        else
        {
            DrawList();
        }
    }
}
