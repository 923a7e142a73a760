package data.navigation;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;

import utils.CommonUtils;

/**
 * One place from the head unit. Setters carry the names of the packet slots NavigationManager
 * reads, getters what the screens show: label place name, name distance text, count distance unit
 * code, position address id, index duration in minutes, localPath postal code, icon and subtitle
 * house number and street, summary city, owner state, comment country, extra district, tag county,
 * url country code.
 */
public class SavedAddress implements Serializable {
    private String name, label, summary, subtitle, owner, extra, icon, url, tag, comment;
    private int index, count, position;
    private transient String localPath;

    public String getName() {
        return CommonUtils.formatNumberString(name);
    }

    public void setDistance(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setZipcode(String localPath) {
        this.localPath = localPath;
    }

    public void setPoiId(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setPhone(int position) {
        this.position = position;
    }

    public void setLatitude(String label) {
        this.label = label;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLongitude(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getLabel() {
        return label;
    }

    public void setCity(String summary) {
        this.summary = summary;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setState(String owner) {
        this.owner = owner;
    }

    public String getSummary() {
        return summary;
    }

    public void setZone(String url) {
        this.url = url;
    }

    public String getOwner() {
        return owner;
    }

    public void setDate(String icon) {
        this.icon = icon;
    }

    public int getPosition() {
        return position;
    }

    public void setSecondaryCity(String extra) {
        this.extra = extra;
    }

    public String getUrl() {
        return url;
    }

    public void setCountry(String comment) {
        this.comment = comment;
    }

    public String getIcon() {
        return icon;
    }

    public void setSecondaryState(String tag) {
        this.tag = tag;
    }

    public String getExtra() {
        return extra;
    }

    public String getComment() {
        return comment;
    }

    public String getTag() {
        return tag;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(localPath);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        try {
            localPath = (String) in.readObject();
        } catch (OptionalDataException e) {
            localPath = null;
        }
    }
}
