/*
 * Holder for one nearby-search category: a numeric category, a title and a next flag.
 * NearbyPoiFragment fills one per TripSettings entry and reads the category and title when a row
 * is chosen.
 */
package hmi.navigation;

/**
 * Class representing the category items with category type and name.
 */
public class NaviCategoryItem
{
    private int category;
    private transient boolean isNext;
    private String title;

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setNext(boolean isNext)
    {
        this.isNext = isNext;
    }

    public String getTitle()
    {
        return title;
    }
}
