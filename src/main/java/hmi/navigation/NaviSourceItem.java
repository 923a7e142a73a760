package hmi.navigation;

/**
 *
 * Representation of an item for the navi source list. It provides icon resource and name.
 */

public class NaviSourceItem
{
    /**
     * Plain holder. iconRes is a drawable resource id that NaviSourceAdapter passes to
     * setImageResource.
     */
    private String name;
    private int iconRes;

    public String getName()
    {
        return name;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getIconRes()
    {
        return iconRes;
    }
}
