/*
 * Plain holder for a news item's title and text, without behavior.
 */
package hac.mobile.applogic.model;

public class NewsVM
{
    public String Title;
    public String Text;
}
