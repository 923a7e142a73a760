/*
 * Holds a primary name and a secondary name, both of which can only be set, because the class has
 * no getters.
 */
package data.model;

public class NamePair {

    private String primaryName;
    private String secondaryName;

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public void setSecondaryName(String secondaryName) {
        this.secondaryName = secondaryName;
    }
}
