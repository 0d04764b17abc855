/*
 * Wraps an XCL-Charts BarChart that is set up once at construction and bound to three lists the
 * view owns: bar data, category labels and custom lines. setCategory picks the value axis.
 * chartDataSet, chartLabels and chartDesireLines then clear and refill those same list objects
 * rather than handing the chart new ones. For pm25 and cho each bar is coloured by threshold, and
 * reference lines mark the level constants; render sizes the plot from the layout params and draws
 * it.
 */
package com.gardanex.maibiao.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.gardanex.haze.R;
import com.gardanex.maibiao.constant.Constant;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;

public class BarChartView extends GraphicalView{
	private String TAG = "BarChart07View";
	private BarChart chart = new BarChart();
	private double margin = 0.7;
	
	private String category;
	//定义图表标签数据（即X轴描述信息）
	private List<String> chartLabels = new LinkedList<String>();
	//定义图表数据
	private List<BarData> chartData = new LinkedList<BarData>();
	//常量定义
	private static final double PM_LEVEL_1 = 75;
	/**
	 * These thresholds are shared by chartDataSet for bar colours and by chartDesireLines for
	 * reference lines.
	 */
	private static final double PM_LEVEL_2 = 110;
	private static final double PM_LEVEL_3 = 150;
	private static final double PM_LEVEL_4 = 250;
	
	private static final double CHO_LEVEL_1 = 0.08f;
	private static final double CHO_LEVEL_2 = 0.30;
	private static final double CHO_LEVEL_3 = 0.5;
	private static final double CHO_LEVEL_4 = 0.7f;
	
	private List<CustomLineData> mCustomLineDataset = new LinkedList<CustomLineData>();
	
	public BarChartView(Context context){
		super(context);
		initView();
	}
	
	public BarChartView(Context context,AttributeSet attrs){  
        super(context,attrs); 
        initView();
    }
	
	public BarChartView(Context context,AttributeSet attrs,int defStyle){  
        super(context,attrs,defStyle); 
        initView();
    }
	
	/**
	 * Any other category name is only stored, and the axis stays unchanged. The item label
	 * formatter reads the stored name, so it must be set before any bar above 1 is labelled.
	 */
	public void setCategory(String cate){
		category = cate;
		if("pm25".equals(cate)){
			setYSteps(25, 3);
			setYRange(Constant.PM_MAX, 0);
		}else if ("cho".equals(cate)) {
			setYSteps(0.1, 1);
			setYRange(Constant.CHO_MAX, 0);
		}else if("temp".equals(cate)){
			setYSteps(5,2);
			setYRange(Constant.TEMP_MAX,0);
		}else if("wet".equals(cate)){
			setYSteps(5,2);
			setYRange(Constant.WET_MAX,0);
		}
	}
	
	public void setYRange(double max, double min){
		chart.getDataAxis().setAxisMax(max);
		chart.getDataAxis().setAxisMin(min);
	}
	
	public void setYSteps(double metric, double step){
		chart.getDataAxis().setAxisSteps(metric);
		chart.getDataAxis().setDetailModeSteps(step);
	}
	
	public void setMargin(double margin) {
		chart.getBar().setBarInnerMargin(margin);
	}

	private void initView(){
		chartRender();
	} 
	 
 /**
  * Called only from initView, so the settings made here hold for the view's lifetime. Any
  * exception is printed and swallowed, which leaves every step after the failing one undone.
  */
 private void chartRender() 
	{
		try 
		{		   
		   //设置绘图数据	  	          
		   chart.setDataSource(chartData);		 	   
		   //设置分类轴标签数据	         
		   chart.setCategories(chartLabels);
		   chart.setCustomLines(mCustomLineDataset);
		   //不显示x轴网格线
		   chart.getPlotGrid().hideHorizontalLines();
		   //定义数据轴标签格式
		   chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack(){
				@Override
				public String textFormatter(String value) {
					// Values above 1 print as whole numbers and the rest with three decimals, so
					// an axis value of 75.0 shows as 75 and 0.1 as 0.100.
					Double tmp = Double.parseDouble(value);
					String label;
					if (tmp > 1) {
						DecimalFormat df = new DecimalFormat ("#0");
						label = df.format(tmp);
					}else {
						DecimalFormat df = new DecimalFormat ("#0.000");
						label = df.format(tmp);
					}
					
					return label;
				}			 
			});
		   //定义类别轴标签显示格式
		   chart.getCategoryAxis().getTickLabelPaint().setTextSize(getResources().getDimension(R.dimen.chart_bar_text));
		   chart.getCategoryAxis().getTickLabelPaint().setColor(getResources()
				   .getColor(R.color.chartColor1));
		   chart.getCategoryAxis().getTickMarksPaint().setColor(getResources()
				   .getColor(R.color.chartColor1));
		   chart.getCategoryAxis().getAxisPaint().setColor(getResources()
				   .getColor(R.color.chartColor1));
		   //show the item label
		   chart.getBar().setItemLabelVisible(true);
		   chart.getBar().getItemLabelPaint().setTextSize(getResources().getDimension(R.dimen.chart_bar_text));
		   chart.getBar().getItemLabelPaint().setColor(getResources()
				   .getColor(R.color.chartColor1));
		   //扩展Item label格式
		   chart.setItemLabelFormatter(new IFormatterDoubleCallBack(){
			   @Override
			   public String doubleFormatter(Double value) {
					// Above 1, pm25 keeps one decimal (87.46 gives 87.5) while other categories
					// round to whole numbers (23.6 gives 24). Zero gives an empty label, so
					// zero-valued bars carry no text. Other values up to 1 are formatted to four
					// decimals and cut to five characters, so 0.08 becomes 0.0800 then 0.080, and
					// 1.0 becomes 1.000.
					String label;
					if (value > 1) {
						if (category.equals("pm25")) {
							DecimalFormat df = new DecimalFormat ("#0.0");
							label = df.format(value);
						}else {
							DecimalFormat df = new DecimalFormat ("#0");
							label = df.format(value);
						}
						
					}else {
						if (value == 0) {
							label = "";
						}else {
							DecimalFormat df = new DecimalFormat ("#0.0000");
							label = df.format(value).substring(0,5);
						}
						
					}
					return label;
				}
			});
			//hide the legend of the chart
			chart.getPlotLegend().hideLegend();

			chart.getBar().setBarInnerMargin(margin);
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Replaces the single series with one built from dataSeries, adding one colour per value in
	 * order. For pm25, values below 75 get chartColor1, values from 75 up to but not including 150
	 * get chartColor2 (120 falls there), and 150 or more get chartColor3. For cho the splits are
	 * below 0.08, below 0.30, and the rest. Other categories colour every bar chartColor1.
	 */
	public void chartDataSet(List<Double> dataSeries, String cate){
		BarData BarDataA;
		chartData.clear();
		List<Integer>  dataColorA = new LinkedList<Integer>();
		if("pm25".equals(cate)){
			for (double data : dataSeries) {
				if (data < PM_LEVEL_1) {
					dataColorA.add(getResources().getColor(R.color.chartColor1));
				}else if (data < PM_LEVEL_2) {
					dataColorA.add(getResources().getColor(R.color.chartColor2));
				}else if (data < PM_LEVEL_3) {
					dataColorA.add(getResources().getColor(R.color.chartColor2));
				}else {
					dataColorA.add(getResources().getColor(R.color.chartColor3));
				}
			}
			 BarDataA = new BarData("", dataSeries, dataColorA, Color.rgb(53, 169, 239));

			
		}else if("cho".equals(cate)){
			for (double data : dataSeries) {
				if (data < CHO_LEVEL_1) {
					dataColorA.add(getResources().getColor(R.color.chartColor1));
				}else if (data < CHO_LEVEL_2) {
					dataColorA.add(getResources().getColor(R.color.chartColor2));
				}else {
					dataColorA.add(getResources().getColor(R.color.chartColor3));
				}
			}
			BarDataA = new BarData("", dataSeries, dataColorA, getResources().getColor(R.color.chartColor1));

			
		}else {
			BarDataA = new BarData("", dataSeries, getResources().getColor(R.color.chartColor1));
		}

       
       chartData.add(BarDataA);

	}
	
	/**
	 * Copies the labels into the bound list, so later changes to the caller's list do not reach
	 * the chart.
	 */
	public void chartLabels(List<String> labels){
		chartLabels.clear();
		chartLabels.addAll(labels);
	}
	
	public void chartDesireLines(String category){
		// The lines of the previous category are cleared first, so each call leaves only the
		// lines of this category.
		mCustomLineDataset.clear();
		// pm25 gets four labelled lines at 75, 110, 150 and 250, and cho gets four at 0.08, 0.30,
		// 0.5 and 0.7.
		if ("pm25".equals(category)) {
			mCustomLineDataset.add(new CustomLineData("良", PM_LEVEL_1, Color.rgb(77, 184, 73), 3));  
			mCustomLineDataset.add(new CustomLineData("轻度污染", PM_LEVEL_2, Color.rgb(252, 210, 9), 4));  
			mCustomLineDataset.add(new CustomLineData("重度污染", PM_LEVEL_3, Color.rgb(171, 42, 96), 5));  
			mCustomLineDataset.add(new CustomLineData("严重污染", PM_LEVEL_4, Color.RED , 6));  
		}else if ("cho".equals(category)) {
			mCustomLineDataset.add(new CustomLineData("良", CHO_LEVEL_1, Color.rgb(77, 184, 73), 3));  
			mCustomLineDataset.add(new CustomLineData("轻度污染", CHO_LEVEL_2, Color.rgb(252, 210, 9), 4));  
			mCustomLineDataset.add(new CustomLineData("重度污染", CHO_LEVEL_3, Color.rgb(171, 42, 96), 5)); 
			mCustomLineDataset.add(new CustomLineData("严重污染", CHO_LEVEL_4, Color.RED , 6)); 
		}else {
			mCustomLineDataset.clear();
		}

	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public void render(Canvas canvas) {
		try
		{   
			// The plot spans the layout width and height less 10. The layout params must therefore
			// hold pixel sizes, since MATCH_PARENT and WRAP_CONTENT are negative constants and
			// would be used as they are. The padding numbers 50 and 130 also appear in
			// ColorAxisView as topSpace and space.
			chart.setChartRange(0, 0, getLayoutParams().width - 10, getLayoutParams().height - 10);
			chart.setPadding(0, 50, 100, 130);
			chart.render(canvas);
		}catch(Exception e)
		{
			Log.e(TAG,e.toString());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
