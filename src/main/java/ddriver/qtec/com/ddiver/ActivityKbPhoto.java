/*
 * Lets a driver take four vehicle photos (front, back, left, right) for the current order,
 * compress them, upload them by FTP and then report each side's state and timestamp key to the
 * server over HTTP. On create it reads each side's earlier state from the launching intent, shows
 * the photos already on record by loading them from the photo server, and asks the server for the
 * stored record so the send button can be locked when all four sides are saved. Tapping an image
 * sets IMGTYPE and SelectedImageView before the camera opens, and onActivityResult depends on both
 * to place the returned picture. The send button starts the FTP upload only when all four *_state
 * fields are 1. FTP events then drive the progress dialog and, on success, UploadComplete.
 * Deleting a side resets its fields and posts the new state right away with delete_flag 1.
 */
package ddriver.qtec.com.ddiver;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.StringSignature;

import ddriver.qtec.com.ddiver.camera.CameraCaptureBusinessLicense;
import ddriver.qtec.com.ddiver.ftp.FTPManagerThread;
import ddriver.qtec.com.ddiver.ftp.IFTPEvent;
import ddriver.qtec.com.ddiver.http.HttpManager;
import ddriver.qtec.com.ddiver.http.IHttpEvent;
import ddriver.qtec.com.ddiver.http.Procedure;
import ddriver.qtec.com.ddiver.manager.DataManager;
import ddriver.qtec.com.ddiver.zip.ZipManager;

import java.io.File;

public class ActivityKbPhoto extends BaseActivity implements View.OnClickListener, IHttpEvent, IFTPEvent{
    /**
     * Request code for the camera activity, matched again in onActivityResult.
     */
    private static final int CAMERA = 100;
    /**
     * Side codes 1 to 4. Each code goes to the camera as the IMGTYPE extra and picks the file-name
     * suffix, the timestamp key field and the upload slot, which is (code-1)*3.
     */
    private static final int FRONT  = 1;
    private static final int BACK   = 2;
    private static final int LEFT   = 3;
    private static final int RIGHT  = 4;

    /**
     * Assigned in onClick before the camera starts; onActivityResult draws the decoded bitmap into
     * whichever view it holds then.
     */
    private ImageView SelectedImageView = null; //선택한 이미지 컨트롤 저장 변수
    /**
     * Side label set in onActivityResult and shown in the "registered" toast.
     */
    private String text = "";
    /**
     * Rebuilt on each refused send and lists the sides that still lack a photo.
     */
    private String fail_text = "";

    private TextView tv_notice_text = null;
    private ImageView iv_front = null, iv_back = null, iv_left = null, iv_right = null;
    private Button btn_front_del = null, btn_back_del = null, btn_left_del = null, btn_right_del = null;
    private Button btn_pic_upload = null;

    /**
     * 1 means the side has a photo, either captured this session or reported as 1 by the intent; 0
     * after deletion. All four must be 1 before the send button uploads, and UploadComplete sends
     * the values as they are.
     */
    int img_front_state = 0; //전방 이미지 촬영상태 저장 변수
    int img_back_state = 0; //후방 이미지 촬영상태 저장 변수
    int img_left_state = 0; //좌측 이미지 촬영상태 저장 변수
    int img_right_state = 0; //우측 이미지 촬영상태 저장 변수

    /**
     * Key strings: the millisecond time from madeKey for a new capture, copied from mData in
     * onImgSet, or "" after deletion. Each is sent to the server with its side's state.
     */
    String img_front_dt = ""; //전방 이미지 날짜 및 시간(TIMESTAMP 역할..!), img key값
    String img_back_dt = ""; //후방 이미지 날짜 및 시간(TIMESTAMP 역할..!), img key값
    String img_left_dt = ""; //좌측 이미지 날짜 및 시간(TIMESTAMP 역할..!), img key값
    String img_right_dt = ""; //우측 이미지 날짜 및 시간(TIMESTAMP 역할..!), img key값

    /**
     * Last side tapped. Read after the fact by onActivityResult and by the re-take confirm
     * listeners, so it must be set before StartCamera.
     */
    int IMGTYPE = 0; //선택한 이미지 타입

    /**
     * Taken from the launching intent's extras (0 when absent) and read only by onImgSet.
     */
    int recv_img_front_state = 0; //전방 이미지 촬영상태 수신값
    int recv_img_back_state = 0; //후방 이미지 촬영상태 수신값
    int recv_img_left_state = 0; //좌측 이미지 촬영상태 수신값
    int recv_img_right_state = 0; //우측 이미지 촬영상태 수신값

    /**
     * Indexed by side slot, so only indices 0, 3, 6 and 9 are written; the whole array goes to the
     * FTP thread. mUploadFileName runs in parallel and keeps the names used to delete the
     * compressed files after success.
     */
    File[] mUploadList = new File[20];
    String[] mUploadFileName = new String[20];
    /**
     * Built once in onInitUploadProgressDlg, updated by FTP progress events and dismissed when the
     * result arrives.
     */
    ProgressDialog mProgressDlg;


    @Override
    public void onReceiveEvent(int nEvent, int nPrm1, int nPrm2) {
        switch( nEvent ) {
            case 0 : { onRecvUpLoadStart(); } return; // 업로드 시작
            case 1 : { onRecvMonitering(nPrm1,nPrm2); } return; // ftp 업로드 진행 상태
            case 2 : { onRecvUpLoad(nPrm1); } return; // ftp 업로드 상태
        }
    }
    // 다이렉트 전송
    @Override
    public void onReceiveEvent(Message msg, Procedure pro) {
        switch( pro ) {
            case apw_KB_ImgUploadGET: { // 이미 촬영한 사진들..
                // Reads the record held in mData when this reply is handled.
                DataManager.ObjGetKBImg get_kb_img = mData.m_obj_get_kb_img; //이미지 리스트 받음
                //사진 4장 디비에 다 저장 되었으면 더이상 사진전송버튼 사용 못함..
                if (get_kb_img.front_state == 1 && get_kb_img.back_state == 1 && get_kb_img.left_state == 1 && get_kb_img.right_state == 1) {
                    btn_pic_upload.setText("탁송기사용 사진 전송(이미 전송 완료)");
                    btn_pic_upload.setEnabled(false);
                }
            } break;
        }
    }
    // 이미지 타입에 따라 디렉토리 세팅
    private String SetTypeDir(int imgtype){
        String Ret = "";
        switch(imgtype)
        {
            case FRONT : Ret = "front"; break;  //전방사진 촬영
            case BACK : Ret = "back"; break;   //후방사진 촬영
            case LEFT : Ret = "left"; break;    //좌측사진 촬영
            case RIGHT : Ret = "right"; break;   //우측사진 촬영
        }
        return Ret;
    }
    //카메라 띄우기 함수
    private void StartCamera(int img_type) {
        Intent intent = new Intent(this, CameraCaptureBusinessLicense.class);
        intent.putExtra("IMGTYPE", img_type);
        startActivityForResult(intent, CAMERA);
    }
    // 이미지 타입에 따라 키값(날짜&시간) 가져오기
    private String getKey(int imgtype){
        String Ret = "";
        switch(imgtype)
        {
            case FRONT : Ret = mData.m_obj_get_kb_img.front_dt; break;  //전방사진 촬영
            case BACK : Ret = mData.m_obj_get_kb_img.back_dt; break;   //후방사진 촬영
            case LEFT : Ret = mData.m_obj_get_kb_img.left_dt; break;    //좌측사진 촬영
            case RIGHT : Ret = mData.m_obj_get_kb_img.right_dt; break;   //우측사진 촬영
        }
        return Ret;
    }
    /**
     * Stamps the current time into that side's key field. The caller ignores the return value
     * because the side effect is what matters: a capture at millis 123456 for FRONT sets
     * img_front_dt to "123456".
     */
    private String madeKey(int imgtype)
    {
        String Ret = "";
        switch(imgtype)
        {
            case FRONT :
                img_front_dt = String.valueOf(System.currentTimeMillis());
                Ret = img_front_dt;
                break;  //전방사진 촬영
            case BACK :
                img_back_dt = String.valueOf(System.currentTimeMillis());
                Ret = img_back_dt;
                break;   //후방사진 촬영
            case LEFT :
                img_left_dt = String.valueOf(System.currentTimeMillis());
                Ret = img_left_dt;
                break;    //좌측사진 촬영
            case RIGHT :
                img_right_dt = String.valueOf(System.currentTimeMillis());
                Ret = img_right_dt;
                break;   //우측사진 촬영
        }
        return Ret;
    }
    /**
     * For each side the intent marked 1, shrinks the padding to 10 (empty placeholders use 100),
     * shows the delete button, loads the remote photo and sets the local state to 1. Must run
     * after onInit, because it uses the views bound there.
     */
    private void onImgSet() {
        if(recv_img_front_state == 1){
            iv_front.setPadding(10,10,10,10);
            btn_front_del.setVisibility(View.VISIBLE);
            setImage(iv_front, FRONT);
            img_front_state = 1;
        }
        if(recv_img_back_state == 1){
            iv_back.setPadding(10,10,10,10);
            btn_back_del.setVisibility(View.VISIBLE);
            setImage(iv_back, BACK);
            img_back_state = 1;
        }
        if(recv_img_left_state == 1){
            iv_left.setPadding(10,10,10,10);
            btn_left_del.setVisibility(View.VISIBLE);
            setImage(iv_left, LEFT);
            img_left_state = 1;
        }
        if(recv_img_right_state == 1){
            iv_right.setPadding(10,10,10,10);
            btn_right_del.setVisibility(View.VISIBLE);
            setImage(iv_right, RIGHT);
            img_right_state = 1;
        }

        // Copies all four keys whatever their state. It uses what mData holds when onCreate runs,
        // because the GET request is sent only afterwards.
        img_front_dt = mData.m_obj_get_kb_img.front_dt;
        img_back_dt = mData.m_obj_get_kb_img.back_dt;
        img_left_dt = mData.m_obj_get_kb_img.left_dt;
        img_right_dt = mData.m_obj_get_kb_img.right_dt;
    }
    /**
     * Binds every view and routes all taps to this activity's onClick, which tells them apart by
     * view id.
     */
    private void onInit() {
        onSetTitle("탁송기사용 사진 촬영");
        tv_notice_text = (TextView)findViewById(R.id.tv_notice_text);
        tv_notice_text.setText(getString(R.string.label_kb_marquee_notice));
        // A marquee TextView scrolls only while it is selected.
        tv_notice_text.setSelected(true);
        iv_front = (ImageView)findViewById(R.id.iv_front);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_left = (ImageView)findViewById(R.id.iv_left);
        iv_right = (ImageView)findViewById(R.id.iv_right);
        btn_front_del = (Button)findViewById(R.id.btn_front_del);
        btn_back_del = (Button)findViewById(R.id.btn_back_del);
        btn_left_del = (Button)findViewById(R.id.btn_left_del);
        btn_right_del = (Button)findViewById(R.id.btn_right_del);
        btn_pic_upload = (Button)findViewById(R.id.btn_pic_upload);

        iv_front.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        btn_front_del.setOnClickListener(this);
        btn_back_del.setOnClickListener(this);
        btn_left_del.setOnClickListener(this);
        btn_right_del.setOnClickListener(this);
        btn_pic_upload.setOnClickListener(this);


        onInitUploadProgressDlg();
    }
    /**
     * Horizontal bar from 0 to 100 that the user cannot cancel or touch away, so it stays until
     * onRecvUpLoad dismisses it.
     */
    private void onInitUploadProgressDlg(){
        mProgressDlg = new ProgressDialog(this);
        mProgressDlg.setTitle("사진 업로드 진행");
        mProgressDlg.setMessage(this.getString(R.string.loading_wait));
        mProgressDlg.setIndeterminate(false);
        mProgressDlg.setMax(100);
        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDlg.setCancelable(false);
        mProgressDlg.setCanceledOnTouchOutside(false);
    }
    /**
     * Percent is done*100/total with integer division: 2 of 4 files gives 50, and the title reads
     * "2/4 ...".
     */
    private void onRecvMonitering(int downloadedSize, int totalSize){
        String title = String.format("%d/%d 사진 업로드 진행", downloadedSize, totalSize);
        mProgressDlg.setTitle(title);
        mProgressDlg.setProgress((downloadedSize*100)/totalSize);
    }
    /**
     * Result 1 dismisses the dialog, reports the new states through UploadComplete, shows the
     * success alert and deletes each compressed file by name. Any other result shows a toast and
     * keeps mUploadList, so pressing send again re-uploads the same files.
     */
    private void onRecvUpLoad(int result) {
        mProgressDlg.dismiss();
        if(1 == result){
            UploadComplete();
            mApp.onOpenAlert(this, "사진 전송 완료", getString(R.string.label_kb_pic_upload_success_msg), null);
            // the files stay for a retry until they are sent
            for(int i = 0; i < mUploadFileName.length; i++ ){
                ZipManager.getInstance().delete(mUploadFileName[i]);
                mUploadList[i] = null;
            }
        }
        else{
            Toast.makeText(this, "사진 업로드를 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The start event needs no handling here.
     */
    private void onRecvUpLoadStart(){
    }
    //이미지 불러오기
    private void setImage(ImageView img_ctrl, int img_type){
        String StrUrl="";
        String IMAGE_URL1 = HttpManager.url("https://photo-server.example:8080/KBBohum/kbbohum_"+String.valueOf(mData.Detail.OrderID)+"_front.jpg");
        String IMAGE_URL2 = HttpManager.url("https://photo-server.example:8080/KBBohum/kbbohum_"+String.valueOf(mData.Detail.OrderID)+"_back.jpg");
        String IMAGE_URL3 = HttpManager.url("https://photo-server.example:8080/KBBohum/kbbohum_"+String.valueOf(mData.Detail.OrderID)+"_left.jpg");
        String IMAGE_URL4 = HttpManager.url("https://photo-server.example:8080/KBBohum/kbbohum_"+String.valueOf(mData.Detail.OrderID)+"_right.jpg");
        switch (img_type) {
            case FRONT :
                StrUrl = IMAGE_URL1;
                break;
            case BACK :
                StrUrl = IMAGE_URL2;
                break;
            case LEFT :
                StrUrl = IMAGE_URL3;
                break;
            case RIGHT :
                StrUrl = IMAGE_URL4;
                break;
        }
        // Every side keeps the same URL across re-takes, so the key signature is what makes Glide
        // drop its cached copy once the server key changes.
        Glide.with(this).load(StrUrl)
                .crossFade()
                .thumbnail(0.1f)
                .placeholder( R.drawable.loading)
                .signature(new StringSignature(getKey(img_type)))
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFirstResource) {
                        // Failures are only logged.
                        Log.e("TAG", "Error loading image", e);

                        // Returning false lets Glide carry on with its default handling of the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(img_ctrl);
    }
     // 사진 파일 업로드
    public void ImageUpload(){
        FTPManagerThread thread = new FTPManagerThread(this, "203.0.113.10", //ftp 서버
                40020, //포트
                        "ftp_upload_user", //아이디
                            "YOUR_FTP_PASSWORD", //패스워드
                                    "" ,
                                        true);
        thread.execute(mUploadList);
    }

    // 사진 업로드 결과 업로드
    public void UploadComplete(){
        mHttp.send(this, Procedure.apw_KB_ImgUploadEdit, false, false, false,
                new String[]{	"_OrderID=" 			+ mData.Detail.OrderID,
                        "img_front_state=" 	+ img_front_state,
                        "img_back_state=" 	+ img_back_state,
                        "img_left_state=" 	+ img_left_state,
                        "img_right_state=" 	+ img_right_state,
                        "img_front_dt=" 	+ img_front_dt,
                        "img_back_dt=" 		+ img_back_dt,
                        "img_left_dt=" 		+ img_left_dt,
                        "img_right_dt=" 	+ img_right_dt,
                        "delete_flag=" 		+ 0});
        mHttp.send(this, Procedure.apw_KB_ImgUploadGET, false, false, false, new String[]{	"_OrderID=" + mData.Detail.OrderID});

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA) {
            int Result = data.getIntExtra("RESULT", 0);
            if(Result == 0)
            {
                Toast.makeText(ActivityKbPhoto.this, "사진 촬영을 취소하였습니다.", Toast.LENGTH_SHORT).show();
            }
            else {
                btn_pic_upload.setText("탁송기사용 사진 전송");
                btn_pic_upload.setEnabled(true);
                byte[] get = data.getByteArrayExtra("BitmapBtyeArray");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeByteArray(get, 0, get.length, options);
                SelectedImageView.setImageBitmap(bitmap);
                // %02d pads the order id to at least two digits: order 7 with LEFT gives
                // "kbbohum_07_left.jpg", while order 1234 stays "kbbohum_1234_left.jpg".
                String Name = String.format("kbbohum_%02d_%s.jpg",mData.Detail.OrderID,SetTypeDir(IMGTYPE));
                File compersed = ZipManager.getInstance().compress(get, Name); //압축파일 이름 설정하기
                madeKey(IMGTYPE);
                // Slot per side: FRONT 1 goes to 0, BACK 2 to 3, LEFT 3 to 6, RIGHT 4 to 9. A
                // re-take of the same side overwrites its slot.
                int idx = (IMGTYPE-1) * 3;
                mUploadList[idx] = compersed;
                mUploadFileName[idx] = Name;
                if(Result != 0) {
                    if (IMGTYPE == FRONT) {
                        iv_front.setPadding(10, 10, 10, 10);
                        btn_front_del.setVisibility(View.VISIBLE);
                        img_front_state = 1;
                        text = "전방";
                    }
                    if (IMGTYPE == BACK) {
                        iv_back.setPadding(10, 10, 10, 10);
                        btn_back_del.setVisibility(View.VISIBLE);
                        img_back_state = 1;
                        text = "후방";
                    }
                    if (IMGTYPE == LEFT) {
                        iv_left.setPadding(10, 10, 10, 10);
                        btn_left_del.setVisibility(View.VISIBLE);
                        img_left_state = 1;
                        text = "좌측";
                    }
                    if (IMGTYPE == RIGHT) {
                        iv_right.setPadding(10, 10, 10, 10);
                        btn_right_del.setVisibility(View.VISIBLE);
                        img_right_state = 1;
                        text = "우측";
                    }
                    Toast.makeText(ActivityKbPhoto.this, "["+text + "] 사진 등록 완료!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass gets every result, camera or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View v) {
        // One handler for all nine bound views, told apart by id.
        int id = v.getId();

        // 전방 사진 삭제
        if(id == R.id.btn_front_del) {
            // After confirmation, clears the front key and state, restores the placeholder icon at
            // padding 100, hides the delete button and re-enables send. The server is updated at
            // once with the front fields zeroed, the other three sides as they stand locally, and
            // delete_flag 1. A capture, by contrast, reaches the server only on send.
            mApp.onOpenAlert(this, "전방사진 삭제", "정말로 전방사진"+getString(R.string.label_kb_pic_delete), getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the shared alert and clears its reference before acting on the
                    // choice.
                    mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;

                    img_front_dt = "";
                    img_front_state = 0;
                    iv_front.setImageResource(R.drawable.ico_kb_front);
                    iv_front.setPadding(100,100,100,100);
                    btn_front_del.setVisibility(View.GONE);
                    btn_pic_upload.setText("탁송기사용 사진 전송");
                    btn_pic_upload.setEnabled(true);

                    mHttp.send(ActivityKbPhoto.this, Procedure.apw_KB_ImgUploadEdit, false, false, false,
                            new String[]{	"_OrderID=" 		+ mData.Detail.OrderID,
                                    "img_front_state=" 	+ "0", //첫번째 파라미터만 0
                                    "img_back_state=" 	+ img_back_state,
                                    "img_left_state=" 	+ img_left_state,
                                    "img_right_state=" 	+ img_right_state,
                                    "img_front_dt=" 	+ "",
                                    "img_back_dt=" 		+ img_back_dt,
                                    "img_left_dt=" 		+ img_left_dt,
                                    "img_right_dt=" 	+ img_right_dt,
                                    "delete_flag=" 		+ 1});

                    Toast.makeText(ActivityKbPhoto.this, "전방사진 삭제가 완료되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });

        } else if(id == R.id.btn_back_del) { // 후방
            // Same steps as the front deletion, applied to the back fields and icon.
            mApp.onOpenAlert(this, "후방사진 삭제", "정말로 후방사진"+getString(R.string.label_kb_pic_delete), getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;

                    img_back_dt = "";
                    img_back_state = 0;
                    iv_back.setImageResource(R.drawable.ico_kb_back);
                    iv_back.setPadding(100,100,100,100);
                    btn_back_del.setVisibility(View.GONE);
                    btn_pic_upload.setText("탁송기사용 사진 전송");
                    btn_pic_upload.setEnabled(true);

                    mHttp.send(ActivityKbPhoto.this, Procedure.apw_KB_ImgUploadEdit, false, false, false,
                            new String[]{	"_OrderID=" 		+ mData.Detail.OrderID,
                                    "img_front_state=" 	+ img_front_state,
                                    "img_back_state=" 	+ "0", //두번째 파라미터만 0
                                    "img_left_state=" 	+ img_left_state,
                                    "img_right_state=" 	+ img_right_state,
                                    "img_front_dt=" 	+ img_front_dt,
                                    "img_back_dt=" 		+ "",
                                    "img_left_dt=" 		+ img_left_dt,
                                    "img_right_dt=" 	+ img_right_dt,
                                    "delete_flag=" 		+ 1});

                    Toast.makeText(ActivityKbPhoto.this, "후방사진 삭제가 완료되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });

        } else if(id == R.id.btn_left_del) {
            // Same steps as the front deletion, applied to the left fields and icon.
            mApp.onOpenAlert(this, "좌측사진 삭제", "정말로 좌측사진"+getString(R.string.label_kb_pic_delete), getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;

                    img_left_dt = "";
                    img_left_state = 0;
                    iv_left.setImageResource(R.drawable.ico_kb_left);
                    iv_left.setPadding(100,100,100,100);
                    btn_left_del.setVisibility(View.GONE);
                    btn_pic_upload.setText("탁송기사용 사진 전송");
                    btn_pic_upload.setEnabled(true);

                    mHttp.send(ActivityKbPhoto.this, Procedure.apw_KB_ImgUploadEdit, false, false, false,
                            new String[]{ "_OrderID=" + mData.Detail.OrderID,
                                    "img_front_state=" + img_front_state,
                                    "img_back_state=" + img_back_state,
                                    "img_left_state=" + 0,
                                    "img_right_state=" + img_right_state,
                                    "img_front_dt=" + img_front_dt,
                                    "img_back_dt=" + img_back_dt,
                                    "img_left_dt=" + "",
                                    "img_right_dt=" + img_right_dt,
                                    "delete_flag=" + 1});

                    Toast.makeText(ActivityKbPhoto.this, "좌측사진 삭제가 완료되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });

        } else if(id == R.id.btn_right_del) {
            // Same steps as the front deletion, applied to the right fields and icon.
            mApp.onOpenAlert(this, "우측사진 삭제", "정말로 우측사진"+getString(R.string.label_kb_pic_delete), getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;

                    img_right_dt = "";
                    img_right_state = 0;
                    iv_right.setImageResource(R.drawable.ico_kb_right);
                    iv_right.setPadding(100,100,100,100);
                    btn_right_del.setVisibility(View.GONE);
                    btn_pic_upload.setText("탁송기사용 사진 전송");
                    btn_pic_upload.setEnabled(true);

                    mHttp.send(ActivityKbPhoto.this, Procedure.apw_KB_ImgUploadEdit, false, false, false,
                            new String[]{ "_OrderID=" + mData.Detail.OrderID,
                                    "img_front_state=" + img_front_state,
                                    "img_back_state=" + img_back_state,
                                    "img_left_state=" + img_left_state,
                                    "img_right_state=" + 0,
                                    "img_front_dt=" + img_front_dt,
                                    "img_back_dt=" + img_back_dt,
                                    "img_left_dt=" + img_left_dt,
                                    "img_right_dt=" + "",
                                    "delete_flag=" + 1});

                    Toast.makeText(ActivityKbPhoto.this, "우측사진 삭제가 완료되었습니다.", Toast.LENGTH_SHORT).show();
                }
            });

        } else if(id == R.id.iv_front) { //전방 사진 촬영
            // The target view and side are set before the branch, so both the immediate launch and
            // the confirmed re-take use them. A side already captured asks first, and the message
            // warns that the photos must be sent again.
            SelectedImageView = iv_front;
            IMGTYPE = FRONT;
            if(img_front_state == 1) {
                mApp.onOpenAlert(this, "전방사진 수정", "이미 등록된 전방사진이 있습니다.\n사진을 촬영하시겠습니까?\n\n(수정 완료 후 다시 사진 전송 필요!)", getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;
                        // IMGTYPE is read when the user confirms, not when the listener was
                        // created.
                        StartCamera(IMGTYPE); //제일 중요한 부분은 카메라 실행해주는 함수..!
                    }
                });

            } else {
                StartCamera(FRONT);
            }

        } else if(id == R.id.iv_back) { // 후방 사진 촬영
            // Same flow as the front tap, for the back view.
            SelectedImageView = iv_back;
            IMGTYPE = BACK;
            if(img_back_state == 1) {
                mApp.onOpenAlert(this, "후방사진 수정", "이미 등록된 후방사진이 있습니다.\n사진을 촬영하시겠습니까?\n\n(수정 완료 후 다시 사진 전송 필요!)", getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;
                        StartCamera(IMGTYPE); //제일 중요한 부분은 카메라 실행해주는 함수..!
                    }
                });

            } else {
                StartCamera(BACK);
            }

        } else if(id == R.id.iv_left) { // 좌측 사진 촬영
            // Same flow as the front tap, for the left view.
            SelectedImageView = iv_left;
            IMGTYPE = LEFT;
            if(img_left_state == 1) {
                mApp.onOpenAlert(this, "좌측사진 수정", "이미 등록된 좌측사진이 있습니다.\n사진을 촬영하시겠습니까?\n\n(수정 완료 후 다시 사진 전송 필요!)", getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;
                        StartCamera(IMGTYPE); //제일 중요한 부분은 카메라 실행해주는 함수..!
                    }
                });

            } else {
                StartCamera(LEFT);
            }

        } else if(id == R.id.iv_right) { // 우측 사진 촬영
            // Same flow as the front tap, for the right view.
            SelectedImageView = iv_right;
            IMGTYPE = RIGHT;
            if(img_right_state == 1) {
                mApp.onOpenAlert(this, "우측사진 수정", "이미 등록된 우측사진이 있습니다.\n사진을 촬영하시겠습니까?\n\n(수정 완료 후 다시 사진 전송 필요!)", getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;
                        StartCamera(IMGTYPE); //제일 중요한 부분은 카메라 실행해주는 함수..!
                    }
                });

            } else {
                StartCamera(RIGHT);
            }

        } else if(id == R.id.btn_pic_upload) { // 사진 서버에 전송하는 버튼
            // Upload begins only after all four states are 1 and the user confirms.
            if(img_front_state == 1 && img_back_state == 1 && img_left_state == 1 && img_right_state == 1) { //4장 다 사진 등록 했을 때

                mApp.onOpenAlert(this, getString(R.string.label_kb_pic_title), getString(R.string.label_kb_pic_msg), getString(R.string.label_kb_pic_btn_cancel), getString(R.string.label_kb_pic_btn_ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mApp.m_dlg_def.dismiss(); mApp.m_dlg_def = null;
                        // 사진 파일 업로드
                        ImageUpload();
                    }
                });
            } else { //사진 전송 실패했을 경우..!
                // Lists each missing side in order: with only front and left captured, the alert
                // lists "[후방] [우측]".
                fail_text = "";
                if(img_front_state != 1) fail_text += "[전방] ";
                if(img_back_state != 1) fail_text += "[후방] ";
                if(img_left_state != 1) fail_text += "[좌측] ";
                if(img_right_state != 1) fail_text += "[우측]";

                mApp.onOpenAlert(this, "사진 전송 실패", getString(R.string.label_kb_pic_upload_fail_msg)+"\n\n"+fail_text, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_kb_photo);

        // 사진이 등록되어있으면.. 그 후에 각각의... 이미지 스테이트 받아야함..!
        Intent intent = getIntent();
        recv_img_front_state = intent.getIntExtra("front_state", 0);
        recv_img_back_state = intent.getIntExtra("back_state", 0);
        recv_img_left_state = intent.getIntExtra("left_state", 0);
        recv_img_right_state = intent.getIntExtra("right_state", 0);

        onInit();

        onImgSet(); //이미지 세팅

        // The reply is handled by onReceiveEvent(Message, Procedure), which may lock the send
        // button.
        mHttp.send(this, Procedure.apw_KB_ImgUploadGET, false, false, false, new String[]{	"_OrderID=" + mData.Detail.OrderID});


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
