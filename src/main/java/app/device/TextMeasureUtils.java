/*
 * Measures text with a Paint: width as the sum of per-character widths, plus font height and
 * descent.
 */
package app.device;

import android.graphics.Paint;
import android.text.TextUtils;

public final class TextMeasureUtils {

	/**
	 * 计算文本宽度
	 */
	public static int measureTextWidth(Paint paint,String text){
		if(paint!=null && !TextUtils.isEmpty(text)){
			int len = text.length();
			float[] measuredWidth = new float[len];
			paint.getTextWidths(text, measuredWidth);
			int textWidth=0;
			for(int i = 0 ;i<len;i++ ){
				// Rounding each character up keeps the sum at or above the exact width: 2.2 and
				// 3.3 give 7, not 6.
				textWidth += (int) Math.ceil(measuredWidth[i]);
			}
			return textWidth;
		}
		return 0;
	}
	
	/**
	 * 根据 paint 的字体获取文字的高度和下沉值(descent)
	 */
	public static int[] measureTextSize(Paint paint){
		if(paint==null)return new int[2];
		Paint.FontMetrics fm = paint.getFontMetrics();
		return new int[]{(int) Math.ceil(fm.bottom -fm.top),(int) Math.ceil(fm.descent)};
	}
}
