/*
 * Runs the user's own profile screen. On create it fetches the profile over HTTP in a background
 * task, fills the nickname, birthday, age, contact and counter views, and then tracks edits in
 * pending fields. Nickname and birthday watchers and image picks set those fields and show the
 * top-right button, whose visibility serves as the unsaved-changes flag checked on exit. The
 * password callback instead posts at once. One task class, ExeAsynNetOp, keyed by op type 1
 * (load), 2 (save) or 3 (password), reads the pending fields on its worker thread and posts them
 * as one JSON parameter. Logout notifies the socket client, clears stored account keys and the
 * cached info file, then broadcasts a return to the welcome flow.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnonor.cbt.az.az;
import com.velnonor.cbt.entitys.AdnNameLengthFilter;
import com.velnonor.cbt.entitys.MyInfoVo;
import com.velnonor.cbt.entitys.NettyRequest;
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.entitys.SignUpParam;
import com.velnonor.cbt.entitys.UserBaseInfo;
import com.velnonor.cbt.jk.ChooseImage;
import com.velnonor.cbt.util.FileUtil;
import com.velnonor.cbt.util.GraphicsBitmapUtils;
import com.velnonor.cbt.util.ImageUtil;
import com.velnonor.cbt.util.NetTool;
import com.velnonor.cbt.util.PubConst;
import com.velnonor.cbt.util.StrUtil;
import com.velnonor.cbt.util.UiUtil;
import com.velnonor.cbt.widget.BirthdaySelectDlg;
import com.velnonor.cbt.widget.ChooseImageFrDlg;
import com.velnonor.cbt.widget.LoadingDialog;
import com.velnonor.cbt.widget.ModifyPwdDlg;
import com.velnonor.cbt.widget.MyHomeSaveTipDlg;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import netty.io.TelnetClient;

import org.lorrevia.VdoMatchIndex;

/**
 * The dialogs built here are each handed this activity, which implements the ChooseImage callbacks
 * overridden below.
 */
public class MyHomeActvty extends Activity implements ChooseImage {

    private LoadingDialog loadingDlg; // 加载动画窗体对象

    private ChooseImageFrDlg chhooseImgDlg;

    /**
     * Set only in initData from a successful load; the watchers and the birthday click handler
     * that read it are registered in that same call, after it is assigned.
     */
    private UserBaseInfo myUBInfo;

    /**
     * Pending edits, where null means unchanged. Every save or password request reads all of them
     * into one SignUpParam, so a password request also carries any pending nickname, birthday or
     * image. A successful request does not reset them.
     */
    private String newNickName;
    private String oldPwd;
    private String newPwd;
    private String newBirthday;
    /**
     * Bytes of the re-encoded head image file, filled after a camera or gallery pick and sent with
     * every later request.
     */
    private byte[] headFileArr;

    /**
     * Wires the static controls once from onCreate, before any data arrives: back runs the
     * unsaved-changes check, save posts op type 2, and the rows open the about page, logout, the
     * password dialog and the image chooser.
     */
    private void initTopBar() {
        EditText nickNameEdit = (EditText)findViewById(R.id.nick_name_edit);
        nickNameEdit.setFilters(new InputFilter[]{new AdnNameLengthFilter()});

        UiUtil.initTopBarEventStyle(this, new Runnable() {

            @Override
            public void run() {
                goYouYaExit();
            }
        }, new Runnable() {

            @Override
            public void run() {
                // save
                new ExeAsynNetOp(MyHomeActvty.this, 2).execute("modify_my_info");
            }
        }, false);

        // 屏蔽键盘自动打开
        findViewById(R.id.config_keyboard_hidden).requestFocus();

        // 其它本页面的相关组件关联处理
        RelativeLayout top_bar = (RelativeLayout)findViewById(R.id.top_bar_layout);
        top_bar.setVisibility(View.VISIBLE);    // 初始化默认显示状态

        ImageView left_btn = (ImageView) findViewById(R.id.top_left_gn_btn);
        left_btn.setVisibility(View.VISIBLE);    // 初始化默认显示状态

        LinearLayout aboutMatch = (LinearLayout)findViewById(R.id.about_match_wrap);
        aboutMatch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goAboutMatchPage();
            }
        });
        LinearLayout logoff = (LinearLayout)findViewById(R.id.logoff_account_wrap);
        logoff.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                logoutCleanMyInfo();
            }
        });
        LinearLayout modifyPwdLL = (LinearLayout)findViewById(R.id.update_pwd_wrap);
        modifyPwdLL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ModifyPwdDlg pwdDlg = new ModifyPwdDlg(MyHomeActvty.this);
                pwdDlg.showDlg();
            }
        });
        ImageView myHeadImg = (ImageView)findViewById(R.id.my_head_img);
        myHeadImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chhooseImgDlg.showDlg();
            }
        });
        // The image's tag holds the checkbox state as the string "yes" or "no". String.valueOf
        // turns a missing tag into "null", which takes the else branch and checks the box.
        final ImageView fazeCheckImg = (ImageView)findViewById(R.id.no_faze_check_yes_img);
        fazeCheckImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String checkVal = String.valueOf(fazeCheckImg.getTag());
                if ("yes".equals(checkVal)) {
                    fazeCheckImg.setTag("no");
                    fazeCheckImg.setImageResource(R.drawable.check_box_no);
                    setFazeCheck(false);
                }
                else {
                    fazeCheckImg.setTag("yes");
                    fazeCheckImg.setImageResource(R.drawable.check_box_yes);
                    setFazeCheck(true);
                }
            }
        });
        // The wrapping row repeats the same toggle, reading and writing the same tag, so a tap
        // anywhere on the row flips the box.
        LinearLayout fazeCheckWrap = (LinearLayout)findViewById(R.id.no_faze_checkbox_wrap);
        fazeCheckWrap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String checkVal = String.valueOf(fazeCheckImg.getTag());
                if ("yes".equals(checkVal)) {
                    fazeCheckImg.setTag("no");
                    fazeCheckImg.setImageResource(R.drawable.check_box_no);
                    setFazeCheck(false);
                }
                else {
                    fazeCheckImg.setTag("yes");
                    fazeCheckImg.setImageResource(R.drawable.check_box_yes);
                    setFazeCheck(true);
                }
            }
        });
    }

    /**
     * Receives the answer from the exit prompt. With needSave true it starts the save task and
     * then runs exeExitMyHome straight away, so the exit does not wait for the request to finish.
     */
    @Override
    public void noticeSaveMyInfo(boolean needSave) {
        if (needSave) {
            // save
            new ExeAsynNetOp(this, 2).execute("modify_my_info");
        }

        exeExitMyHome();
    }



    /**
     * Persists the checkbox under faze_check_state in the private dysdata preferences; commit
     * writes synchronously on the calling thread.
     */
    private void setFazeCheck(boolean isCheck) {
        SharedPreferences sp = getSharedPreferences("dysdata", Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("faze_check_state", isCheck);
        editor.commit();
    }

    /**
     * Reads the stored state, which is false when never set, and syncs the image and its tag to it
     * so the toggle handlers start from the persisted value. initData calls it only for this side
     * effect and ignores the result.
     */
    private boolean getFazeCheck() {
        ImageView fazeCheckImg = (ImageView)findViewById(R.id.no_faze_check_yes_img);

        SharedPreferences sp = getSharedPreferences("dysdata", Context.MODE_PRIVATE);
        boolean retVal = sp.getBoolean("faze_check_state", false);
        if (retVal) {
            fazeCheckImg.setTag("yes");
            fazeCheckImg.setImageResource(R.drawable.check_box_yes);
        }
        else {
            fazeCheckImg.setTag("no");
            fazeCheckImg.setImageResource(R.drawable.check_box_no);
        }

        return retVal;  // 缺省：没有勾
    }

    /**
     * Opens az with a relative page path whose query carries the esid and the test_gen result
     * computed for it with -1L as the second argument.
     */
    private void goAboutMatchPage() {
        String myEsid = StrUtil.getMyEsid(MyHomeActvty.this);
        String encrypt = DysApplication.getInstance().test_gen(myEsid, -1L);

        Intent goOtherIntent = new Intent(MyHomeActvty.this, az.class);
        goOtherIntent.putExtra("link_go_page", "s/about.jsp?esid=" + myEsid + "&encrypt=" + encrypt);
        startActivity(goOtherIntent);
    }

    /**
     * Fills the screen from the load response's data map and registers the edit watchers. Map
     * values become text through String.valueOf, so a missing friend_count or match_count shows as
     * "null".
     */
    private void initData(Map<String, Object> dataMap) {
        ImageView myHeadImg = (ImageView)findViewById(R.id.my_head_img);
        // Reads the fixed temp file that the camera and gallery paths write, not anything from the
        // response. decodeFile yields null when the file is absent, which leaves the view empty.
        String headImgFilePath = StrUtil.getCameraPhotoDir(MyHomeActvty.this)+"match_tmp_head.jpg";
        myHeadImg.setImageBitmap(BitmapFactory.decodeFile(headImgFilePath));

        getFazeCheck();

        myUBInfo = new Gson().fromJson(
                String.valueOf(dataMap.get("user_base_info_json")), UserBaseInfo.class);
        String friendCount = String.valueOf(dataMap.get("friend_count"));
        String matchCount = String.valueOf(dataMap.get("match_count"));

        TextView nickNameTxt = (TextView)findViewById(R.id.nick_name_txt);
        nickNameTxt.setText(myUBInfo.getNick_name());
        TextView shipInfoTxt = (TextView)findViewById(R.id.rnd_ship_txt);
        // For example, match_count 3 and friend_count 5 are shown as the two counts on one line.
        shipInfoTxt.setText("随机: " + matchCount + "次,    好友: " + friendCount + "人");

        final EditText nickNameEdit = (EditText)findViewById(R.id.nick_name_edit);
        nickNameEdit.setText(myUBInfo.getNick_name());
        // A missing birthday defaults to now, so the format calls, the age text and the dialog
        // always have a date. The birthday watcher also compares against this default.
        if (null == myUBInfo.getBerthday()) myUBInfo.setBerthday(new Date());

        final TextView birthdayTxt =(TextView)findViewById(R.id.birthday_txt_val);
        final TextView ageTxt =(TextView)findViewById(R.id.birthday_age_txt);
        LinearLayout birthday_wrap_ll = (LinearLayout)findViewById(R.id.birthday_wrap);
        birthday_wrap_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Splits the loaded date into year, 1-based month and day; Calendar.MONTH counts
                // from 0, so a March date gives 2 + 1 = 3. It always starts from the loaded date,
                // because edits never update myUBInfo. The dialog is handed both text views.
                Calendar cal = Calendar.getInstance();
                cal.setTime(myUBInfo.getBerthday());
                int oldY = cal.get(Calendar.YEAR);
                int oldM = cal.get(Calendar.MONTH) + 1;
                int oldD = cal.get(Calendar.DATE);
                BirthdaySelectDlg birthdayDlg = new BirthdaySelectDlg(
                        MyHomeActvty.this,
                        birthdayTxt, ageTxt,
                        new Integer[]{oldY, oldM, oldD});
                birthdayDlg.showDlg();
            }
        });
        // Set before the birthday watcher is attached, so this initial text does not count as an
        // edit.
        birthdayTxt.setText(PubConst.sdf_YMD1.format(myUBInfo.getBerthday()));
        ageTxt.setText(StrUtil.getAgeByBirthday(myUBInfo.getBerthday())+"岁");

        TextView emailAddrTxt =(TextView)findViewById(R.id.email_addr_txt);
        // An empty bound email clears the field, while the mobile number is shown as returned.
        if (StrUtil.isEmpty(myUBInfo.getBind_email())) {
            emailAddrTxt.setText("");
        }
        else {
            emailAddrTxt.setText(myUBInfo.getBind_email());
        }
        TextView mobileTxt =(TextView)findViewById(R.id.mobile_phone_txt);
        mobileTxt.setText(myUBInfo.getBind_mobile());


        nickNameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The nickname listener is likewise added after setText. Only a differing value
                // records newNickName and shows the save button; typing the old name back drops
                // the pending nickname and leaves the button as it was.
                if (! nickNameEdit.getText().toString().equals(myUBInfo.getNick_name())) {
                    newNickName = nickNameEdit.getText().toString();
                    needSaveMyInfo(true);
                } else {
                    newNickName = null;
                }
            }
        });
        // Works in onTextChanged rather than afterTextChanged. It compares the new text with the
        // loaded date formatted by the same sdf_YMD1 pattern, so choosing the original date again
        // clears newBirthday. Neither branch hides the save button.
        birthdayTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (! s.toString().equals(PubConst.sdf_YMD1.format(myUBInfo.getBerthday()))) {
                    // newBirthday keeps the displayed formatted string, not a Date, and that
                    // string is what the request sends.
                    newBirthday = birthdayTxt.getText().toString();
                    needSaveMyInfo(true);
                } else {
                    newBirthday = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * The right button's visibility is the only unsaved-changes flag: goYouYaExit reads it to
     * decide whether to prompt. It is hidden again only after a successful request of any op type,
     * the initial load included.
     */
    private void needSaveMyInfo(boolean showOrHidden) {
        ImageView right_btn = (ImageView) findViewById(R.id.top_right_gn_btn);
        if (showOrHidden) {
            right_btn.setVisibility(View.VISIBLE);
        }
        else {
            right_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces all four pending values at once, nulls included. Unlike updateMyPwd it starts no
     * request and leaves the save button alone.
     */
    public void setParam(String newNickName, String newBirthday, String oldPwd, String newPwd) {
        this.newNickName = newNickName;
        this.newBirthday = newBirthday;
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
    }

    /**
     * Tears down the session in order: socket messages, a pause, queue clear, stored keys, info
     * file, broadcast, finish. An exception in the socket or preference steps jumps to the outer
     * catch and skips everything after it, finish included, so the screen stays open.
     */
    private void logoutCleanMyInfo() {
        try {
            // Each 2003 request carries the esid and the cached room channel value with a null
            // third argument; the same request is built and sent twice before the bye string.
            NettyRequest nettyReq2003 = new NettyRequest(
                    StrUtil.getMyEsid(this),
                    "2003",
                    null,
                    PubConst.cstr_cache.get("room_channel_cache_key"));
            String jsonData_2003 = new Gson().toJson(nettyReq2003);
            TelnetClient.sendData(jsonData_2003);

            nettyReq2003 = new NettyRequest(
                    StrUtil.getMyEsid(this),
                    "2003",
                    null,
                    PubConst.cstr_cache.get("room_channel_cache_key"));
            jsonData_2003 = new Gson().toJson(nettyReq2003);
            TelnetClient.sendData(jsonData_2003);

            // The sleep blocks the UI thread for 123 ms before TelnetClient.dataQueue is cleared.
            TelnetClient.sendData("bye");
            Thread.sleep(123);

            TelnetClient.dataQueue.clear();

            // Removes the login snapshot and the three install_ keys from dysdata.
            // faze_check_state is kept, so the checkbox setting survives logout.
            SharedPreferences sp = getSharedPreferences("dysdata", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.remove("after_login_info_to_sp");

            editor.remove("install_account");
            editor.remove("install_esid");
            editor.remove("install_userid");

            editor.commit();

            editor.commit();

            try {
                // The info file is first overwritten with a single space and then deleted.
                // Failures here are caught locally, so the broadcast and finish still run.
                FileUtil.saveMyInfo(" ", StrUtil.getCameraPhotoDir(this), "match_my_info.match");
                File matchRootFile = new File(StrUtil.getCameraPhotoDir(this), "match_my_info.match");
                if (matchRootFile.exists()) { matchRootFile.delete(); matchRootFile.delete(); }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This activity only sends the broadcast and finishes itself. It does not start the
            // next screen; whatever receives this action and function_flag value decides that.
            Intent goIntent = new Intent("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
            goIntent.putExtra("function_flag",  "go_welcome_intro_sign_or_login");
            sendBroadcast(goIntent);

            MyHomeActvty.this.finish();



        } catch (Exception e) {
            e.printStackTrace();
        }

    }    // logoutCleanMyInfo


    /**
     * Stores both passwords and posts op type 3 at once. The request also carries any pending
     * nickname, birthday and image, and because oldPwd and newPwd stay set, a later save (op type
     * 2) sends them again.
     */
    @Override
    public void updateMyPwd(String oldPwd, String newPwd) {
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        new ExeAsynNetOp(this, 3).execute("modify_my_info");// modify my password
    }

    /**
     * Asks the system camera to write straight to the fixed temp head file after deleting any
     * earlier file there. The result comes back to onActivityResult under take_photo_by_default.
     * The extras other than the MediaStore keys are plain strings that a camera app may ignore.
     */
    @Override
    public void openDefaultCameraProc() {
        try {
            String cameraPhotoDir = StrUtil.getCameraPhotoDir(MyHomeActvty.this);
            File tmpCameraHeadDir = new File(cameraPhotoDir);
            if (! tmpCameraHeadDir.exists()) tmpCameraHeadDir.mkdirs();

            // PubConst.cameraImgTmpAbsPath is shared static state that onActivityResult reads
            // back, so it must be set before the camera starts.
            PubConst.cameraImgTmpAbsPath =
                    cameraPhotoDir + "match_tmp_head.jpg";


            File tmpCameraHeadFile = new File(PubConst.cameraImgTmpAbsPath);
            if (tmpCameraHeadFile.exists()) tmpCameraHeadFile.delete();

            //指定调用相机拍照后照片的储存路径
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            intent.putExtra("camerasensortype", 2);    // 调用前置摄像头
            intent.putExtra("autofocus", true);        // 自动对焦
            intent.putExtra("fullScreen", false);
            intent.putExtra("showActionIcons", false);

            intent.putExtra(
                    MediaStore.EXTRA_SCREEN_ORIENTATION,
                    "portrait"
            );
            // 照片保存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpCameraHeadFile));
            startActivityForResult(intent, PubConst.take_photo_by_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the same temp file as openDefaultCameraProc but hands the path to TakePhotoActvty
     * as picture_save_path. Its result arrives under take_photo_by_my_actvty, and both request
     * codes share one result branch.
     */
    @Override
    public void openMyCameraProc() {
        try {
            String cameraPhotoDir = StrUtil.getCameraPhotoDir(MyHomeActvty.this);
            File tmpCameraHeadDir = new File(cameraPhotoDir);
            if (! tmpCameraHeadDir.exists()) tmpCameraHeadDir.mkdirs();

            PubConst.cameraImgTmpAbsPath =
                    cameraPhotoDir + "match_tmp_head.jpg";


            File tmpCameraHeadFile = new File(PubConst.cameraImgTmpAbsPath);
            if (tmpCameraHeadFile.exists()) tmpCameraHeadFile.delete();

            Intent intent = new Intent(this, TakePhotoActvty.class);
            intent.putExtra("picture_save_path", PubConst.cameraImgTmpAbsPath);
            startActivityForResult(intent, PubConst.take_photo_by_my_actvty);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the media picker. The chosen item comes back as a Uri in data and is handled by the
     * choose_image_fr_media_lib branch; setDataAndType sets the same URI together with an image
     * type.
     */
    @Override
    public void chooseImageFromMediaLib() {
        //系统常量， 启动相册的activity
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        //设置类型
        intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(intentFromGallery, PubConst.choose_image_fr_media_lib);
    }

    /**
     * Handles only RESULT_OK results. Each image branch first shows the save button, then writes
     * the picture into the fixed temp file, displays it and loads its bytes into headFileArr.
     * Exceptions are printed and swallowed, so a failed decode leaves the button shown and
     * headFileArr unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == PubConst.take_photo_by_default
                        || requestCode == PubConst.take_photo_by_my_actvty) {

                    needSaveMyInfo(true);

                    Bitmap srcPhoto = BitmapFactory.decodeFile(PubConst.cameraImgTmpAbsPath);

                    Bitmap procPhoto = null;
                    // Photos are rotated by -90 degrees on every model except one, whose
                    // Build.MODEL matches that exact string ignoring case; that model keeps the
                    // image as decoded.
                    String model = Build.MODEL;
                    if("MEIZU MX".equalsIgnoreCase(model)) {
                        // 魅族 MX
                        procPhoto = srcPhoto;
                    }
                    else {
                        // 其它
                        procPhoto = GraphicsBitmapUtils.rotaingImageView(-90, srcPhoto);
                    }
                    // Writes the processed bitmap back over the same temp file it was read from.
                    // After both bitmaps are recycled, the view decodes the saved file again
                    // instead of reusing them.
                    ImageUtil.compressImageAndSave(procPhoto, PubConst.cameraImgTmpAbsPath);

                    srcPhoto.recycle();
                    procPhoto.recycle();

                    ImageView myHeadImg = (ImageView)findViewById(R.id.my_head_img);
                    myHeadImg.setImageBitmap(BitmapFactory.decodeFile(PubConst.cameraImgTmpAbsPath));

                    // The array is sized from available() and filled by one read call, so
                    // headFileArr holds the compressed file that the next request sends.
                    FileInputStream fin_s = new FileInputStream(new File(PubConst.cameraImgTmpAbsPath));
                    headFileArr = new byte[fin_s.available()];
                    fin_s.read(headFileArr);
                    fin_s.close();
                }

                //接收从相册获取的图片
                else if (requestCode == PubConst.choose_image_fr_media_lib && data != null) {

                    needSaveMyInfo(true);

                    try {
                        // 查询图片的路径
                        Uri selectedImage = data.getData();
                        // Resolves the picked Uri to a file path through the MediaStore DATA
                        // column of the first result row.
                        String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = getContentResolver().query(
                                selectedImage, filePathColumn, null, null, null);
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor
                                    .getColumnIndex(filePathColumn[0]);
                            PubConst.cameraImgTmpAbsPath = cursor
                                    .getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                        // An empty path skips the image update, but the save button has already
                        // been shown.
                        if (! StrUtil.isEmpty(PubConst.cameraImgTmpAbsPath)) {

                            Bitmap srcPhoto = BitmapFactory.decodeFile(PubConst.cameraImgTmpAbsPath);
                            // Switches the path back to the fixed temp file before saving, so the
                            // picked original is only read and the compressed copy is what gets
                            // displayed and sent. Later reads of cameraImgTmpAbsPath see the temp
                            // file again.
                            PubConst.cameraImgTmpAbsPath = StrUtil.getCameraPhotoDir(MyHomeActvty.this)+"match_tmp_head.jpg";
                            ImageUtil.compressImageAndSave(srcPhoto, PubConst.cameraImgTmpAbsPath);
                            srcPhoto.recycle();

                            ImageView myHeadImg = (ImageView)findViewById(R.id.my_head_img);
                            myHeadImg.setImageBitmap(BitmapFactory.decodeFile(PubConst.cameraImgTmpAbsPath));

                            FileInputStream fin_s = new FileInputStream(new File(PubConst.cameraImgTmpAbsPath));
                            headFileArr = new byte[fin_s.available()];
                            fin_s.read(headFileArr);
                            fin_s.close();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                else if (requestCode == PubConst.back_fr_corp_picture
                        && resultCode == Activity.RESULT_OK) {

                    // A crop result only shows a toast; no image data is read for it.
                    UiUtil.showToast(this, "照片裁剪完毕", true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // super is called for every result, whether handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates the dialogs before initTopBar so its click listeners can reach them, and starts the
     * load task last. The info views stay unfilled until its result calls initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_home);

        loadingDlg = new LoadingDialog(this);

        chhooseImgDlg = new ChooseImageFrDlg(this);

        initTopBar();

        new ExeAsynNetOp(this, 1).execute("load_my_info");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dismisses the loading dialog before the window goes away; closeAllDlg catches any dismissal
     * error.
     */
    @Override
    protected void onDestroy() {
        closeAllDlg();

        super.onDestroy();
    }

    /**
     * onKeyDown handles back: it returns true for that key and routes it through goYouYaExit. This
     * override does nothing.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Back and home both return true; home is consumed with no action, and every other key gets
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goYouYaExit();
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME) {
            handled = true;    // 处理 HOME 事件
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Prompts only while the save button is visible, meaning an edit or pick that no successful
     * request has cleared. The prompt's answer comes back through noticeSaveMyInfo; otherwise it
     * leaves at once.
     */
    private void goYouYaExit() {
        ImageView right_btn = (ImageView) findViewById(R.id.top_right_gn_btn);
        if (right_btn.getVisibility() == View.VISIBLE) {
            MyHomeSaveTipDlg exitSaveTip = new MyHomeSaveTipDlg(this);
            exitSaveTip.showDlg();
        }
        else {
            exeExitMyHome();
        }
    }    // goYouYaExit


    /**
     * Starts VdoMatchIndex explicitly and finishes this screen. overridePendingTransition follows
     * finish so the left-slide animation applies to this exit.
     */
    private void exeExitMyHome() {
        loadingDlg.showLoading("正在返回...");

        Intent goOtherIntent = new Intent(MyHomeActvty.this, VdoMatchIndex.class);

        startActivity(goOtherIntent);

        MyHomeActvty.this.finish();
        this.overridePendingTransition(R.anim.left_slide_in,
                R.anim.left_slide_out);
    }



    private void closeAllDlg() {
        try {
            loadingDlg.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    /**
     * One task class serves three requests selected by opType: 1 loads the profile, 2 saves edits,
     * 3 changes the password. They differ only in req_method, all post the same SignUpParam built
     * from the outer pending fields, and opType picks the follow-up on reply. An AsyncTask
     * instance runs only once, so each action creates a new one.
     */
    class ExeAsynNetOp extends AsyncTask<String, Integer, String> {
        private Activity actvty;
        private int opType;
        public ExeAsynNetOp(Activity activity, int opType) {
            this.actvty = activity;
            this.opType = opType;
        }

        private boolean cancelState = false; // 是否中断请求

        /**
         * Runs on the UI thread before the request: op type 1 shows the loading text and any other
         * type the saving text.
         */
        @Override
        protected void onPreExecute() {
            if (opType == 1) {
                loadingDlg.showLoading("正在加载我的信息...");
            }
            else {
                loadingDlg.showLoading("正在保存修改...");
            }

            cancelState = false;
        }


        /**
         * Runs off the UI thread and never reads params; opType alone picks the URL. The esid
         * comes from the stored info file through FileUtil.getMyInfo, with its test_gen value
         * appended as encrypt. The body is paramJson= followed by the Gson form of the parameters.
         * Any exception leaves retVal null.
         */
        @Override
        protected String doInBackground(String... params) {
            String retVal = null;

            try {
                if (cancelState) {
                    publishProgress(50);
                } else {
                    MyInfoVo myInfoVo = FileUtil.getMyInfo(this.actvty);

                    String myEsid = myInfoVo.getMy_esid();
                    String encrypt = DysApplication.getInstance().test_gen(myEsid, -1L);

                    String reqUrl = null;
                    if (opType == 1) {
                        reqUrl = PubConst.BASEURL
                                + "s/ajax.jsp?req_method=load_my_match_info"
                                + "&esid=" + myEsid
                                + "&encrypt="+encrypt;
                    }
                    else if (opType == 2) {
                        reqUrl = PubConst.BASEURL
                                + "s/ajax.jsp?req_method=user_bind_info"
                                + "&esid=" + myEsid
                                + "&encrypt="+encrypt;
                    }
                    else if (opType == 3) {
                        reqUrl = PubConst.BASEURL
                                + "s/ajax.jsp?req_method=update_match_pwd"
                                + "&esid=" + myEsid
                                + "&encrypt="+encrypt;
                    }

                    // Reads the outer fields from the worker thread. Default Gson leaves null
                    // fields out of the JSON, so unchanged values are simply absent from the body.
                    SignUpParam reqParam = new SignUpParam(
                            newNickName, null,
                            null, oldPwd, newPwd,
                            headFileArr, newBirthday, null
                    );
                    retVal = NetTool.getUrlData(
                            reqUrl, true,"paramJson=" + new Gson().toJson(reqParam));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return retVal;
        }


        /**
         * A progress call counts as a skipped request: it shows a form-validation failure toast
         * and closes the loading dialog.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            UiUtil.showToast(MyHomeActvty.this, "未执行请求服务器操作, 因为表单验证失败!", true);
            loadingDlg.closeLoading();
        }

        /**
         * Closes the loading dialog first, then branches on return_code: "0" runs the op-type
         * follow-up and hides the save button, "1" shows the server's return_desc, and any other
         * value shows a generic retry message.
         */
        @Override
        protected void onPostExecute(String result) {
            loadingDlg.closeLoading();

            // result is null when doInBackground threw. Gson returns null for it, and that falls
            // through to the generic failure toast, as does a reply that is not JSON.
            RepJsonData retGsonObj = null;
            try {
                retGsonObj = new Gson().fromJson(result, RepJsonData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != retGsonObj && "0".equalsIgnoreCase(retGsonObj.getReturn_code())) {
                if (opType == 1) {
                    // Only a successful load fills the views and registers the watchers; after a
                    // failed load the views stay unfilled and myUBInfo stays null.
                    initData(retGsonObj.getData_map());
                }
                else if (opType == 2) {
                    UiUtil.showToast(MyHomeActvty.this, "保存成功!", true);
                }
                else if (opType == 3) {
                    UiUtil.showToast(MyHomeActvty.this, "密码修改成功!", true);
                }

                // Clears only the visible flag; the pending fields keep their values.
                needSaveMyInfo(false);
            }
            else if (null != retGsonObj && "1".equalsIgnoreCase(retGsonObj.getReturn_code())) {
                UiUtil.showToast(MyHomeActvty.this, retGsonObj.getReturn_desc(), true);
            }
            else {
                UiUtil.showToast(MyHomeActvty.this, "失败, 请重试!", true);
            }

        }

    }



}
