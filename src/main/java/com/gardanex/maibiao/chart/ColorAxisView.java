/*
 * Draws a vertical three-colour line at x 70 whose colour changes at the pm25 or cho level
 * thresholds, scaled to the view's layout height. Each onDraw recomputes the positions from the
 * current layout height, category and maximum, then draws three segments upward from startY to
 * topSpace. The setters only store values; refresh invalidates the view so that they take effect.
 */
package com.gardanex.maibiao.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.gardanex.haze.R;

public class ColorAxisView extends View {
	//描边的相关属性  
	private Paint mPaint; 
	
	private static final float PM_LEVEL_1 = 75;
	private static final float PM_LEVEL_2 = 150;
	private static final float PM_LEVEL_3 = 250;
	
	private static final float CHO_LEVEL_1 = 0.08f;
	private static final float CHO_LEVEL_2 = 0.30f;
	private static final float CHO_LEVEL_3 = 0.5f;
	
	private static final String PM25 = "pm25";
	private static final String CHO = "cho";
	
	private float cho_max = CHO_LEVEL_3;
	private float pm_max = 400;
	//底部空开距离
	private static final int space = 130;
	//顶部空开距离
	private static final int topSpace = 50;
	//坐标起点
	private float startX;
	private float startY;
	//值的长度
	private float blue;
	private float red;
	private float yellow;
	
	private String category;
	private float strokeWidth = 10;
	private static final String TAG = ColorAxisView.class.getSimpleName();
	public ColorAxisView(Context context,AttributeSet attrs){  
        super(context,attrs); 
        
    }
	
	public void setChoMax(float choMax) {
		this.cho_max = choMax;
	}
	
	public void setPmMax(float pmMax) {
		this.pm_max = pmMax;
	}
	
	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}
	

	public void render(Canvas canvas){
		mPaint = new Paint();
		mPaint.setStrokeWidth(this.strokeWidth);
		startX = 70;
		// The base line sits space plus 10 pixels above the bottom, so a layout height of 800
		// gives a startY of 660.
		startY = getLayoutParams().height - space - 10;
		setColorLevel();//设置值length
        Log.i(TAG, Float.toString(startY));
        rainbowLine(canvas, mPaint);
	}
	
	private  void setColorLevel() {
		//缩放因子
		float scaleFactor;
		// The usable height, startY minus topSpace, is divided by the maximum to turn values into
		// pixels. For pm25 with a height of 800 and pm_max 400, the factor is 610 / 400 = 1.525,
		// so the colour switches 114.4 and 228.75 pixels above startY. Any other or unset category
		// makes blue and yellow the full height, so the whole line is chartColor1.
		if (PM25.equals(category)) {
			scaleFactor = (startY - topSpace) / pm_max;
			blue = PM_LEVEL_1 * scaleFactor;
			yellow = PM_LEVEL_2 * scaleFactor;
			red = PM_LEVEL_3 * scaleFactor;
		}else if(CHO.equals(category)) {
			scaleFactor = (startY - topSpace) / cho_max;
			blue = CHO_LEVEL_1 * scaleFactor;
			yellow = CHO_LEVEL_2 * scaleFactor;
			red = CHO_LEVEL_3 * scaleFactor;
		}else {
			blue = (startY - topSpace);
			yellow = (startY - topSpace);
			red = (startY - topSpace);
		}
	}
	private void rainbowLine(Canvas canvas, Paint mPaint) {
		  mPaint.setColor(getResources().getColor(R.color.chartColor1));
		  canvas.drawLine(startX, startY, startX, startY - blue, mPaint);
		  
		  mPaint.setColor(getResources().getColor(R.color.chartColor2));
		  canvas.drawLine(startX, startY - blue, startX, startY - yellow, mPaint);
		  
		  mPaint.setColor(getResources().getColor(R.color.chartColor3));
		  canvas.drawLine(startX, startY - yellow, startX, topSpace, mPaint);
		  
	}
	

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		this.render(canvas);
	}
	
	public void setCategory(String cate) {
		this.category = cate;
	}
	
	public void refresh() {
		invalidate();
	}
}
