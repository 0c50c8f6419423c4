/*
 * Extends TextView so that after each layout, text running past a line limit is cut and followed
 * by an HTML-styled ellipsis on its own line. The limit comes from the XML maxLines or lines
 * attributes read at construction, or from setMaxLines and setLines. maxLines is kept one above
 * the requested value, leaving a line for the ellipsis. onLayout calls ellipsis(), which rebuilds
 * the text as a SpannableStringBuilder.
 */
package jp.quatenex.cafe.android.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.quatenex.cafe.R;

/**
 * Widget 
 * Html 태그를 사용할 수 있도록 확장한 textView<br> 
 * maxlines를 설정해주면 <font color=""></font>형태로 ellipsis를 붙여준다.
 */
public class EllipsisTextView extends TextView {
    /**
     * Holds finished markup: a line break, then the caption inside a font tag coloured with
     * whatever color was when setEllipsisText last ran.
     */
    private String              ellipsisText;
    private String              color;
    private int maxLines = -1;
    private int lines = -1;
    
    private static final String MAX_LINE_ATTR_NAME = "maxLines";
    private static final String LINES_ATTR_NAME = "lines";

    public EllipsisTextView(Context context) {
        super(context);
        ellipsisText = null;
        color = "#9e9e9e";
        setEllipsisText(getResources().getString(R.string.ellipsis_text));
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ellipsisText = null;
        color = "#9e9e9e";
        setEllipsisText(getResources().getString(R.string.ellipsis_text));
        getAttrValue(attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ellipsisText = null;
        color = "#9e9e9e";
        setEllipsisText(getResources().getString(R.string.ellipsis_text));
        getAttrValue(attrs);
    }
    
    /**
     * The colour is fixed into the markup here, so setColor affects only later calls; null text
     * keeps the previous markup.
     */
    public void setEllipsisText(String text) {
        if (text != null) {
            this.ellipsisText = "<br>" + "<font color=\"" + color + "\">" + text + " </font>";
        }

    }

    public void setColor(String color) {
        this.color = color;
    }
       
    private void getAttrValue(AttributeSet attrs)
    {
        for(int i = 0; i < attrs.getAttributeCount(); ++i)
        {
            // maxLines === maxLine + 1
            if (MAX_LINE_ATTR_NAME.equals(attrs.getAttributeName(i)))
            {
                // Stored one above the XML value to match setMaxLines; for example, an XML
                // maxLines of 3 is kept as 4.
                maxLines = attrs.getAttributeIntValue(i, -1) + 1;
            }
            else if (LINES_ATTR_NAME.equals(attrs.getAttributeName(i)))
            {
                lines = attrs.getAttributeIntValue(i, -1);
            }
        }
    }

    /**
     * Also passes the +1 to TextView, so the view itself allows one more line than requested.
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines + 1);
        maxLines = maxlines + 1;
    }

    public int getMaxLines() {
        return maxLines;
    }
    
    @Override
    public void setLines(int lines) {
	super.setLines(lines);
	this.lines = lines;
    }
    
    public int getLines() {
	return lines;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ellipsis();
    }
    
    private void ellipsis() {
	String text = getText().toString();
	
	if (text != null) {
	    int maxLines = getMaxLines() - 1;
	    int lines = getLines();
	    if (lines != -1)
		maxLines = lines - 1;
	    Layout layout = getLayout();
	    if (layout != null 
		    && getLineCount() > maxLines
		    && maxLines > 0) {
		// Character offset just past the last kept line; layout lines are zero-based, so maxLines
		// 3 reads the end of line index 2.
		int idx = layout.getLineEnd(maxLines - 1);
		String content = text.substring(0, idx);
		
		// A trailing newline is dropped because the ellipsis markup begins with its own line
		// break.
		if (content.endsWith("\n")) {
		    content = text.substring(0, idx - 1);
		}
		
		SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append(content);
		sb.append(Html.fromHtml(ellipsisText));
		setText(sb);
	    }
	}
    }
}
