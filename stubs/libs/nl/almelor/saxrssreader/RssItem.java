// Stand-in for the SAX RSS reader library's item (no package registry serves it), written from the
// app's callers MainViewModel and NewsItemAdapter, which only read getTitle and getPubDate.
package nl.almelor.saxrssreader;

import java.util.Date;

/**
 * One item of an RSS feed. Either field may be missing (null).
 */
public class RssItem {
	/**
	 * Never set, so getters always return null.
	 */
	private String title = null;
	private Date pubDate = null;

	public String getTitle() {
		return title;
	}

	public Date getPubDate() {
		return pubDate;
	}
}
