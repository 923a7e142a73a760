/*
 * Pairs a name with a title. Only the name is not transient, so serializers that honor the
 * modifier drop the title.
 */
package data.model;

public class UserProfile {

    private String name;
    private transient String title;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
