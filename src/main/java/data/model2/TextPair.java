/*
 * Mutable holder for two strings that are set independently, with a getter for the first.
 */
package data.model2;

public class TextPair {

    private String first;

    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
