package com.talrotix.vivi.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Counts down for a resend button: each tick disables the TextView and shows the remaining seconds
 * with part of the text in red, and the finish restores the prompt and makes it clickable again.
 */
public class TimeCountUtil extends CountDownTimer {

	private TextView btn;
	
	private Activity mActivity;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval,
			TextView btn) {// 参数依次为总时长,和计时的时间间隔
		super(millisInFuture, countDownInterval);
		mActivity = activity;
		this.btn = btn;
	}

	@Override
	@SuppressLint("NewApi")
	public void onTick(long millisUntilFinished) {

		btn.setClickable(false); //防止重复点击
		// Integer division truncates, e.g. 59,500 ms shows as 59.
		btn.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		SpannableString spannableString = new SpannableString(btn.getText().toString());// 获取按钮上的文字
		// With "重新发送(59)", span indices 5 to 7 cover the two digits; with a one-digit count such
		// as "重新发送(9)", they cover the digit and the closing parenthesis.
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// 将第 5 到第 7 个字符标为红色
		spannableString.setSpan(span, 5, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(spannableString);
	}

	@Override
	@SuppressLint("NewApi")
	public void onFinish() {
		btn.setText("重新获取验证码");
		btn.setClickable(true);
	}

}
