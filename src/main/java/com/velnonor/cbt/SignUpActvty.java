/*
 * Runs a two-step sign-up screen whose step is picked by the layout id passed in the signup_step
 * extra: step 1 gathers nickname, email, mobile and password, and step 2 gathers a head photo,
 * birthday and sex. Both steps post their fields through the inner AsyncTask to the same server
 * request. A success reply is parsed and cached to files and SharedPreferences, then either
 * reopens this activity at step 2 or broadcasts a reconnect and opens VdoMatchIndex. Head photos
 * come from the system camera, a custom camera activity or the media library, and each of these
 * writes a compressed copy to the shared temporary path in PubConst and loads its bytes into
 * headFileArr. Request codes 1998, 1999 and 2000 tie the launching methods to the branches of
 * onActivityResult.
 */
package com.velnonor.cbt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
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
import com.velnonor.cbt.entitys.RepJsonData;
import com.velnonor.cbt.entitys.SignUpParam;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.lorrevia.VdoMatchIndex;

/**
 * <strong>@Description:</strong><br/> 注册页面
 */
public class SignUpActvty extends Activity implements ChooseImage {

    /** 注册步骤: 1: 填写注册信息, 2: 注册扩展信息 */
    private int signStepFlag = 0;

    /** 加载对话框 */
    private LoadingDialog loadingDlg;

    /**
     * Photo source chooser shown by tapping the head image in step 2; built in onCreate with this
     * activity, which implements ChooseImage.
     */
    private ChooseImageFrDlg chhooseImgDlg;

    /**
     * Bytes of the compressed head photo as last read from the temporary file; stays null until a
     * camera or library pick succeeds, and step 2 refuses to send without it.
     */
    private byte[] headFileArr;

    /**
     * Required by the ChooseImage interface; nothing is saved on this page, so it is left empty.
     */
    @Override
    public void noticeSaveMyInfo(boolean needSave) {
    }

    /**
     * 设置我的基本资料到sp
     * @param myNickName
     * @param my_address_val
     * @param login_acct
     * @param esid
     * @param user_id
     */
    private void setMyInfoToSp (String myNickName, String my_address_val, String login_acct, String esid, String user_id) {
        // Writes into the private dysdata preferences file; nickname and city share one key joined
        // by a newline, so nick "Sam" with city "Rome" is stored as "Sam\nRome".
        SharedPreferences sp = this.getSharedPreferences ("dysdata", Activity.MODE_PRIVATE);
        SharedPreferences.Editor mySharedPreferencesEditor = sp.edit ();
        mySharedPreferencesEditor.putString ("after_login_info_to_sp", myNickName + "\n" + my_address_val);
        mySharedPreferencesEditor.putString ("install_account", login_acct);
        mySharedPreferencesEditor.putString ("install_esid", esid);
        mySharedPreferencesEditor.putString ("install_userid", user_id);
        mySharedPreferencesEditor.commit ();
        mySharedPreferencesEditor.commit ();
    }

    /**
     * 进入下一步骤的页面
     * @param dataMap
     */
    private void goNextActvty (Map<String, Object> dataMap) {
        // Expects the success data map to carry the signed-up user as a JSON string under
        // login_vo_info, which is parsed into MyInfoVo.
        final String loginVoJsonStr = String.valueOf (dataMap.get ("login_vo_info"));
        MyInfoVo myInfoVo = new Gson ().fromJson (loginVoJsonStr, MyInfoVo.class);
        byte[] headByteArr = myInfoVo.getHead_byte_arr ();
        // The server's copy of the head photo and the raw JSON are saved into the camera photo
        // directory; the head overwrites match_tmp_head.jpg, the same name used for the local
        // temporary photo.
        FileUtil.saveHuobanHead (headByteArr, StrUtil.getCameraPhotoDir (SignUpActvty.this), "match_tmp_head.jpg");
        FileUtil.saveMyInfo (loginVoJsonStr, StrUtil.getCameraPhotoDir (SignUpActvty.this), "match_my_info.match");

        setMyInfoToSp (myInfoVo.getNick_name (), myInfoVo.getUser_city (), myInfoVo.getAccount (),
                myInfoVo.getMy_esid (), myInfoVo.getUser_id ().toString ());

        // Step 1 success reopens this activity with the step 2 layout; step 2 success ends
        // sign-up, asking the app service by broadcast to reconnect before the main page opens.
        Intent goOtherIntent = null;
        if (this.signStepFlag == 1) {
            goOtherIntent = new Intent (SignUpActvty.this, SignUpActvty.class);
            goOtherIntent.putExtra ("signup_step", R.layout.signup_step_2);
        } else {
            //重连下netty服务端
            Intent runNettyIntent = new Intent ("com.velnonor.cbt.APP_SERVICE_ZHUAN_YONG");
            runNettyIntent.putExtra ("function_flag", "re_connect_netty_server");
            SignUpActvty.this.sendBroadcast (runNettyIntent);

            goOtherIntent = new Intent (SignUpActvty.this, VdoMatchIndex.class);
        }

        // finish drops this step from the back stack; the right-slide animation marks forward
        // movement, mirroring the left-slide one in goPreBack.
        startActivity (goOtherIntent);
        finish ();
        overridePendingTransition (R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Also required by ChooseImage and empty here; no password change happens on this page.
     */
    @Override
    public void updateMyPwd(String oldPwd, String newPwd) {
    }

    @Override
    public void openDefaultCameraProc () {
        // Must equal default_camera_code in onActivityResult, which routes the result to the
        // camera branch.
        final int default_camera_code = 1999;
        try {
            String cameraPhotoDir = StrUtil.getCameraPhotoDir (SignUpActvty.this);
            File tmpCameraHeadDir = new File (cameraPhotoDir);
            if (tmpCameraHeadDir.exists () == false) {
                tmpCameraHeadDir.mkdirs ();
            }

            // The output path is kept in the static PubConst field because onActivityResult reads
            // the photo back from there, not from the returned intent.
            PubConst.cameraImgTmpAbsPath = cameraPhotoDir + "match_tmp_head.jpg";
            File tmpCameraHeadFile = new File (PubConst.cameraImgTmpAbsPath);
            // Any earlier temporary photo is deleted first so the file found later is the one the
            // camera just wrote.
            if (tmpCameraHeadFile.exists ()) {
                tmpCameraHeadFile.delete ();
            }

            Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra ("camerasensortype", 2); // 调用前置摄像头
            intent.putExtra ("autofocus", true); // 自动对焦
            intent.putExtra ("fullScreen", false);
            intent.putExtra ("showActionIcons", false);
            intent.putExtra (MediaStore.EXTRA_SCREEN_ORIENTATION, "portrait");//竖屏
            // EXTRA_OUTPUT asks the camera to write the full image to the temporary file; the
            // other extras above are passed through as given.
            intent.putExtra (MediaStore.EXTRA_OUTPUT, Uri.fromFile (tmpCameraHeadFile));
            startActivityForResult (intent, default_camera_code);
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * 打开自定义相机
     */
    @Override
    public void openMyCameraProc () {
        // Shares the camera branch of onActivityResult with code 1999; TakePhotoActvty receives
        // the save path in picture_save_path.
        final int my_camera_code = 1998;
        try {
            Intent it_take_photo = new Intent (SignUpActvty.this, TakePhotoActvty.class);
            // tmpMyHeadPhotoPath runs before the launch because it also resets the shared static
            // path that the result handler reads.
            it_take_photo.putExtra ("picture_save_path", tmpMyHeadPhotoPath ());
            startActivityForResult (it_take_photo, my_camera_code);
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }

    /**
     * 临时头像照片保存路径, 照片将从相机返回到当前页面
     *
     * @return 临时头像照片的绝对路径
     */
    private String tmpMyHeadPhotoPath () {
        // Prepares the same directory and file as openDefaultCameraProc: creates the directory if
        // needed, points PubConst.cameraImgTmpAbsPath at match_tmp_head.jpg and deletes any stale
        // copy, so callers get both the returned path and the shared field set.
        String cameraPhotoDir = StrUtil.getCameraPhotoDir (SignUpActvty.this);
        File tmpCameraHeadDir = new File (cameraPhotoDir);
        if (tmpCameraHeadDir.exists () == false) {
            tmpCameraHeadDir.mkdirs ();
        }

        PubConst.cameraImgTmpAbsPath = cameraPhotoDir + "match_tmp_head.jpg";
        File tmpCameraHeadFile = new File (PubConst.cameraImgTmpAbsPath);
        if (tmpCameraHeadFile.exists ()) {
            tmpCameraHeadFile.delete ();
        }
        return PubConst.cameraImgTmpAbsPath;
    }

    @Override
    public void chooseImageFromMediaLib() {
        // Matches media_lib_code in onActivityResult; the picked item's content URI arrives as the
        // result intent's data.
        final int media_lib_code = 2000;
        Intent getImage = new Intent (Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getImage.setDataAndType (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult (getImage, media_lib_code);
    }

    /**
     * 图片裁剪
     *
     * @param uri
     * @param output_x
     * @param output_y
     * @param requestCode
     */
    private void cropImageUri (Uri uri, int output_x, int output_y, int requestCode) {
        // Asks a crop activity for a square 1:1 crop scaled to output_x by output_y and written
        // back over the input URI; return-data false means the result is read from that URI, not
        // from the returned intent.
        Intent intent = new Intent ("com.android.camera.action.CROP");
        intent.setDataAndType (uri, "image/*");
        intent.putExtra ("crop", "true");
        intent.putExtra ("aspectX", 1);
        intent.putExtra ("aspectY", 1);
        intent.putExtra ("outputX", output_x);
        intent.putExtra ("outputY", output_y);
        intent.putExtra ("scale", true);
        intent.putExtra ("output", uri);
        intent.putExtra ("return-data", false);
        intent.putExtra ("outputFormat", Bitmap.CompressFormat.JPEG.toString ());
        intent.putExtra ("noFaceDetection", true); // no face detection
        startActivityForResult (intent, requestCode);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // These literals must stay in step with the codes used when each activity was started.
        final int default_camera_code = 1999;
        final int my_camera_code = 1998;
        final int media_lib_code = 2000;
        final int crop_photo_code = 2001;
        // Cancelled or failed results skip all handling, leaving headFileArr and the preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == default_camera_code || requestCode == my_camera_code) {
                try {
                    // Two-pass decode: the first pass with inJustDecodeBounds only reads the image
                    // size into opts, ImageUtil.computeSampleSize derives inSampleSize from it,
                    // and the second pass decodes the reduced bitmap.
                    BitmapFactory.Options opts = new BitmapFactory.Options ();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile (PubConst.cameraImgTmpAbsPath, opts);
                    opts.inSampleSize = ImageUtil.computeSampleSize (opts, -1, 409600);
                    opts.inJustDecodeBounds = false;
                    Bitmap photo = BitmapFactory.decodeFile (PubConst.cameraImgTmpAbsPath, opts);

                    String phoneBrand = Build.BRAND;
                    String phoneModel = Build.MODEL;
                    Bitmap procPhoto = photo;
                    // Only this brand and model pair gets a -90 degree rotation; on every other
                    // device procPhoto is the same bitmap as photo.
                    if ("GT-I9300".equalsIgnoreCase (phoneModel)
                            && "samsung".equalsIgnoreCase (phoneBrand)) {//三星s3是向左旋转的
                        procPhoto = GraphicsBitmapUtils.rotaingImageView (-90, photo);
                    }

                    // The compressed result overwrites the temporary file in place, and that file,
                    // not the bitmap, is the source for both the preview and headFileArr.
                    ImageUtil.compressImageAndSave (procPhoto, PubConst.cameraImgTmpAbsPath);
                    photo.recycle ();
                    procPhoto.recycle ();

                    ImageView myHeadImg = (ImageView) this.findViewById (R.id.my_head_img);
                    myHeadImg.setImageBitmap (BitmapFactory.decodeFile (PubConst.cameraImgTmpAbsPath));

                    // The array is sized by available() and filled by one read call; these bytes
                    // are what step 2 sends as the head photo.
                    FileInputStream fin_s = new FileInputStream (PubConst.cameraImgTmpAbsPath);
                    headFileArr = new byte[fin_s.available ()];
                    fin_s.read (headFileArr);
                    fin_s.close ();
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            } else if (requestCode == media_lib_code) {//从图片媒体库
                // A null result intent leaves the current head photo untouched.
                if (data != null) {
                    try {
                        Uri selectedImage = data.getData ();
                        // Resolves the picked content URI to a file path through the DATA column
                        // and stores it in the shared static path for decoding.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver ().query (selectedImage,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst ();

                        int columnIndex = cursor.getColumnIndex (filePathColumn[0]);
                        PubConst.cameraImgTmpAbsPath = cursor.getString (columnIndex);
                        cursor.close ();
                        if (StrUtil.isEmpty (PubConst.cameraImgTmpAbsPath) == false) {

                            BitmapFactory.Options opts = new BitmapFactory.Options ();
                            opts.inJustDecodeBounds = true;
                            Bitmap photo = BitmapFactory.decodeFile (PubConst.cameraImgTmpAbsPath, opts);
                            opts.inSampleSize = ImageUtil.computeSampleSize (opts, -1, 409600);
                            opts.inJustDecodeBounds = false;
                            photo = BitmapFactory.decodeFile (PubConst.cameraImgTmpAbsPath, opts);

                            // Switching the static path only after decoding matters:
                            // tmpMyHeadPhotoPath deletes the old temporary file and returns its
                            // path, so the compressed copy lands in match_tmp_head.jpg and the
                            // picked library file is left as it was.
                            PubConst.cameraImgTmpAbsPath = tmpMyHeadPhotoPath ();
                            ImageUtil.compressImageAndSave (photo, PubConst.cameraImgTmpAbsPath);
                            photo.recycle ();

                            ImageView myHeadImg = (ImageView) this.findViewById (R.id.my_head_img);
                            myHeadImg.setImageBitmap (BitmapFactory.decodeFile (PubConst.cameraImgTmpAbsPath));

                            FileInputStream fin_s = new FileInputStream (PubConst.cameraImgTmpAbsPath);
                            headFileArr = new byte[fin_s.available ()];
                            fin_s.read (headFileArr);
                            fin_s.close ();
                        }
                    } catch (Exception e) {
                        e.printStackTrace ();
                    }
                } // if null data
            } else if (requestCode == crop_photo_code && resultCode == RESULT_OK) {
                try {
                    UiUtil.showToast (SignUpActvty.this, "照片裁剪完毕", true);
                } catch (Exception e) {
                    e.printStackTrace ();
                }
            }
        }

        // Called for every request code and result, handled or not.
        super.onActivityResult (requestCode, resultCode, data);
    }

    /**
     * 初始化顶部工具栏
     */
    private void initTopBar () {
        // The left button runs goPreBack and the right button starts a new sign-up task on each
        // tap; the task reads signStepFlag to know which fields to check and send.
        UiUtil.initTopBarEventStyle (this,
                new Runnable () {
                    @Override
                    public void run () {
                        //点击左边按钮后调用方法
                        goPreBack ();
                    }
                },
                new Runnable () {
                    @Override
                    public void run () {
                        //点击右边按钮响应方法
                        new ExeAsynSignUp (SignUpActvty.this).execute ("signup");
                    }
                }, false);

        RelativeLayout top_bar_layout = (RelativeLayout) this.findViewById (R.id.top_bar_layout);
        top_bar_layout.setVisibility (View.VISIBLE);

        ImageView left_btn = (ImageView) this.findViewById (R.id.top_left_gn_btn);
        left_btn.setVisibility (View.VISIBLE);

        LinearLayout center_ll = (LinearLayout) this.findViewById (R.id.top_center_wrap_ll);
        center_ll.setVisibility (View.VISIBLE);

        // The title shows the current step out of 2, for example "注册 2/2" in step 2.
        TextView center_tip = (TextView) this.findViewById (R.id.top_center_tip_txt);
        center_tip.setVisibility (View.VISIBLE);
        //设置提示显示内容
        center_tip.setText ("注册 " + signStepFlag + "/" + 2);

        ImageView right_btn = (ImageView) this.findViewById (R.id.top_right_gn_btn);
        right_btn.setVisibility (View.VISIBLE);

        //提前查找控件, 供下面的点击事件直接使用
        final TextView birthdayValTxt = (TextView) this.findViewById (R.id.birthday_txt_val);
        // The sex choice lives in the wrap view's tag as "1" or "2"; ExeAsynSignUp later parses
        // that tag as the integer sex.
        final LinearLayout sexSelWrap = (LinearLayout) this.findViewById (R.id.sex_wrap);
        final ImageView selBoyImg = (ImageView) this.findViewById (R.id.sex_boy_img);
        final ImageView selGirlImg = (ImageView) this.findViewById (R.id.sex_girl_img);

        ImageView myHeadImg = (ImageView) this.findViewById (R.id.my_head_img);
        // Photo, birthday and sex handlers are only attached in step 2, whose layout holds these
        // inputs.
        if (this.signStepFlag == 2) {//用户扩展信息 (包含头像, 性别, 生日)

            //选择我的图像
            myHeadImg.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    chhooseImgDlg.showDlg ();
                } // end onClick
            });

            LinearLayout birthday_wrap_ll = (LinearLayout) this.findViewById (R.id.birthday_wrap);
            //设置生日
            birthday_wrap_ll.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // ExeAsynSignUp reads the birthday from birthdayValTxt's text, so that text
                    // view is handed to the dialog.
                    new BirthdaySelectDlg (SignUpActvty.this, birthdayValTxt).showDlg ();
                } // end onClick
            });

            selBoyImg.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    selBoyImg.setImageResource (R.drawable.check_box_yes);
                    selGirlImg.setImageResource (R.drawable.check_box_no);
                    // Tapping a single box selects it, whatever was chosen before.
                    sexSelWrap.setTag ("1");
                } // end onClick
            });

            selGirlImg.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    selBoyImg.setImageResource (R.drawable.check_box_no);
                    selGirlImg.setImageResource (R.drawable.check_box_yes);
                    sexSelWrap.setTag ("2");
                } // end onClick
            });

            //整体点击选择性别
            sexSelWrap.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // Tapping the whole row toggles: "1" becomes "2" and "2" becomes "1". With no
                    // tag yet, String.valueOf gives the text null; whether StrUtil.isEmpty treats
                    // it as empty or the final else catches it, the row ends on "1".
                    String currSexVal = String.valueOf (sexSelWrap.getTag ());//一定要将现在选中的值强制转换为字符串, 可以为空字符串, 绝不能为null, 否则异常
                    if (StrUtil.isEmpty (currSexVal)) {
                        selBoyImg.setImageResource (R.drawable.check_box_yes);
                        selGirlImg.setImageResource (R.drawable.check_box_no);
                        sexSelWrap.setTag ("1");
                    } else if ("1".equals (currSexVal)) {
                        selBoyImg.setImageResource (R.drawable.check_box_no);
                        selGirlImg.setImageResource (R.drawable.check_box_yes);
                        sexSelWrap.setTag ("2");
                    } else if ("2".equals (currSexVal)) {
                        selBoyImg.setImageResource (R.drawable.check_box_yes);
                        selGirlImg.setImageResource (R.drawable.check_box_no);
                        sexSelWrap.setTag ("1");
                    } else {
                        selBoyImg.setImageResource (R.drawable.check_box_yes);
                        selGirlImg.setImageResource (R.drawable.check_box_no);
                        sexSelWrap.setTag ("1");
                    }
                } // end onClick
            });
        }

        // Step 1 only: caps the nickname with AdnNameLengthFilter and opens the privacy and terms
        // pages.
        if (this.signStepFlag == 1) {//用户基本信息
            TextView nick_name_txt = (TextView) this.findViewById (R.id.nick_name_edit);
            //限制昵称长度
            nick_name_txt.setFilters (new InputFilter[]{new AdnNameLengthFilter ()});

            TextView privacy_txt = (TextView) this.findViewById (R.id.privacy_declare_txt);
            TextView tiaokuan_txt = (TextView) this.findViewById (R.id.use_tiaokuan_txt);

            //打开隐私声明
            privacy_txt.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // The link passes the esid and the value test_gen returns as the encrypt query
                    // parameter, the same pair the sign-up request carries; the page path is given
                    // to az in link_go_page.
                    String myEsid = StrUtil.getMyEsid (SignUpActvty.this);
                    String encrypt = DysApplication.getInstance ().test_gen (myEsid, -1L);
                    Intent goOtherIntent = new Intent (SignUpActvty.this, az.class);
                    goOtherIntent.putExtra ("link_go_page", "match/privacy_list.html?esid=" + myEsid + "&encrypt=" + encrypt);
                    startActivity (goOtherIntent);
                } // end onClick
            });

            //打开使用条款
            tiaokuan_txt.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    String myEsid = StrUtil.getMyEsid (SignUpActvty.this);
                    String encrypt = DysApplication.getInstance ().test_gen (myEsid, -1L);
                    Intent goOtherIntent = new Intent (SignUpActvty.this, az.class);
                    // Same as the privacy link but for match/tiaokuan.html.
                    goOtherIntent.putExtra ("link_go_page", "match/tiaokuan.html?esid=" + myEsid + "&encrypt=" + encrypt);
                    startActivity (goOtherIntent);
                } // end onClick
            });
        }
    }

    /**
     * 点击返回键执行的程序
     */
    private void goPreBack () {
        // Step 1 returns to WellcomeIntro; step 2 reopens this activity at step 1, so moving back
        // from step 2 starts a fresh step 1 form.
        Intent goOtherIntent = null;
        if (this.signStepFlag == 1) {
            goOtherIntent = new Intent (SignUpActvty.this, WellcomeIntro.class);
        } else if (this.signStepFlag == 2) {
            goOtherIntent = new Intent (SignUpActvty.this, SignUpActvty.class);
            goOtherIntent.putExtra ("signup_step", R.layout.signup_step_1);
        }

        // Left-slide animations mirror the right-slide ones used when moving forward in
        // goNextActvty.
        startActivity (goOtherIntent);
        finish ();
        overridePendingTransition (R.anim.left_slide_in, R.anim.left_slide_out);
    }

    /**
     * 注册
     */
    class ExeAsynSignUp extends AsyncTask<String, Integer, String> {
        /**
         * Activity used to look up the form views; the task otherwise reaches the enclosing
         * activity's fields directly.
         */
        private Activity actvty;
        /**
         * Set when onPreExecute rejects the form; doInBackground checks it and skips the request.
         */
        private boolean cancelState = false;

        /**
         * Form values are copied here on the UI thread in onPreExecute so that doInBackground
         * never touches views.
         */
        private String nickName;//昵称
        private String emailAddr;//邮件地址
        private String loginPwd;//登陆密码
        private String mobile;//手机号码

        /**
         * Step 2 values; birthday is the text view's text and userSex is the parsed tag, null when
         * no sex was chosen.
         */
        private String birthday;
        private Integer userSex;

        public ExeAsynSignUp (Activity activity) {
            this.actvty = activity;
        }

        @Override
        protected void onPreExecute () {
            // Each failed check shows a toast, cancels the task and sets cancelState, then returns
            // before the loading dialog is shown. The email is read but not checked.
            if (signStepFlag == 1) {
                EditText nick_name_edit = (EditText) this.actvty.findViewById (R.id.nick_name_edit);
                EditText email_addr_edit = (EditText) this.actvty.findViewById (R.id.email_addr_edit);
                EditText mobile_edit = (EditText) this.actvty.findViewById (R.id.mobile_edit);
                EditText password_edit = (EditText) this.actvty.findViewById (R.id.password_edit);

                this.nickName = nick_name_edit.getText ().toString ();
                this.emailAddr = email_addr_edit.getText ().toString ();
                this.mobile = mobile_edit.getText ().toString ();
                this.loginPwd = password_edit.getText ().toString ();

                if (StrUtil.isEmpty (nickName)) {
                    UiUtil.showToast (SignUpActvty.this, "请输入昵称!", true);
                    cancel (true);
                    this.cancelState = true;
                    return;
                }

                if (StrUtil.isEmpty (mobile)) {
                    UiUtil.showToast (SignUpActvty.this, "请输入手机号码!", true);
                    cancel (true);
                    this.cancelState = true;
                    return;
                }//if

                if (StrUtil.isEmpty (this.loginPwd)) {
                    UiUtil.showToast (SignUpActvty.this, "请输入登录密码!", true);
                    cancel (true);
                    this.cancelState = true;
                    return;
                } else {
                    // The trimmed password must exceed 3 characters: "abc" is rejected, while "
                    // abcd " trims to 4 and passes.
                    int pwd_len = loginPwd.trim ().length ();
                    if (pwd_len <= 3) {
                        UiUtil.showToast (SignUpActvty.this, "登录密码长度必须大于3个字符!", true);
                        cancel (true);
                        this.cancelState = true;
                        return;
                    }
                }//if
            } else if (signStepFlag == 2) {//用户详细信息页
                TextView birthdayVal = (TextView) this.actvty.findViewById (R.id.birthday_txt_val);
                LinearLayout sexSelWrap = (LinearLayout) this.actvty.findViewById (R.id.sex_wrap);

                this.birthday = birthdayVal.getText ().toString ();
                // 未选择性别时标签为空
                Object sexTag = sexSelWrap.getTag ();
                // The tag set by the sex handlers, "1" or "2", parses to 1 or 2; an absent tag
                // leaves userSex null so the sex check below rejects it.
                this.userSex = sexTag == null ? null : Integer.parseInt (sexTag.toString ());
                // Checks run in the order head photo, birthday, sex, and only the first missing
                // one is reported.
                if (headFileArr == null || headFileArr.length <= 0) {
                    UiUtil.showToast (SignUpActvty.this, "请设置一张图片作为头像!", true);
                    cancel (true);
                    this.cancelState = true;
                    return;
                }

                if (StrUtil.isEmpty (birthday)) {
                    UiUtil.showToast (SignUpActvty.this, "请选择生日!", true);
                    cancel (true);
                    this.cancelState = true;
                    return;
                }

                if (userSex == null || userSex.intValue () <= 0) {
                    UiUtil.showToast (SignUpActvty.this, "请选择性别!", true);
                    cancel (true);
                    this.cancelState = true;
                    return;
                }
            }

            // Reached only when every check passed; the dialog stays open until onProgressUpdate
            // or onPostExecute closes it, or until the activity finishes on success.
            if (signStepFlag == 1) {
                loadingDlg.showLoading ("正在注册...");
            } else {
                loadingDlg.showLoading ("正在完成注册...");
            }
            // Resets the flag so this run goes on to send the request.
            this.cancelState = false;
        }

        @Override
        protected String doInBackground (String... params) {
            // Stays null if the form was rejected or the request throws; onPostExecute then shows
            // the generic failure toast.
            String retVal = null;

            try {
                // A rejected form only publishes progress, which onProgressUpdate turns into a
                // toast before closing the dialog.
                if (this.cancelState) {
                    publishProgress (50);
                } else {
                    String myEsid = StrUtil.getMyEsid (actvty);
                    //加密字符串
                    String encrypt = DysApplication.getInstance ().test_gen (myEsid, -1L);
                    //请求的服务器url
                    String reqUrl = PubConst.BASEURL + "s/ajax.jsp?req_method=user_bind_info&esid=" + myEsid + "&encrypt=" + encrypt;
                    // One parameter object serves both steps: birthday and sex stay null in step
                    // 1, and nickname, email, mobile and password stay null in step 2, since
                    // onPreExecute only copies the current step's views.
                    SignUpParam reqParam = new SignUpParam (nickName, emailAddr, mobile, null, loginPwd, headFileArr,
                            this.birthday, this.userSex);

                    // Only the first step reports the value from StrUtil.getFenFaQuDao as reg_qd.
                    if (signStepFlag == 1) {
                        reqParam.setReg_qd (StrUtil.getFenFaQuDao (SignUpActvty.this));
                    }

                    // The JSON goes in the body as the paramJson form field, while the esid and
                    // encrypt pair travel in the URL.
                    retVal = NetTool.getUrlData (reqUrl, true, "paramJson=" + new Gson ().toJson (reqParam));
                }//if
            } catch (Exception e) {
                e.printStackTrace ();
            }

            return retVal;
        }

        @Override
        protected void onProgressUpdate (Integer... values) {
            // Only reached through the rejected-form path in doInBackground.
            UiUtil.showToast (SignUpActvty.this, "未执行请求服务器操作, 因为表单验证失败!", true);
            loadingDlg.closeLoading ();
        }


        @Override
        protected void onPostExecute (String result) {
            // A null or unparseable result leaves retGsonObj null and falls to the generic failure
            // branch.
            Gson gson_ele = new Gson ();
            RepJsonData retGsonObj = null;
            try {
                retGsonObj = gson_ele.fromJson (result, RepJsonData.class);
            } catch (Exception e) {
                e.printStackTrace ();
            }
            // return_code "0" moves to the next page with the data map, "1" shows the server's
            // return_desc, and anything else is a generic failure. The loading dialog is left open
            // on success because goNextActvty finishes the activity.
            if (retGsonObj != null && "0".equalsIgnoreCase (retGsonObj.getReturn_code ())) {
                goNextActvty (retGsonObj.getData_map ());
            } else if (retGsonObj != null && "1".equalsIgnoreCase (retGsonObj.getReturn_code ())) {
                UiUtil.showToast (SignUpActvty.this, retGsonObj.getReturn_desc (), true);
                loadingDlg.closeLoading ();
            } else {
                UiUtil.showToast (SignUpActvty.this, "注册失败, 请重试!", true);
                loadingDlg.closeLoading ();
            }
        }
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Must come before setContentView, since a window feature has to be requested before
        // content is added.
        this.requestWindowFeature (Window.FEATURE_NO_TITLE);

        // The signup_step extra is a layout id: signup_step_1 gives step 1, and any other value is
        // treated as step 2 and used as the content view as is.
        int signup_step = getIntent ().getIntExtra ("signup_step", 0);
        this.signStepFlag = signup_step == R.layout.signup_step_1 ? 1 : 2;
        setContentView (signup_step);
        // Dialogs are built before initTopBar wires the buttons and handlers that use them.
        loadingDlg = new LoadingDialog (this);
        chhooseImgDlg = new ChooseImageFrDlg (this);

        //初始化顶部工具栏
        initTopBar ();
    }

    @Override
    protected void onResume () {
        super.onResume ();
    }

    @Override
    protected void onPause () {
        super.onPause ();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
    }

    /**
     * Left empty; the back key is handled in onKeyDown instead.
     */
    @Override
    public void onBackPressed () {
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back goes to goPreBack and Home is consumed, both returning true, while other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goPreBack ();
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown (keyCode, event);
        }
        return true;
    }// onKeyDown
}
