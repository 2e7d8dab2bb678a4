/*
 * Lists RSS items, each showing a full Croatian-locale publication date and a title rendered from
 * HTML. Unlike the other list adapters, this one inflates the layout whose id is passed as
 * textViewResourceId. That argument must therefore name a row layout containing the news_row date
 * and title TextViews.
 */
package hac.mobile.applogic.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hac.mobile.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import nl.almelor.saxrssreader.RssItem;

public class NewsItemAdapter extends ArrayAdapter<RssItem> {
	private Context context = null;
	private RssItem[] items = null;
	private int layoutResourceId;
	
	public NewsItemAdapter(Context context, int textViewResourceId, RssItem[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
		this.layoutResourceId = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(this.layoutResourceId, parent, false);
		}

		TextView tvDate = (TextView) row.findViewById(R.id.news_row_tv_date);
		TextView tvTitle = (TextView) row.findViewById(R.id.news_row_tv_title);
		
		RssItem item = items[position];
		
		// RSS items do not always have a publish date or a title.
		
		Date pubDate = item.getPubDate();
		// The date view is hidden when the item has no date and is made visible otherwise, since a
		// recycled row may have been hidden.
		if (pubDate != null) {
			tvDate.setVisibility(View.VISIBLE);
			
			// The hr-HR locale with DateFormat.FULL gives the long form of the date, including the
			// weekday name.
			Locale l = new Locale("hr", "HR");
			
	    	DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, l);
	    	
	    	String dateString = df.format(pubDate);
	    	
	    	tvDate.setText(dateString);
		}
		else {
			tvDate.setVisibility(View.GONE);
		}
    	
    	if (item.getTitle() != null) {
    		// The title is parsed as HTML so that tags and entities render. If parsing throws, the
    		// raw title text is shown instead.
    		try {
    			tvTitle.setText(Html.fromHtml(item.getTitle()));
    		}
    		catch (Exception ex) {
				tvTitle.setText(item.getTitle());
    		}
    	}
    	else {
    		// A null title clears the text, so a recycled row does not keep the previous item's
    		// title.
    		tvTitle.setText("");
    	}
		
		return row;
	}
}
