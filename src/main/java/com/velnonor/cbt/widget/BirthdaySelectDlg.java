/*
 * Shows a full-screen dimmed dialog with three cyclic wheels for year, month and day, and writes
 * the chosen date and an age into text views the caller passes in. Each public constructor chains
 * to the four-argument one, which inflates the layout, sets up the window and the confirm button,
 * and then runs initView to fill the wheels. Every wheel change goes through listener, which calls
 * updateDays to rebuild the day range and refresh mYear, mMonth and mDay, and then setShowDate to
 * redraw the summary line. showDlg and closeDlg wrap show and dismiss in slide animations.
 */
package com.velnonor.cbt.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.wheel.widget.OnWheelChangedListener;
import com.wheel.widget.WheelView;
import com.wheel.widget.adapter.NumericWheelAdapter;
import com.velnonor.cbt.R;

import java.util.Calendar;

@SuppressLint("NewApi") 
public class BirthdaySelectDlg extends Dialog {
	private Context context = null;
	/**
	 * The inflated root view; the slide animations run on it rather than on the window.
	 */
	private View dlgContentView = null;
	/**
	 * Target views written on confirm; either may be null and is then skipped.
	 */
	private TextView birthdayValTxt = null;
	private TextView ageValTxt = null;
    //只有出生日期设置对话框
    public BirthdaySelectDlg(Context context, TextView birthdayValTxt)
	{
		//设置自定义对话框主题
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
		// Assigned after the chained constructor returns, but read only when the confirm button is
		// released, so the late assignment is seen.
		this.birthdayValTxt = birthdayValTxt;
		initView(null);
	}
    
    //既有出生日期设置对话框也有年龄显示控件的对话框
    public BirthdaySelectDlg(Context context, TextView birthdayValTxt, TextView ageValTxt){
    	//设置自定义对话框主题
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
		this.birthdayValTxt = birthdayValTxt;
		this.ageValTxt = ageValTxt;
		initView(null);
    }
    
    //有默认日期的对话框
    /**
     * @param Integer[] default_YMD
     * default_YMD[0]---年
     * default_YMD[1]---月
     * default_YMD[2]---日
     * */
    public BirthdaySelectDlg(Context context, TextView birthdayValTxt, TextView ageValTxt, Integer[] default_YMD){
    	//设置自定义对话框主题
		this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.loadthemedialog);
		this.birthdayValTxt = birthdayValTxt;
		this.ageValTxt = ageValTxt;
		initView(default_YMD);
    }
    
	/**
	 * 初始化dialog
	 * @param Integer[] default_YMD---默认显示的年月日
	 * */
	private void initView(Integer[] default_YMD){
		// Needs setContentView to have run, which the chained constructor does, so findViewById
		// finds the layout's views. Wheel positions are zero-based indexes: year index = year -
		// minYear, month index = month - 1, day index = day - 1. With default_YMD {1990, 5, 20}
		// the wheels go to items 20, 4 and 19, and entries missing from a shorter array fall back
		// to today.
		txt_date = (TextView) findViewById(R.id.txt_date);
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH)+1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		getWeek(calendar.get(Calendar.DAY_OF_WEEK));
		monthView = (WheelView) findViewById(R.id.month);
		yearView = (WheelView) findViewById(R.id.year);
		dayView = (WheelView) findViewById(R.id.day);
		// Runs before the wheels are positioned, so the summary shows the values just read from
		// the calendar.
		setShowDate();
		int curYear = calendar.get(Calendar.YEAR);
		int defSelItemY = curYear - minYear;
		if( (default_YMD!=null) && default_YMD.length>=1 ) {
			defSelItemY = default_YMD[0] - minYear;
		} 
		// The range runs from minYear to the current year; the adapter does not keep its fourth
		// argument.
		yearView.setViewAdapter(new DateNumericAdapter(context, minYear, curYear, curYear - minYear, "year"));
	    yearView.setCurrentItem(defSelItemY);
	    yearView.addChangingListener(listener);
	    yearView.setCyclic(true);
	    
		int curMonth = calendar.get(Calendar.MONTH);
		int defSelItemM = curMonth;
		if( (default_YMD!=null) && default_YMD.length>=2 ) {
			defSelItemM = default_YMD[1] - 1;
		} 
	    monthView.setViewAdapter(new DateNumericAdapter(context, 1, 12, curMonth, "month"));
	    monthView.setCurrentItem(defSelItemM);
	    monthView.addChangingListener(listener);
	    monthView.setCyclic(true);
	    
		int defSelItemD = calendar.get(Calendar.DAY_OF_MONTH)-1;
		if( (default_YMD!=null) && default_YMD.length>=3 ) {
			defSelItemD = default_YMD[2] - 1;
		} 
		
	    // The day adapter must exist, sized for the chosen year and month, before its item is set.
	    // The second call re-reads that item, clamps it to the month's length and stores the
	    // resulting year, month and day.
	    updateDays(yearView, monthView, dayView);
	    dayView.setCurrentItem(defSelItemD);
	    updateDays(yearView, monthView, dayView);
	    dayView.addChangingListener(listener);
	    dayView.setCyclic(true);
	}
	/**
	 * First year on the year wheel, so item 0 is 1970 and the year is always minYear plus the item
	 * index.
	 */
	private int minYear = 1970;
	/**
	 * Selected date with the month counted from 1; read by setShowDate and the confirm handler.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int fontSize = 20; //字体大小
	private WheelView monthView;
	private WheelView yearView;
	private WheelView dayView;
	private TextView txt_date;
	
	// 刷新日历的adapter
	private class DateNumericAdapter extends NumericWheelAdapter
	{
	    /**
	     * "month" adds a month suffix to each label; any other value gives plain numbers.
	     */
	    private String adapterType;
	 
	    public DateNumericAdapter(Context context, int minValue, int maxValue, int current, String _adapterType)
	    {
	        super(context, minValue, maxValue);
	        this.adapterType = _adapterType;
	        this.setTextSize(fontSize);
	    }
	 
	    @Override
	    protected void configureTextView(TextView view)
	    {
			super.configureTextView(view);
			// setFlags replaces the paint's whole flag set with the underline flag alone.
			view.setTextColor(Color.argb(200,150,150,150));
			view.setTypeface(Typeface.SANS_SERIF);
			view.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
			// Item height is 40 dp converted to pixels, e.g. 60 px at density 1.5.
			view.setHeight((int) (40*getDensity()));
			if( "month".equals(adapterType) ) {
				view.setText("  "+view.getText().toString()+"月  ");
			} else {
				view.setText("  "+view.getText().toString()+"  ");
			}
			
	    }
	 
	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent)
	    {
	        return super.getItem(index, cachedView, parent);
	    }
	}
	OnWheelChangedListener listener = new OnWheelChangedListener()
	{
	    public void onChanged(WheelView wheel, int oldValue, int newValue)
	    {
	        // Any wheel can change the month length, so the day range is rebuilt before the
	        // summary is redrawn.
	        updateDays(yearView, monthView, dayView);
	        setShowDate();
	    }
	};

	/**
	 * Builds the day wheel for the selected year and month and stores the selection in the fields.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day)
	{
	   Calendar calendar = Calendar.getInstance();
	   // Day 1 is set first so the lenient Calendar cannot roll over: if today is the 31st and the
	   // month index is 1, February would otherwise normalise into March and report 31 days.
	   calendar.set(Calendar.DAY_OF_MONTH, 1);
	   calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
	   calendar.set(Calendar.MONTH, month.getCurrentItem());
	   int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	   day.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1, "day"));
	   // Keeps the previous day where it fits, otherwise the month's last day: day 31 (item 30)
	   // moved to April gives min(30, 31) = 30, which is item 29.
	   int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
	   day.setCurrentItem(curDay-1, true);
	  
	   mYear = minYear + year.getCurrentItem();
	   mMonth = month.getCurrentItem()+1;
	   mDay = curDay;
	   // Sets the real day so the weekday passed to getWeek belongs to the selected date.
	   calendar.set(Calendar.DAY_OF_MONTH, mDay);
	   getWeek(calendar.get(Calendar.DAY_OF_WEEK));
	}
	

	private String _week = "";
	// 将当前的日期显示到日历上。
	private void setShowDate()
	{
		// Age is the current year minus the birth year, ignoring month and day, so it is the same
		// on every day of one calendar year.
		int yearOld = Calendar.getInstance().get(Calendar.YEAR) - mYear;
		String strOutput = mYear+"-"+mMonth+"-"+mDay+"    "+yearOld+"岁";
		txt_date.setText(strOutput);
	}
	/**
	 * Maps Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to a one-character weekday
	 * name in _week; other values leave it unchanged.
	 */
	private void getWeek(int week)
	{
		switch(week){
		case 1: _week = "天";
			break;
		case 2: _week = "一";
			break;
		case 3: _week = "二";
			break;
		case 4: _week = "三";
			break;
		case 5: _week = "四";
			break;
		case 6: _week = "五";
			break;
		case 7: _week = "六";
			break;
		}
	}
	
	private float getDensity(){
    	Resources resources = context.getResources();
    	DisplayMetrics dm = resources.getDisplayMetrics();
    	return dm.density;
    }
    //根据 dip 获取 px .
    public int getDensityPixel( int val){
    	Resources resources = context.getResources();
    	DisplayMetrics dm = resources.getDisplayMetrics();
    	return (int)(val*dm.density); 	
    }
    
	@Override  
    public void onWindowFocusChanged(boolean hasFocus)  
    {  
    }
	
    /**
     * Consumes every key: Back plays the closing animation instead of dismissing at once, and
     * other keys are swallowed.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
    	//按下返回
    	if( keyCode == KeyEvent.KEYCODE_BACK ) {
    		closeDlg();
    	}

        
        return true;  
    }
    
    public void showDlg(){
    	// show comes first so the content view is attached before its animation starts.
    	show();
		Animation slideInAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_in);
		dlgContentView.startAnimation(slideInAni);
    }
    
    public void closeDlg(){
    	Animation pushOutAni = AnimationUtils.loadAnimation(context, R.anim.top_slide_out);
		dlgContentView.startAnimation(pushOutAni);
		// dismiss waits for the animation's end so that the slide-out stays visible.
		pushOutAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();		
			}
		});
    }
    
    
	/**
	 * Shared setup for all constructors: inflates the layout with no parent, dims it with a
	 * 150-alpha black background and wires the confirm button. The window then gets no title, a
	 * transparent background and full-screen size, so the dimmed view covers the screen.
	 */
	public BirthdaySelectDlg(final Context context, int width, int height, int theme)
	{
		super(context, theme);
		this.context = context;

		View dlg_view = LayoutInflater.from(this.context).inflate(R.layout.dlg_birthday_sel, null);
		//设置对话框内容视区
		dlgContentView = dlg_view;
		dlg_view.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		final TextView confirmOkBtn = (TextView)dlg_view.findViewById(R.id.confirm_ok_txt);
		// On press it swaps in the pressed background. On release it restores the background,
		// writes mYear-mMonth-mDay and the year-based age to whichever target views are set, and
		// closes. Returning true consumes every event.
		confirmOkBtn.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_DOWN ) {
					confirmOkBtn.setBackgroundResource(R.drawable.dlg_one_btn_press);
				} else if( event.getAction() == MotionEvent.ACTION_UP ) {
					confirmOkBtn.setBackgroundResource(R.drawable.dlg_one_btn);
					String ymdTmpStr = mYear+"-"+mMonth+"-"+mDay;
					if( birthdayValTxt != null ) {
						birthdayValTxt.setText(ymdTmpStr);
					}
					if( ageValTxt != null ) {
						ageValTxt.setText(String.valueOf((Calendar.getInstance().get(Calendar.YEAR)-mYear))+"岁");
					}
					closeDlg();
				}
				return true;
			}
		});
		
		Window dlgWrapWin = getWindow();
		// Window features must be requested before setContentView, which would otherwise throw.
		dlgWrapWin.requestFeature( Window.FEATURE_NO_TITLE );  //去除标题栏
		
		setContentView(dlg_view); 
		dlgWrapWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		WindowManager.LayoutParams lp = dlgWrapWin.getAttributes(); 
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //设置宽度
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT; 

		lp.gravity = Gravity.CENTER;  
		

		dlgWrapWin.setAttributes(lp);
	}

}
